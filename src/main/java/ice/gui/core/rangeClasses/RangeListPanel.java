/*
 * Builds a titled Swing panel where the user assembles a list of device scan ranges and turns them
 * into a command-line style text. The constructor filters the device list once, lays out a
 * delete-all checkbox, a scrolling column of rows and an Add Range button, and then adds the first
 * row. Each row is a small container holding its own delete button and a RangePanel. Rows live
 * both as children of rangeListContainer and in rangePanelContainerList, and addRangePanel and
 * removeRangePanel keep the two in step. Validation, error text and range text all walk that list
 * and ask each RangePanel in turn.
 */
package ice.gui.core.rangeClasses;

import ice.IconManager;
import ice.data.InstalledDevice;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

public class RangeListPanel extends JPanel{
    private Logger logger = Logger.getLogger("ScanOperation.RangeListPanel");
    protected JPanel rangeListContainer = new JPanel();//the container for the list of all the range-creating panels
    protected BoxLayout boxLayout = new BoxLayout(rangeListContainer, BoxLayout.Y_AXIS);//the layout for the list container
    /**
     * Wraps rangeListContainer so a long list of rows scrolls instead of growing the panel; the
     * constructor makes its vertical bar always visible.
     */
    protected JScrollPane rangeListContainerScrollPane = new JScrollPane(rangeListContainer);
    //delete scans check box
    protected JLabel deleteRangesLabel = new JLabel("Delete all existing scan ranges in the target scan(s)");
    protected JCheckBox deleteRangesCheckBox = new JCheckBox();
    //add button
    protected JButton addRangeButton = new JButton("Add Range");

    //consolidated set of range panels
    public ArrayList<JPanel> rangePanelContainerList = new ArrayList<JPanel>();

    //Device information
    protected ArrayList<InstalledDevice> deviceList;

    public RangeListPanel(ArrayList<InstalledDevice> deviceList) {
        // The filtered copy, not the caller's list, is what each RangePanel built by addRangePanel
        // receives, so later changes to the caller's list do not reach the rows.
        this.deviceList = setupDeviceList(deviceList);


        //containers for layout
        GridBagLayout gbag = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        this.setBorder(new TitledBorder("Change Scan Ranges"));


        //add the delete scans checkbox and label
        this.setLayout(gbag);
        // The same constraints object is reused for all three cells, so every field changed for
        // one cell carries over to the next unless reset, which is why gridwidth, fill and weighty
        // are set back before the button is added.
        gbc.ipady = 10;
        gbc.ipadx = 2;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        //box layout for the scroll panel


        BoxLayout containerLayout = new BoxLayout(rangeListContainer, BoxLayout.Y_AXIS);
        rangeListContainer.setLayout(containerLayout);
        rangeListContainerScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        JPanel deleteCheckBoxContainer = new JPanel();
        deleteCheckBoxContainer.add(deleteRangesCheckBox);
        deleteCheckBoxContainer.add(deleteRangesLabel);
        this.add(deleteCheckBoxContainer, gbc);


        //add and format the scan range scroll pane
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 1;
        // The scroll pane is the only cell with vertical weight, so it takes all extra height when
        // the panel grows, while the checkbox row and the button row keep their preferred heights.
        gbc.weighty = 30;
        gbc.fill = GridBagConstraints.BOTH;
        this.add(rangeListContainerScrollPane, gbc);

        //add the button to add a range panel
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        // Gives the button a 15 pixel left margin; it is set last, so the two earlier cells keep
        // zero insets.
        gbc.insets = new Insets(5, 15, 5, 5);
        gbc.fill = GridBagConstraints.NONE;
        addRangeButton.addActionListener(new addRangeAction());
        gbc.weighty = 0;
        this.add(addRangeButton, gbc);

        // The panel starts with one row, so a range can be entered without pressing Add Range
        // first.
        addRangePanel();

        rangeListContainerScrollPane.updateUI();
    }

    public void addRangePanel(){
        JPanel panelContainer = new JPanel();
        panelContainer.setLayout(new GridBagLayout());
        // Column 0 holds the delete button and column 1 the RangePanel; both share weightx 1 and
        // horizontal fill from these constraints.
        GridBagConstraints panelConstraints = new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);

        JButton deleteButton = new JButton("", IconManager.getIcon("remove21x21"));
        deleteButton.setToolTipText("Delete this item");
        // The listener captures this very container, so pressing the button removes exactly its
        // own row, whatever its position in the list.
        deleteButton.addActionListener(new removeRangePanelAction(panelContainer));
        panelContainer.add(deleteButton, panelConstraints);

        RangePanel rangePanel = new RangePanel(deviceList);

        panelConstraints.gridx = 1;
        panelContainer.add(rangePanel, panelConstraints);



        rangeListContainer.add(panelContainer);
        // Both additions are needed: the list drives setEnabled, validateData, getErrorText and
        // getRangeText, while the container drives what is shown.
        rangePanelContainerList.add(panelContainer);

