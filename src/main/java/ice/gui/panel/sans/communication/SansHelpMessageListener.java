/*
 * Callback that delivers help-message events, for example to the help panel.
 */
package ice.gui.panel.sans.communication;

public interface SansHelpMessageListener {
  void sansHelpMessageSent(SansHelpMessageEvent shme);
}
