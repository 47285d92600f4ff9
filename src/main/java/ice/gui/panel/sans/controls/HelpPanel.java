/*
 * Titled panel that shows a single line of help text in a label. Text arrives either as
 * help-message events or through setHelpText, and each replaces the previous text; clear and
 * clearHelp both blank it.
 */
package ice.gui.panel.sans.controls;

import ice.gui.panel.sans.communication.SansHelpMessageEvent;
import ice.gui.panel.sans.communication.SansHelpMessageListener;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HelpPanel extends JPanel implements SansHelpMessageListener {

    private JLabel helpLabel;

    /**
     * Used both as the component name and as the centered border title.
     */
    private static String NAME = "HELP";

    public HelpPanel() {
        init();
        buildGUI();
    }

    private void init() {
        this.setName(NAME);

        this.helpLabel = new JLabel();
    }

    private void buildGUI() {
        this.setBorder(BorderFactory.createTitledBorder(null, NAME, javax.swing.border.TitledBorder.CENTER,
                javax.swing.border.TitledBorder.DEFAULT_POSITION));

        this.setLayout(new BorderLayout());
        this.setPreferredSize(new Dimension(500, 60));
        add(helpLabel, BorderLayout.CENTER);
    }

    @Override
    public void sansHelpMessageSent(SansHelpMessageEvent shme) {
        String message = shme.getMessage();
        helpLabel.setText(message);
    }

    public void setHelpText(String help) {
        helpLabel.setText(help);
    }
    
    public void clear() {
    	helpLabel.setText("");
    }
    
    public void clearHelp() {
    	clear();
    }
}
