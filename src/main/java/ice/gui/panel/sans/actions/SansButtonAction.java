/*
 * Base class for the run-list button actions. It holds a display name, an optional key stroke, and
 * the range panel whose bounds subclasses read on each click.
 */
package ice.gui.panel.sans.actions;

import ice.gui.panel.sans.subpanels.autodata.RangePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SansButtonAction implements ActionListener{
    /**
     * This is null until setRangePanel is called, and subclasses read it without a check.
     */
    public RangePanel rangePanel;
    public static final String key_stroke = "key_stroke";
    protected String name;
    protected int keyStroke;
    public SansButtonAction(String name){
        this.name = name;
        // -1 marks that no key stroke was given.
        this.keyStroke = -1;
    }
    public SansButtonAction(String name, int keyStroke){
        this.name = name;
        this.keyStroke = keyStroke;
    }
    public void setRangePanel(RangePanel panel){
    	rangePanel = panel;
    }
    public void actionPerformed(ActionEvent e) { }
    public String getName() { return name; }
    public int getKeyStroke() { return keyStroke; }
}
