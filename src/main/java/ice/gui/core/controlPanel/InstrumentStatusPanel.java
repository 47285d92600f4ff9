package ice.gui.core.controlPanel;

import ice.data.tas.bt7.Instrument;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class InstrumentStatusPanel extends JPanel
{

    Instrument instrument;
    public static String defaultValue = "N/A      ";
    private TreeMap<String, String> displayMap;


    public InstrumentStatusPanel(Instrument inst)
    {
    	instrument = inst;
    	
    	// The map is read once, so the set of rows is fixed when the panel is built.
    	displayMap = ControlPanelFactory.getPropertyMap(inst);
    	if(displayMap != null)
    	{
    		BuildGUI(displayMap);
    	}
    }
    
    /**
     * 
     * @param inst the instrument whose properties are displayed.
     * @param displayMap An ordered list of the items you want populated.
     */
    public InstrumentStatusPanel(Instrument inst, TreeMap<String, String> displayMap)
    {
		instrument = inst;
    	this.displayMap = displayMap;
    	BuildGUI(displayMap);
    	    	
    }



    private void BuildGUI(TreeMap<String, String> dispayMap)
    {

    	setLayout(new GridBagLayout());
    	int y =0;

    	// One row per property, starting at row 0, in TreeMap key order. Every value label starts
    	// as "N/A".
    	for (Map.Entry<String, String> entry : displayMap.entrySet())
    	{
    		String name = entry.getKey();
    		String value = entry.getValue();

    		AddPropertyLabel(name, value, y++);

    	}

    }

    /**
     * Retrieve a label displaying or designated to display the value of a specific device.
     * @param name the name of the device.
     * @return The label or Null if it doesn't exist
     */
    public JLabel getPropertyLabel(String name)
    {
		// Returns the first JLabel whose component name exactly matches, case included. Value
		// labels carry the property name.
		for (Component c : getComponents())
		{
			if(c instanceof JLabel)
			{
				if(c.getName().equals(name))
				{
					return (JLabel)c;
				}
			}
		}
		
    	return null;
    }

    public void setPropertyLabel(String name, String value)
    {
		for (Component c : getComponents())
		{
			if(c instanceof JLabel)
			{
				// Updates every matching label. As a Swing call, it belongs on the Swing thread.
				if(c.getName().equals(name))
				{
					((JLabel)c).setText(value);
				}
			}
		}
	
	}

	public void AddPropertyLabel(String name, String value, int y)
    {
		// Create GUI labels for device prop. name and value
		JLabel nameLabel = new JLabel(name);
		// Every name label shares the name "label", so lookups by property name reach only value
		// labels.
		nameLabel.setName("label");
		nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
		JLabel valueLabel = new JLabel(value);
		valueLabel.setName(name);

		valueLabel.setBackground(new Color(230, 230, 250));
		valueLabel.setOpaque(true);
		//Set the default size for the widget.
		valueLabel.setPreferredSize(new Dimension(50, 15));
		valueLabel.setBorder(BorderFactory.createLineBorder(Color.gray));

		GridBagConstraints constraints = new GridBagConstraints();

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new java.awt.Insets(1, 1, 1, 1);
		
		int x = 0;
		
		// a row of -1 means append after the existing name/value pairs
		if (y == -1) {
			// Each row adds two components. With 3 rows, 6 components give row 3, the next free
			// row.
			y = this.getComponentCount() / 2;
		}

		// add name label
		constraints.gridx = x++;
		constraints.gridy = y;
		add(nameLabel, constraints);

		// add value label
		constraints.gridx = x;
		//allow space to expand.
		constraints.weightx = 1;
		// weightx and ipadx make the value column take any extra width and keep it wider than its
		// preferred 50 pixels.
		constraints.ipadx=40;
		constraints.gridy = y;
		add(valueLabel,constraints);

    }
}
