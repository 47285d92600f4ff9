/*
 * A checkbox that, when it gains focus, shows its hint text in the help area of the enclosing
 * SansIcePanel. It finds that panel by starting at its SansDeviceControlPanel parent and checking
 * one or two levels above it. Focus loss has no effect.
 */
package ice.gui.panel.sans.controls;

import ice.gui.panel.sans.subpanels.SansIcePanel;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JCheckBox;

public class JSansCheckBox extends JCheckBox implements FocusListener
{
	private String hint;
	
	public JSansCheckBox()
	{
		super();
		init();
	}

	public JSansCheckBox(String text)
	{
		super(text);
		init();
	}
	
	public void init()
	{
		addFocusListener(this);
		// The hint starts as an empty string, so focusGained passes a non-null value to
		// setHelpText even if no hint was ever set.
		hint = "";
	}
	
	public String getHint()
	{
		return hint;
	}
	
	public void setHint(String h)
	{
		hint = h;
	}
	
	public void focusGained(FocusEvent e)
	{
		Object parent = getParent();
		if (parent instanceof SansDeviceControlPanel)
		{
			SansDeviceControlPanel control = (SansDeviceControlPanel) parent;
			SansIcePanel sansPanel = null;
			// The SansIcePanel may sit directly above the control panel or one container further
			// up. Any other nesting leaves sansPanel null and the hint is not shown.
			if (control.getParent() instanceof SansIcePanel)
				sansPanel = (SansIcePanel) control.getParent();
			else if (control.getParent().getParent() instanceof SansIcePanel)
				sansPanel = (SansIcePanel) control.getParent().getParent();
			
			if (sansPanel == null) return;
			
			sansPanel.setHelpText(hint);
		}
	}
	
	public void focusLost(FocusEvent e)
	{
		
	}
}
