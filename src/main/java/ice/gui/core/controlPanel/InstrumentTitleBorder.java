package ice.gui.core.controlPanel;

import ice.util.I18N;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * A title border used to display the name of the instrument in the button panel 
 * of the instrument control panels.  Localization is used to translate the
 * preceding text of the instrument name in the panel.
 */
public class InstrumentTitleBorder extends TitledBorder
{
	/**
	 * UID for serialization.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The key for retrieving the title text from the bundle file.
	 */
	private static final String TITLE_KEY = "ice.gui.core.controlPanel.InstrumentTitleBorder.title";

	public InstrumentTitleBorder(Border border, String title,
			int titleJustification, int titlePosition, Font titleFont,
			Color titleColor) 
	{
		super(border, title, titleJustification, titlePosition, titleFont,
				titleColor);
	}

	public InstrumentTitleBorder(Border border, String title,
			int titleJustification, int titlePosition, Font titleFont) 
	{
		super(border, title, titleJustification, titlePosition, titleFont);
	}

	public InstrumentTitleBorder(Border border, String title,
			int titleJustification, int titlePosition) 
	{
		super(border, title, titleJustification, titlePosition);
	}

	public InstrumentTitleBorder(Border border, String title) 
	{
		super(border, title);
	}

	public InstrumentTitleBorder(Border border) 
	{
		super(border);
	}

	public InstrumentTitleBorder(String title) 
	{
		super(title);
	}
	
	/**
	 * The localized title text from the bundle is always put in front, with a space. ControlPanel
	 * passes the bare instrument name, e.g. "BT7" is shown after the prefix. Passing a title that
	 * already has the prefix adds it a second time.
	 */
	@Override
	public void setTitle(String setTitle) 
		{
		String tempString = null;
		tempString = I18N.getString(TITLE_KEY);
		tempString = tempString + " " + setTitle;
		super.setTitle(tempString);
	}

}
