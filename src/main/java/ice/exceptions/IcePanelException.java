/*
 * Checked panel exception carrying a display flag. The flag is true unless the four-argument
 * constructor or setFullDisplay sets it otherwise, and isFullMessage returns it.
 */
package ice.exceptions;

public class IcePanelException extends ICEBaseException {

  private boolean display;

  public IcePanelException(String arg0) {
    super(arg0);
    display = true;
  }

  public IcePanelException(Throwable arg0) {
    super(arg0);
    display = true;
  }

  public IcePanelException(String arg0, Throwable arg1) {
    super(arg0, arg1);
    display = true;
  }

  public IcePanelException(String arg0, Throwable arg1, boolean display) {
    super(arg0, arg1);
    this.display = display;
  }

  public boolean isFullMessage() {
    return display;
  }

  public void setFullDisplay(boolean display) {
    this.display = display;
  }
}
