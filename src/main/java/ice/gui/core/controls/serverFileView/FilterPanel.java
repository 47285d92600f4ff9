/*
 * Builds a row with a "File Format:" label and a combo box listing "All", then each IceFileType
 * that is not a scan type and has a regex. The panel passes selection, listener registration and
 * enabling through to that combo. A caller registers an ItemListener to learn when the chosen type
 * changes, and can call setSelectedItem to preselect one.
 */
package ice.gui.core.controls.serverFileView;

import ice.data.IceFileType;
import ice.swing.FillFromComboBox;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class FilterPanel
extends JPanel
{
    /**
     * Created in buildGUI, so it is null until the constructor has run; every public method below
     * dereferences it.
     */
    protected FilterCombo filterCombo;


    public FilterPanel()
    {
        init();
    }

    protected void init()
    {
        buildGUI();
    }


    protected void buildGUI()
    {
        GridBagConstraints constraints = null;
        GridBagLayout  gridBagLayout = null;
        JLabel label = null;

        gridBagLayout = new GridBagLayout();
        this.setLayout(gridBagLayout);

        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.WEST;
        // The same constraints object is reused for the combo below; only gridx changes, so both
        // cells share the west anchor and the insets.
        constraints.insets = new Insets(10, 5, 10, 5);
        label = new JLabel("File Format:");
        this.add(label, constraints);

        constraints.gridx = 1;
        filterCombo = new FilterCombo();
        this.add(filterCombo, constraints);
    }


    /**
     * 
     * @param theOneIWant
     */
    public void setSelectedItem(IceFileType theOneIWant)
    {
        // A null argument leaves the current selection unchanged instead of passing null on to the
        // combo.
        if (theOneIWant != null)
        {
            filterCombo.setSelectedItem(theOneIWant);
        }
    }

    /**
     * 
     * @param listener
     */
    public void addItemListener(ItemListener listener)
    {
        filterCombo.addItemListener(listener);
    }


    /**
     * 
     * @param listener
     */
    public void removeItemListener(ItemListener listener)
    {
        filterCombo.removeItemListener(listener);
    }

    
    /**
     * 
     * @param enable
     */
    public void setEnable(boolean enable)
    {
        Component [] components = (Component[])null;

        // Covers every direct child, the label as well as the combo, so the whole row is enabled
        // or greyed out together.
        components = this.getComponents();
        for (Component component:components)
        {
            component.setEnabled(enable);
        }
    }
    

    public class FilterCombo
    extends FillFromComboBox
    {
        /**
         * This is an override of the abstract function from
         * FillFromComboBox.java. It's where you put the code that
         * will add the strings for the combo box.
         */
        @Override
        public void FillFrom()
        {
            IceFileType[] fileTypes = (IceFileType[])null;

            fileTypes = IceFileType.values();

            // The plain String "All" goes first; listeners such as
            // ServerFileSaveDialog.itemStateChanged tell it apart from type entries by its class,
            // not its text.
            addItem("All");

            for ( IceFileType iceFileType:fileTypes )
            {
                String regex = iceFileType.getRegex();

                // Scan types and types without a regex are left out, because a listener filters
                // the listing by the regex of the selected entry.
                if ( !iceFileType.isAScanType() && (regex !=null) )
                {
                    addItem(iceFileType);
                }

            }
        }
    }
}
