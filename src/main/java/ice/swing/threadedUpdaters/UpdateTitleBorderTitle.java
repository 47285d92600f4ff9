/*
 * Runnable that holds a TitledBorder and a title and sets that title when run. Any exception,
 * including one from a null border, is silently dropped.
 */
package ice.swing.threadedUpdaters;

import javax.swing.border.TitledBorder;

public class UpdateTitleBorderTitle implements Runnable {

	private TitledBorder titledBorder;
	private String text;
	
	public UpdateTitleBorderTitle(TitledBorder titledBorder, String text) {
		this.titledBorder = titledBorder;
		this.text = text;
	}
	
	@Override
	public void run() {
		try {
			titledBorder.setTitle(text);
			
		} catch (Exception nullPointer) {
			
		}
	}
}
