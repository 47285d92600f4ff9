/*
 * Splits an instrument's counter names between two lists, the selected channels on the left and
 * the free channels on the right, and lets the user move them across with two arrow buttons.
 * buldLists reads the counter names from IcePanelDataLoader and fills sorted maps keyed by counter
 * index, and buildGUI wires those models into two JLists. Each move updates the maps that the
 * current* fields point at, rebuilds the target list in index order and fires ListControlEvent to
 * the registered listeners. valueChanged enables a button only while its source list has a
 * selection.
 */
package ice.swing;

import ice.event.ListControlEvent;
import ice.event.ListControlListener;
import ice.gui.core.IcePanelDataLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/*
//Easy to edit class to allow freehand editing of which channels are
//being plotting
//Two lists are used to show the free channels and the selected
//channels. Moving channels between the lists notifies the listeners
//of the changes
*/

public class ListControl extends JPanel
        implements ListSelectionListener{
    private JLabel hideLabel;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JButton removeBtn;
    private JButton selectBtn;
    private JList selectedList;
    private JLabel showLabel;
    private JList freeList;
    
    /**
     * These models back the JLists, while the sorted maps below hold the same names keyed by
     * counter index so the lists can be rebuilt in counter order.
     */
    private DefaultListModel selectedListModel;
    private DefaultListModel freeListModel;
    
    private String instrumentName;
    private String deviceName;
    
    protected ArrayList<ListControlListener> listControlListeners = new ArrayList();
    
    //Stores the channel index and name so that it can be place in order
    private SortedMap<Integer, String> selectedChannels;
    private SortedMap<Integer, String> freeChannels;
    /**
     * The A4 maps hold only the counters named DIFF, SPEC or Time, under the same index as in the
     * full maps.
     */
    private SortedMap<Integer, String> selectedA4Channels;
    private SortedMap<Integer, String> freeA4Channels;
    
    /**
     * Maps a counter name back to its index; if a name repeats in the loaded data, the later index
     * is kept.
     */
    private TreeMap<String, Integer> priorityMap;
    private TreeMap<String, Integer> priorityA4Map;
    
    /**
     * These alias one of the map sets, the full ones after construction and after
     * updateCurrentDevice, so button moves change whichever maps they point at.
     */
    private SortedMap<Integer, String> currentSelChannels;
    private SortedMap<Integer, String> currentFreeChannels;
    private TreeMap<String, Integer> currentPriorMap;
    
    public ListControl( String nameOfInstrument ) {

        instrumentName = nameOfInstrument;
        deviceName = "NONE";
        // Must run before buildGUI, which hands selectedListModel and freeListModel to the JLists.
        buldLists();
        buildGUI();
        
        // No listener can be registered yet at this point, so this call reaches nobody.
        notifyOfSelectionChange();
    }
    
    private void buildGUI() {
        removeBtn = new JButton();
        selectBtn = new JButton();
        jScrollPane1 = new JScrollPane();
        selectedList = new JList();
        jScrollPane2 = new JScrollPane();
        freeList = new JList();
        showLabel = new JLabel();
        hideLabel = new JLabel();
        
        setLayout( new GridBagLayout() );
        
        removeBtn.setText("\u003E\u003E");
        // Both buttons start disabled; valueChanged turns them on once their source list has a
        // selection.
        removeBtn.setEnabled(false);
        removeBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent evt ) {
                removeBtnAction(evt);
            }
        });
        
        // This constraints object is reused for the next components, so the insets and the later
        // gridheight and ipadx carry over until it is replaced.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(10, 0, 0, 10);
        add(removeBtn, gridBagConstraints);
        
        selectBtn.setText("\u003C\u003C");
        selectBtn.setEnabled(false);
        selectBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent evt ) {
                selectBtnAction(evt);
            }
        });
        
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(10, 0, 0, 10);
        add(selectBtn, gridBagConstraints);
        
        // The selected list sits in column 0 and the free list in column 2, each spanning rows 1
        // and 2 beside the buttons in column 1.
        selectedList.setModel(selectedListModel);
        selectedList.addListSelectionListener(this);
        selectedList.setFixedCellWidth(100);
        selectedList.setFixedCellHeight(20);
        jScrollPane1.setViewportView(selectedList);
        
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.ipadx = 40;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        add(jScrollPane1, gridBagConstraints);
        
        freeList.setFixedCellWidth(100);
        freeList.setFixedCellHeight(20);
        freeList.setModel(freeListModel);
        freeList.addListSelectionListener(this);
        jScrollPane2.setViewportView(freeList);
        
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.ipadx = 40;

        add(jScrollPane2, gridBagConstraints);
        
        showLabel.setText("Show Series");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(10, 0, 5, 0);
        add(showLabel, gridBagConstraints);
        
        hideLabel.setText("Hide Series");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        add(hideLabel, gridBagConstraints);
    }
    
    /**
     * Reads keys of the form "<instrumentName>.livedata.panel.counter<i>" for i = 0, 1, 2, ... and
     * stops at the first index with no value. For example, counter0=Time, counter1=DIFF,
     * counter2=SPEC, counter3=MON ends with Time(0) and MON(3) free and DIFF(1) and SPEC(2)
     * selected.
     */
    private void buldLists() {
        selectedListModel = new DefaultListModel();
        freeListModel = new DefaultListModel();

        selectedChannels = new TreeMap();
        freeChannels = new TreeMap();

        priorityMap = new TreeMap();
        
        selectedA4Channels = new TreeMap();
        freeA4Channels = new TreeMap();
        
        priorityA4Map = new TreeMap();
        selectedChannels.values().toArray();
        
        int i = 0;
        String counterName = null;
        String key = null;
        do {
            key = new StringBuilder(String.valueOf(instrumentName)).append(".livedata.panel.counter").append(i).toString();
            counterName = IcePanelDataLoader.getValue( key );
            
            if( counterName != null ){
                // Only these three names also go into the A4 maps; every loaded name goes into the
                // full maps.
                if ( counterName.equals("DIFF") || counterName.equals("SPEC") || counterName.equals("Time")) {
                    freeA4Channels.put(i, counterName);
                    priorityA4Map.put(counterName, i);
                }
                
                freeListModel.addElement( counterName );
                freeChannels.put(i,      counterName);
                // The index advances only on a found name, so a missing counter0 leaves every list
                // empty.
                priorityMap.put(counterName, i++);
            }
        } while (counterName != null);
        
        //Puts selected channels into selected model
        for (Object item : new Object[]{"DIFF", "SPEC"}) {
            // DIFF and SPEC start out selected when present; a name that is absent gets a null
            // location and is skipped.
            Integer location = priorityMap.get(item);
            
            if (location != null) {
                freeChannels.remove(location);
                freeA4Channels.remove(location);
                freeListModel.removeElement(item);
                
                selectedChannels.put(location, (String) item);
                // A name found in priorityMap here is DIFF or SPEC, so priorityA4Map also holds it
                // and the key is never null.
                selectedA4Channels.put(priorityA4Map.get(item), (String) item);
                selectedListModel.addElement(item);
            } 
        }
        
        currentFreeChannels = freeChannels;
        currentSelChannels = selectedChannels;
        currentPriorMap = priorityMap;
    }
    
    /**
     * Moves every highlighted entry from the selected list to the free list, using currentPriorMap
     * to find each name's index key.
     */
    private void removeBtnAction( ActionEvent evt ) {
        Object[] items = selectedList.getSelectedValues();
        
        for (Object item : items) {
            currentSelChannels.remove( currentPriorMap.get( item ) );
            selectedListModel.removeElement( item );
            // Putting it back under its original index makes the rebuilt free list show it in
            // counter position, e.g. moving DIFF(1) back into Time(0), MON(3) gives Time, DIFF,
            // MON.
            currentFreeChannels.put( currentPriorMap.get( item ), (String) item);
        }
        
        // Once nothing is left to move, the button is disabled directly, since no selection can
        // remain.
        int size = selectedListModel.getSize();
        
        if( size == 0 ) {
            removeBtn.setEnabled( false );
        }
        
        // The free model is rebuilt from the map rather than appended to, which keeps index order.
        if( currentFreeChannels != null ) {
            //Updates free list model with changed collection
            Object[] list = currentFreeChannels.values().toArray();
            freeListModel.clear();
            for( Object item : list ) {
                freeListModel.addElement( item );
            }
        }
        
        notifyOfSelectionChange();
    }
    
    /**
     * Mirror of removeBtnAction in the other direction; with DIFF(1) and SPEC(2) selected, moving
     * Time(0) rebuilds the selected list as Time, DIFF, SPEC.
     */
    private void selectBtnAction( ActionEvent evt ) {
        Object[] items = freeList.getSelectedValues();
        
        for( Object item : items ) {
            currentFreeChannels.remove( currentPriorMap.get( item ) );
            freeListModel.removeElement( item );
            currentSelChannels.put( currentPriorMap.get( item ), (String) item);
        }
        
        int size = freeListModel.getSize();
        
        if( size == 0 ) {
            selectBtn.setEnabled( false );
        }
        
        if( currentSelChannels != null ) {
            Object[] list = currentSelChannels.values().toArray();
            selectedListModel.clear();
            for( Object item : list ) {
                selectedListModel.addElement( item );
            }
        }
        
        notifyOfSelectionChange();
    }
    
    //Checks to see if it should activate the move channels button
    @Override
    public void valueChanged( ListSelectionEvent e ) {
        // Both lists share this listener; intermediate events during a drag are skipped and only
        // the final selection updates the buttons.
        if( e.getValueIsAdjusting() ) {
            return;
        }
        
        // Each button depends only on its own source list, so a selection in one list does not
        // enable the other list's button.
        if( freeList.getSelectedIndex() == -1 ) {
            selectBtn.setEnabled( false );
        } else {
            selectBtn.setEnabled( true );
        }
        
        if( selectedList.getSelectedIndex() == -1 ) {
            removeBtn.setEnabled( false );
        } else {
            removeBtn.setEnabled( true );
        }
    }
    
    /**
     * Paints a list entry as an opaque label, light grey when selected and white otherwise.
     */
    public class ChannelCellRenderer extends JLabel
            implements ListCellRenderer {
        
        public ChannelCellRenderer() {
            setOpaque( true );
        }
        
        @Override
        public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {
            // Relies on the value being non-null.
            setText( value.toString() );
            
            if( isSelected ) {
                setBackground( Color.LIGHT_GRAY );
            } else {
                setBackground( Color.WHITE );
            }
            
            return this;
        }
    }
    
    /**
     * Returns the values view of the current selected map, in ascending counter index, so it
     * reflects later moves.
     */
    public Collection<String> getSelectedItems(){
        return currentSelChannels.values();
    }
    
    /**
     * Does nothing when the name equals the stored one, which starts as "NONE"; otherwise it
     * repoints the current maps at the full sets, rebuilds both lists and notifies listeners.
     */
    public void updateCurrentDevice( String name ){
        //Checks to see if update is necessary
        if ( !deviceName.equals( name ) ){
            deviceName = name;
            //Selects which model will provide list contents
            currentSelChannels = selectedChannels;
            currentFreeChannels = freeChannels;
            currentPriorMap = priorityMap;
            
            updateModel();
            notifyOfSelectionChange();
        }
    }
    
    public Collection<String> getFreeItems(){
        return currentFreeChannels.values();
    }
    
    //Notifies listeners of changed list contents
    public void notifyOfSelectionChange() {
        
        // Each listener gets its own new ListControlEvent with this panel as the source.
        Iterator<ListControlListener> iterator = listControlListeners.iterator();
        
        while (iterator.hasNext()) {
            iterator.next().selectionChanged( new ListControlEvent(this) );
        }
    }
    
    public void addListControlListener( ListControlListener lcl ){
        listControlListeners.add( lcl );
    }
    
    public void removeListControlListener( ListControlListener lcl ){
        listControlListeners.remove( lcl );
    }
    
    /**
     * Refills both list models from the full maps in index order; a null map stops the refill at
     * that point.
     */
    private void updateModel(){
        //Tests if freeChannels is missing
        if( freeChannels == null ) {
            return;
        }
        
        //Updates Free List
        Object[] list = freeChannels.values().toArray();
        freeListModel.clear();
        
        for( Object item : list ) {
            freeListModel.addElement( item );
        }
        
        //Tests if selectedChannels is missing
        if( selectedChannels == null ) {
            return;
        }
        
        //Updates Selected List
        list = selectedChannels.values().toArray();
        selectedListModel.clear();
        
        for( Object item : list ) {
            selectedListModel.addElement( item );
        }
    }
    
    /**
     * Same refill as updateModel but from the A4 maps, so the lists then show only DIFF, SPEC and
     * Time entries.
     */
    private void updateA4Model(){
        //Tests if freeA4Channels is missing
        if( freeA4Channels == null ) {
            return;
        }
        
        //Updates Free List
        Object[] list = freeA4Channels.values().toArray();
        freeListModel.clear();
        
        for( Object item : list ) {
            freeListModel.addElement( item );
        }
        
        //Tests if selectedA4Channels is missing
        if( selectedA4Channels == null ) {
            return;
        }
        
        //Updates Selected List
        list = selectedA4Channels.values().toArray();
        selectedListModel.clear();
        
        for( Object item : list ) {
            selectedListModel.addElement( item );
        }
    }
}