        rangeListContainer.validate();
        rangeListContainer.updateUI();
    }

    /**
     * Removes the row from both the screen and the bookkeeping list; a panel that is in neither is
     * left alone by both removals.
     */
    public void removeRangePanel(JPanel panel){
        rangeListContainer.remove(panel);
        rangePanelContainerList.remove(panel);
        rangeListContainer.validate();
        rangeListContainer.repaint();
        rangeListContainer.updateUI();
    }

    protected class addRangeAction implements ActionListener{
        @Override
        public void actionPerformed(ActionEvent ae){
            try {
                // Exceptions from building the row are logged, without the exception itself, and
                // do not propagate into Swing's event dispatch.
                addRangePanel();
            }
            catch(Exception e){
                logger.error("Error performing action for add button");
            }
        }
    }

    protected class removeRangePanelAction implements ActionListener{
        public JPanel panelToRemove;
        public removeRangePanelAction(JPanel panel){
            panelToRemove=panel;
        }

        @Override
        public void actionPerformed(ActionEvent ae){
            try {
                removeRangePanel(panelToRemove);
            }
            catch(Exception e){
                logger.error("Error performing action for add button");
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled){

        addRangeButton.setEnabled(enabled);
        deleteRangesCheckBox.setEnabled(enabled);

        // Only the direct children of each row are toggled, that is the delete button and the
        // RangePanel; whether the flag reaches the RangePanel's own fields depends on its own
        // setEnabled.
        for (JPanel rangePanelContainer : rangePanelContainerList) {
            for(Component c : rangePanelContainer.getComponents()){
                c.setEnabled(enabled);
            }
            rangePanelContainer.setEnabled(enabled);

        }

    }

    /**
     * Stops at the first RangePanel that fails; with no rows at all the result is true.
     */
    public boolean validateData(){
        for (JPanel rangePanelContainer : rangePanelContainerList) {
            for(Component c : rangePanelContainer.getComponents()){
                //case where the range panel itself
                if(c instanceof RangePanel){
                    if(!((RangePanel)c).validateData()){
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public String getErrorText(){
        // Returns the empty string when every row validates; otherwise it appends the error text
        // of every RangePanel, valid ones included, each followed by two spaces, after a fixed
        // prefix.
        if(validateData()){
            return "";
        }

        String errorText = "Error in Range Settings: ";

        for (JPanel rangePanelContainer : rangePanelContainerList) {
            for(Component c : rangePanelContainer.getComponents()){
                //case where the range panel itself
                if(c instanceof RangePanel){
                    {
                        errorText += (((RangePanel) c).getErrorText()+ "  ");
                    }
                }
            }
        }

        return errorText;
    }

    public String getRangeText(){
        String rangeText = "";
        for (JPanel rangePanelContainer : rangePanelContainerList) {
            for(Component c : rangePanelContainer.getComponents()){
                //case where the range panel itself
                if(c instanceof RangePanel){
                    {
                        // Each range is prefixed with a comma, so two rows giving a and b build
                        // ",a,b"; without the delete flag that leading comma is returned as is.
                        rangeText += "," + ((RangePanel) c).getRangeText();
                    }
                }
            }
        }

        // With the flag set the same two rows give "  -DELETERANGES a,b", and with no rows only "
        // -DELETERANGES " remains.
        if (deleteRangesCheckBox.isSelected()){
            //drop the leading comma, if any ranges were added
            rangeText = "  -DELETERANGES " + (rangeText.isEmpty() ? "" : rangeText.substring(1));
        }

        return rangeText;
    }

    /**
     * A method that handles the device list for the combo boxes:
     * Removes the counter devices
     * Removes the HKL, H, K and L devices
     * Adds the Q, Qx, Qy and Qz devices at the front of the list
     * 
     * @return - Returns the filtered device list
     */
    protected ArrayList<InstalledDevice> setupDeviceList(ArrayList<InstalledDevice> deviceList){

        // Removals go to this copy while the loop walks the original, so the list being iterated
        // is never modified.
        ArrayList<InstalledDevice> newDeviceList = new ArrayList<InstalledDevice>(deviceList);

        for(InstalledDevice device: deviceList){

            if(device.getType() == InstalledDevice.Type.counter){
                newDeviceList.remove(device);
            }

            if(device.getName().equals("HKL") || device.getName().equals("H")
                || device.getName().equals("K") || device.getName().equals("L")){

                newDeviceList.remove(device);
            }
        }

        // Each insert goes to index 0, so adding Qz, Qy, Qx and Q in that order leaves Q, Qx, Qy,
        // Qz at the front, ahead of the remaining devices.
        newDeviceList.add(0, new InstalledDevice("Qz", "", ""));
        newDeviceList.add(0, new InstalledDevice("Qy", "", ""));
        newDeviceList.add(0, new InstalledDevice("Qx", "", ""));
        newDeviceList.add(0, new InstalledDevice("Q", "", ""));

        return newDeviceList;
    }
}
