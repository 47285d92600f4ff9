/*
 * Label that is red from the moment it is built: every constructor passes its arguments to JLabel
 * and then calls init, which sets the foreground colour. A subclass can override init to change or
 * add to that styling.
 */
package ice.swing;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JLabel;

/*
 *  A JLabel shown in red to tell the user that a field is required.
 */
public class RequiredLabel extends JLabel {


    private static final long serialVersionUID = 1L;

    public RequiredLabel() {
	super();
	init();
    }

    public RequiredLabel(Icon image, int horizontalAlignment) {
	super(image, horizontalAlignment);
	init();
    }

    public RequiredLabel(Icon image) {
	super(image);
	init();
    }

    public RequiredLabel(String text, Icon icon, int horizontalAlignment) {
	super(text, icon, horizontalAlignment);
	init();
    }

    public RequiredLabel(String text, int horizontalAlignment) {
	super(text, horizontalAlignment);
	init();
    }

    public RequiredLabel(String text) {
	super(text);
	init();
    }

    protected void init() {
	setForeground(Color.red);
    }
}
