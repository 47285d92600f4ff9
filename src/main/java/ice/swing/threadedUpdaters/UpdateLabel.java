/*
 * Runnable that holds a JLabel and a string and applies the string when run, discarding any
 * exception thrown.
 */
package ice.swing.threadedUpdaters;

import javax.swing.JLabel;

public class UpdateLabel implements Runnable {

	private JLabel label;
	private String text;
	
	public UpdateLabel(JLabel label, String text) {
		this.label = label;
		this.text = text;
	}
	
	@Override
	public void run() {
		try {
			label.setText(text);
			
		} catch (Exception nullPointer) {
			
		}
	}
}
