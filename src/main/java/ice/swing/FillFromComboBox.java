/*
 * Abstract combo box whose two public constructors call init, which runs the subclass's FillFrom
 * to fill the items; the private array and vector constructors skip that step.
 */
package ice.swing;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public abstract class FillFromComboBox extends JComboBox {

	public FillFromComboBox() {
		super();
		init();
	}

	public FillFromComboBox(ComboBoxModel aModel) {
		super(aModel);
		init();
	}

	private FillFromComboBox(Object[] items) {
		super(items);
	}

	private FillFromComboBox(Vector<?> items) {
		super(items);
	}	
	
	protected void init() {
		FillFrom();
	}
	
	public abstract void FillFrom();
}
