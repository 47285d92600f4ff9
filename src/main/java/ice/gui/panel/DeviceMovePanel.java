/*
 * Shows instrument devices as Swing tabs: an All tab holding the structured device tree, and one
 * tab per saved group. Each tab is a tree of DeviceRowPanels whose DeviceRow controls turn user
 * input into text commands queued on the send manager. groupList ties each tab's root panel to its
 * ordered DeviceNode list; the customize window, device-list updates, lock toggling and
 * saveSettings all read or rewrite it. HKL targets trigger a server calculation whose response
 * fills that row's labels on the event thread. init must run before buildGUI.
 */
package ice.gui.panel;

import ice.Controller;
import ice.FileClassLoader;
import ice.IconManager;
import ice.communication.SendQueueManager;
import ice.data.InstalledDevice;
import ice.data.InstalledEnvDevice;
import ice.data.InstalledMagnetDevice;
import ice.data.InstalledTempDevice;
import ice.data.tas.bt7.Instrument;
import ice.event.DeviceListEvent;
import ice.event.DeviceListListener;
import ice.event.communication.InstrumentValueChangedEvent;
import ice.event.communication.InstrumentValueChangedListener;
import ice.event.communication.UBCalcDestinationResponseEvent;
import ice.event.communication.UBCalcDestinationResponseListener;
import ice.exceptions.IcePanelException;
import ice.exceptions.IcePanelUncheckedException;
import ice.gui.core.IceViewPanel;
import ice.swing.Bag;
import ice.swing.DeviceFixCheckBox;
import ice.swing.DeviceNameLabel;
import ice.swing.DeviceValueLabel;
import ice.swing.RememberDecisionDialog;
import ice.swing.actions.IceMenuAction;
import ice.swing.buttons.ImageButton;
import ice.swing.buttons.TwoStateImageButton;
import ice.util.FileManager;
import ice.util.I18N;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;
import ice.util.PreferencesManager;
import ice.util.StructuredDeviceList.DeviceNode;
import ice.util.StructuredDeviceList.StructuredDeviceList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * Listens for device-list changes, to keep the All tab and the group tabs in step with the
 * installed devices, and for UB destination responses, to fill the HKL row's calculated values.
 */
public class DeviceMovePanel extends IceViewPanel implements DeviceListListener, UBCalcDestinationResponseListener
{
	private static Logger logger = Logger.getLogger("WidgetLogger.MoveLogger");
	private SendQueueManager sendManager;
	/**
	 * Devices offered on the All tab and in the Add Device list, as filtered by setDevices:
	 * counters and the three excluded names never enter it, and deviceListUpdated replaces its
	 * contents wholesale.
	 */
	private ArrayList<InstalledDevice> allDevices;
	/**
	 * Maps each tab's root panel to the DeviceNodes shown in it, in display order. As a
	 * LinkedHashMap its keys keep insertion order: All first, then configured groups in name
	 * order, then tabs made in the customize window. buildGUI and CustomizeWindow both follow that
	 * order.
	 */
	private LinkedHashMap<JPanel, ArrayList<DeviceNode>> groupList;
	private JTabbedPane mainPanel;
	private CustomizeAction customizeAction;
	private CustomizeWindow customizeWindow;
	/**
	 * Menu actions by name, served by getIceMenuAction.
	 */
	private HashMap<String, IceMenuAction> actionList;
	private Instrument instrument;
	/**
	 * Root panel of the All tab; it is compared by identity to keep All out of saved settings and
	 * out of the customize list.
	 */
	private DeviceRowPanel allPanel; 
	private Controller controller;
	
	
	
	public DeviceMovePanel() throws IcePanelException
	{
		super("Device Move");
	}
	
	/**
	 * Gathers the collaborators, builds allDevices and every tab panel, then the customize window.
	 * The order matters: createPanels reads allDevices, and CustomizeWindow copies groupList in
	 * its constructor, so it must come after createPanels. A failure to register the UB listener
	 * is only logged, and the HKL labels then receive no values.
	 */
	protected void init()
	{
		TreeMap<String, ArrayList<InstalledDevice>> deviceGroups;
		
		controller = Controller.getReference();
		sendManager = controller.getSendManager();
		instrument = controller.getInstrument();
		// The returned instance is discarded here; createPanels fetches it again.
		StructuredDeviceList.getInstance();
		// A copy of the controller's device list is filtered into allDevices by setDevices.
		ArrayList<InstalledDevice> devices = new ArrayList<InstalledDevice>(controller.getDeviceList());
		this.groupList = new LinkedHashMap<JPanel, ArrayList<DeviceNode>>();
		this.allDevices = new ArrayList<InstalledDevice>();
		setDevices(devices);
		
		deviceGroups = createGroupList();		
		createPanels(deviceGroups);
		
		
		customizeAction = new CustomizeAction("Customize...");
		actionList = new HashMap<String, IceMenuAction>();
		actionList.put("Customize...", customizeAction);
		customizeWindow = new CustomizeWindow();
		
		mainPanel = new JTabbedPane();
		
		try
		{
			controller.getCommMgr().addUBCalcDestinationResponseListener(this);
		}
		catch (ICEListenerListExceptionBase e)
		{
			logger.error("DeviceMovePanel.init could not add listener " + e);
		}
		controller.getDeviceListeners().add(this);
	}
	
	/**
	 * Wraps each groupList panel in its own scroll pane and adds it as a tab titled by the panel
	 * name, in groupList's key order, so All is the first tab.
	 */
	protected void buildGUI()
	{
		this.setLayout(new BorderLayout());
		this.add(mainPanel);
		
		Iterator<JPanel> panelIterator = groupList.keySet().iterator();
		while (panelIterator.hasNext())
		{
			JPanel panel = panelIterator.next();
			JScrollPane scrollPane = new JScrollPane(panel,
					JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			// Scrolls seven pixels per arrow or wheel step; new tabs made in the customize window
			// use the same step.
			scrollPane.getVerticalScrollBar().setUnitIncrement(7);
			mainPanel.add(panel.getName(), scrollPane);
		}
		
	}
	
	
	/**
	 * Turns the saved layout, tab name to device names, into tab name to InstalledDevice lists.
	 * Because the result is a TreeMap, configured tabs come out sorted by name. A name with no
	 * matching device is dropped, so a tab can end up empty but is still created. An IOException
	 * while reading the layout is printed and rethrown unchecked, which aborts panel setup.
	 */
	private TreeMap<String, ArrayList<InstalledDevice>> createGroupList()
	{
		logger.debug("Creating move device window.");
		try
		{
			FileManager fileManager = FileManager.getInstance();
			TreeMap<String, ArrayList<String>> groupList = fileManager.getMoveDevicesToDisplay();
			String groupName, tmpDeviceName;
			ArrayList<String> deviceNames;
			ArrayList<InstalledDevice> group;
			InstalledDevice device;
			
			TreeMap<String, ArrayList<InstalledDevice>> newGroupList=new TreeMap<String,  ArrayList<InstalledDevice>>();
			
			
			Set<String> groupNames = groupList.keySet();
			Iterator<String> groupNamesIterator = groupNames.iterator();
			
			while(groupNamesIterator.hasNext())
			{
				groupName = groupNamesIterator.next();
				deviceNames = groupList.get(groupName);
				group = new ArrayList<InstalledDevice>();
				for (int j = 0; j < deviceNames.size(); j++)
				{
					logger.debug("getting " + deviceNames.get(j));
					tmpDeviceName = deviceNames.get(j);
					// The comparison ignores case, so any capitalisation of these three names is
					// skipped.
					if (tmpDeviceName.equalsIgnoreCase("filtertrans") || tmpDeviceName.equalsIgnoreCase("premonocollimator") || tmpDeviceName.equalsIgnoreCase("pmcoll"))
					{
						// these devices are never shown in this panel
						continue;
					}
					
					// a configured device may no longer be in the device list
					device = controller.getFirstDevice(tmpDeviceName);
					if (device != null)
						group.add(device);
				}
				
				newGroupList.put(groupName, group);
				
			}
			return newGroupList;
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			throw new IcePanelUncheckedException(ioe);
		}
	}
	
	/**
	 * Builds the All tab first, then one DeviceRowPanel per configured group, registering each in
	 * groupList. The All tab displays the structured tree, while the node list stored for it holds
	 * one lookup per entry of allDevices. Group tabs store and display only the nodes found for
	 * their devices, so a device without a node disappears from its tab.
	 */
	private void createPanels(TreeMap<String, ArrayList<InstalledDevice>> deviceGroups)
	{
		Iterator<String> iterator = deviceGroups.keySet().iterator();
		ArrayList<DeviceNode> deviceNodeList, structuredDeviceNodeList;
		DeviceNode deviceNode;
		String deviceName;
		ArrayList<InstalledDevice> deviceList;
		InstalledDevice device;
		DeviceRow deviceRow;
		StructuredDeviceList structuredDeviceList = null;
		Iterator<InstalledDevice> allIterator;
		InstalledDevice installedDevice;
		String name;
		DeviceRowPanel devicePanel;
		
		structuredDeviceList = StructuredDeviceList.getInstance();
		structuredDeviceNodeList = structuredDeviceList.getStructuredDeviceList();
		
		// do the All process first
		allIterator = this.allDevices.iterator();
		deviceNodeList = new ArrayList<DeviceNode>();
		while (allIterator.hasNext())
		{
			installedDevice = null;
			name = null;
			deviceNode = null;
			installedDevice = allIterator.next();
			name = installedDevice.getRealNameButReturnAliasIfCounter();

			// The lookup key is the value of getRealNameButReturnAliasIfCounter, the same key
			// every other node lookup in this file uses.
			deviceNode = structuredDeviceList.getNodeByName(name);
			deviceNodeList.add(deviceNode);
		}
		
		
		allPanel = new DeviceRowPanel();
		allPanel.setVisible(true);
		allPanel.setName("All");
		buildStructuredDeviceListPanel(structuredDeviceNodeList, allPanel);
		// The root panel has no shade button, so nothing else decides whether its child area is
		// shown; it is forced visible even when the tab has no rows.
		allPanel.childPanel.setVisible(true);
		
		groupList.put(allPanel, deviceNodeList);
		
		while (iterator.hasNext())
		{
			String tabName = iterator.next();
			device = null;
			deviceRow = null;
			deviceNode = null;
			deviceName = null;
			
			structuredDeviceNodeList = new ArrayList<DeviceNode>();
			
			deviceList = deviceGroups.get(tabName);
			Iterator<InstalledDevice> deviceIterator = deviceList.iterator();
			
			boolean readOnlyDevice;
			
			while (deviceIterator.hasNext())
			{
				readOnlyDevice = false;
				device = deviceIterator.next();
				deviceName = device.getRealNameButReturnAliasIfCounter();
				deviceNode = structuredDeviceList.getNodeByName(deviceName);
				// A device without a node in the structured list is left out of both this tab's
				// node list and its display.
				if (deviceNode != null)
				{
					structuredDeviceNodeList.add(deviceNode);
				}
			}
			
			devicePanel = new DeviceRowPanel();
			devicePanel.setVisible(true);
			devicePanel.setName(tabName);
			
			buildStructuredDeviceListPanel(structuredDeviceNodeList, devicePanel);
			devicePanel.childPanel.setVisible(true);
			
			groupList.put(devicePanel, structuredDeviceNodeList);
		}
	}
	
	/**
	 * Recursively adds one DeviceRowPanel per visible node under parentPanel, and builds each
	 * node's children into the panel just made. Invisible nodes and counter devices are skipped
	 * together with their whole subtree. A null list adds nothing and leaves the parent untouched;
	 * an empty list only re-applies the parent's shade state.
	 */
	private void buildStructuredDeviceListPanel(ArrayList<DeviceNode> deviceNodeList, DeviceRowPanel parentPanel)
	{
		int deviceNodeListSize = -1;
		if(deviceNodeList!=null)
		{
		DeviceNode currentNode = null;
		ArrayList<DeviceNode> currentNodeChildren = null;
		InstalledDevice currentInstalledDevice;
		DeviceRowPanel currentDevicePanel;
		DeviceRow currentDeviceRow;
		boolean readOnlyDevice;
		boolean visible;
		boolean isClientSideContianer;
		
		visible=true;
		
		deviceNodeListSize = deviceNodeList.size();
		currentInstalledDevice = null;
		currentDevicePanel = null;
		currentDeviceRow = null;
		
		for(int i = 0; i < deviceNodeListSize; ++i)
		{
			readOnlyDevice = false;
			currentNode = deviceNodeList.get(i);
			
			visible=currentNode.isVisible();
			if(visible)
			{
					currentInstalledDevice = currentNode.getInstalledDevice();
	
				if (currentInstalledDevice != null)
				{
					// counter devices are not shown in this panel
	                InstalledDevice.Type installedDeviceType =
	                        InstalledDevice.Type.unknown;
	                installedDeviceType = currentInstalledDevice.getType();
	                // A counter node is skipped before its children are visited, so nothing
	                // beneath it is shown.
	                if ( installedDeviceType == InstalledDevice.Type.counter )
	                {
	              
	                	continue;
	                }
	                                                
	                // The read-only flag comes from the node and is applied through
	                // setReadOnlyDevice, which disables the row's editable controls and later
	                // keeps buildGUI from placing them.
	                readOnlyDevice = currentNode.isReadOnlyDevice();
					currentDeviceRow = new DeviceRow(currentInstalledDevice);
					currentDeviceRow.setReadOnlyDevice(readOnlyDevice);
					currentDevicePanel = new DeviceRowPanel(currentDeviceRow);
					}
				else
				{
					// we have a client side device container
					isClientSideContianer = false;
					isClientSideContianer = currentNode.isClientSideDeviceContainer();
				
					// right now only client side device container nodes will not have
					// an installed device
					String deviceName = null;
					boolean isClientSideDeviceContainer = false;
					isClientSideDeviceContainer = currentNode.isClientSideDeviceContainer();
					deviceName = currentNode.getName();
					// A node without an installed device becomes a header-only panel that shows
					// its name in bold, as drawn by DeviceRowPanel.buildGUI.
					currentDevicePanel = new DeviceRowPanel(deviceName, isClientSideDeviceContainer);
					
				}
				// addChild also registers parentPanel as a listener on the child and enables the
				// parent's shade button when the child already has controls.
				parentPanel.addChild(currentDevicePanel);
	
				currentNodeChildren = currentNode.getChildren();
				this.buildStructuredDeviceListPanel(currentNodeChildren, currentDevicePanel);
	
			}
		}
		
		// Once all children are added, the child area is shown or hidden to match the shade
		// button's current state.
		parentPanel.showChildrenBasedOffOfSizePanelButton();
	}
	}
	
	
	/**
	 * One node of the displayed device tree: controlPanel, at grid row 0, holds the device's
	 * controls; childPanel, at grid row 1, holds nested DeviceRowPanels indented 25 pixels.
	 * Children are ordered by their gridy constraint, not by component order, and
	 * childPanelGridBagConstraints.gridy tracks the last used row, so the index methods expect
	 * gridy values 0 to n-1 without gaps. Removal events bubble from child to parent through
	 * notifyOfRemoveOrAdd.
	 */
	public class DeviceRowPanel extends JPanel implements ActionListener
	{
		/**
		 * Backs the overridden getName and setName; tab titles, name lookups and the customize
		 * list all read this field rather than Component's name.
		 */
		protected String name = null;
		protected String alias = null;
		protected JPanel controlPanel = null;
		protected JPanel childPanel = null;
		protected GridBagConstraints childPanelGridBagConstraints = null;
		protected DeviceRow theDeviceRow = null;
		protected boolean isClientSideDeviceContainer =  false;		
		/**
		 * Set when buildGUI runs; it stays null for tab roots, so shade operations on them do
		 * nothing.
		 */
		private SizePanelButton shadeButton = null;
		
		/**
		 * Action command carried by notifyOfRemoveOrAdd events and matched in actionPerformed.
		 */
		protected final static String REVMOVE_EVENT_COMMAND = "RemoveEvent";
		
		/**
		 * Two-state toggle at column 0 of a row: STATEONE hides the row's children, the other
		 * state shows them. It starts disabled and is enabled once a child with controls is added.
		 */
		public class SizePanelButton extends TwoStateImageButton
		{
			
			private static final long serialVersionUID = 1L;
			protected ImageIcon deativatedImage = null;
			
			
			public SizePanelButton()
			{
				super(
						IconManager.getIcon("downShade.normal"),
						IconManager.getIcon("downShade.rollover"),
						IconManager.getIcon("downShade.pressed"),
						IconManager.getIcon("upShade.normal"),
						IconManager.getIcon("upShade.rollover"),
						IconManager.getIcon("upShade.pressed")
				);
				
				
				setEnabled(false);
				
			}
			
			/**
			 * Besides the normal enable switch, chooses the image the button draws: normalImage
			 * when enabled, deativatedImage when disabled.
			 */
			public void setEnabled(boolean enabled)
			{
				super.setEnabled(enabled);
				if ( enabled )
				{
					activeImage = normalImage;
				}
				else
				{
					activeImage = deativatedImage;
				}
			}
			
			/**
			 * Reads the state after the superclass has handled the click and shows or hides this
			 * row's child area to match.
			 */
			public void actionPerformed(ActionEvent e)
			{
				super.actionPerformed(e);
				TwoStateImageButton.StateEnum theState = null;
				boolean viewChildren = false;
				
				theState = getState();
				
				if(theState == TwoStateImageButton.StateEnum.STATEONE)
				{
					viewChildren = false;
				}
				else
				{
					viewChildren = true;
				}
				
				childPanel.setVisible(viewChildren);
				
				
			}
			
	        /**
	         * This and the next four handlers pass rollover and press effects on only while the
	         * button is enabled, so a disabled button keeps its image under the mouse.
	         */
	        public void mouseEntered(MouseEvent me)
	        {
	            if (isEnabled())
	            {
	                super.mouseEntered(me);
	            }
	        }
	
	        public void mouseExited(MouseEvent me)
	        {
	            if (isEnabled())
	            {
	                super.mouseExited(me);
	            }
	        }
	
	        public void mouseMoved(MouseEvent me)
	        {
	            if (isEnabled())
	            {
	                super.mouseMoved(me);
	            }
	        }
	
	        public void mousePressed(MouseEvent me)
	        {
	            if (isEnabled())
	            {
	                super.mousePressed(me);
	            }
	        }
	
	        public void mouseReleased(MouseEvent me)
	        {
	            if (isEnabled())
	            {
	                super.mouseReleased(me);
	            }
	        }
		}
		

	
		/**
		 * Used for tab roots: init(null) leaves the panel hidden and without controls, so callers
		 * make it visible themselves.
		 */
		public DeviceRowPanel()
		{
			
			init(null);
			
		}
		
		/**
		 * Header-only container: setName runs before init, so buildGUI can put the name into the
		 * bold label.
		 */
		public DeviceRowPanel(String deviceName, boolean isClientSideDeviceContainer)
		{
			setName(deviceName);
			this.isClientSideDeviceContainer = isClientSideDeviceContainer;
			init(null);
		}
		
		/**
		 * Skips init, so controlPanel and childPanel stay null for a panel built this way.
		 */
		private DeviceRowPanel(boolean isDoubleBuffered)
		{
			super(isDoubleBuffered);
		}
		
		public DeviceRowPanel(DeviceRow theDeviceRow)
		{
			init(theDeviceRow);
		}
		
		/**
		 * Builds a panel for a node and, recursively, one child panel per child node. Unlike
		 * buildStructuredDeviceListPanel, it does not check for invisible or counter nodes. A null
		 * node leaves the panel as the superclass made it, without running init.
		 */
		public DeviceRowPanel(DeviceNode deviceNode)
		{
			InstalledDevice installedDevice = null;
			DeviceRow deviceRow = null;
			ArrayList<DeviceNode> deviceNodes = null;
			DeviceRowPanel theDeviceRowPanel = null;
			boolean readOnlyDevice = false;
			
			if(deviceNode != null)
			{
				installedDevice = deviceNode.getInstalledDevice();
				readOnlyDevice = deviceNode.isReadOnlyDevice();
				deviceRow = new DeviceRow(installedDevice);
				deviceRow.setReadOnlyDevice(readOnlyDevice);
				init(deviceRow);
				deviceNodes = deviceNode.getChildren();
				this.controlPanel.setVisible(true);
				if(deviceNodes.size() > 0)
				{
					childPanel.setVisible(true);
					for(int i = 0; i < deviceNodes.size(); ++i)
					{
						DeviceNode childNode = null;
						DeviceRowPanel childPanel = null;
						childNode = deviceNodes.get(i);
						childPanel = new DeviceRowPanel(childNode);
						this.addChild(childPanel);
					}
				}
				
			}
			
		}
		
		public DeviceRowPanel(DeviceRow theDeviceRow, boolean isDoubleBuffered)
		{
			super(isDoubleBuffered);
			
			init(theDeviceRow);
		}
		
		public String toString()
		{
			String returnValue = null;
			returnValue = super.toString();
			return returnValue;
		}
		
		
		/**
		 * Lays out the two sub-panels and the child constraints, hides everything, and builds
		 * controls only when a device row is given or the panel is a named container.
		 */
		private void init(DeviceRow theDeviceRow)
		{
			GridBagConstraints gridBagConstraints = null;
			GridBagLayout gridBagLayout = null;
			String tempName = null;
			
			
			gridBagConstraints = new GridBagConstraints();
			gridBagLayout = new GridBagLayout();
			
			setLayout(gridBagLayout);
			
			setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.LIGHT_GRAY));
			
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.insets = new Insets(0, 0, 3, 0);
			gridBagConstraints.fill = GridBagConstraints.NONE;
			gridBagConstraints.weighty = 0.90d;
			gridBagConstraints.weightx = 100.0d;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.gridx = 0;
			
			controlPanel = new JPanel();
			
			// we're using gridbags everywhere else so for the sake of
			// consistency we'll use grid bag here
			gridBagLayout = new GridBagLayout();
			controlPanel.setLayout(gridBagLayout);
			
			add(controlPanel, gridBagConstraints);
			
			gridBagConstraints.gridy = 1;
			
			childPanel = new JPanel();
			
			// we're using gridbags everywhere else so for the sake of
			// consistency we'll use grid bag here
			gridBagLayout = new GridBagLayout();
			childPanel.setLayout(gridBagLayout);
			
			add(childPanel, gridBagConstraints);
			
			
			childPanelGridBagConstraints = new GridBagConstraints();
			childPanelGridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			// we set y to negative one so we can add it to the childPanel
			// with childPanelGridBagConstraints the first time
			childPanelGridBagConstraints.gridx = 0;
			childPanelGridBagConstraints.gridy = -1;
			// The 25-pixel left inset is what indents each level of the tree relative to its
			// parent.
			childPanelGridBagConstraints.insets = new Insets(1, 25, 1, 5);
			childPanelGridBagConstraints.fill = GridBagConstraints.BOTH;
			childPanelGridBagConstraints.weightx = 100.0d;
			childPanelGridBagConstraints.weighty = 0.0d;
			
			
			this.setVisible(false);
			this.childPanel.setVisible(false);
			this.controlPanel.setVisible(false);
			
			
			// With neither a device row nor the container flag, the panel stays hidden and empty,
			// which is the tab-root case.
			if(theDeviceRow != null || isClientSideDeviceContainer == true)
			{
				buildGUI(theDeviceRow);
				childPanel.setVisible(false);	
				if(theDeviceRow != null)
				{
					// A device row's panel takes its lookup name from the device, replacing any
					// name set earlier; findChildByName and findAnsestorsByName compare against
					// this value.
					tempName = theDeviceRow.getDevice().getRealNameButReturnAliasIfCounter();
					name = tempName;
				}
			}
			
			
			
		}
		
		/**
		 * Depth-first search of the subtree for panels whose name equals the given one exactly and
		 * case-sensitively. A matching panel is collected and its own subtree is not searched
		 * further; a non-matching one is searched recursively. Every component of a childPanel is
		 * expected to be a DeviceRowPanel.
		 */
		public void findAnsestorsByName(String name, ArrayList<DeviceRowPanel> ansestors)
		{
			DeviceRowPanel temp = null;
			String tempsName = null;
			Component[] children = null;
			
			children = childPanel.getComponents();
			for(int i = 0; i < children.length; ++i)
			{
				temp = (DeviceRowPanel)children[i];
				tempsName = temp.getName();
				if(tempsName.compareTo(name) == 0)
				{
					ansestors.add(temp);
				}
				else
				{
					temp.findAnsestorsByName(name, ansestors);
				}
			}
			
			
			
		}
		
		/**
		 * Searches direct children only and returns the first whose name matches exactly, or null
		 * when none does.
		 */
		public DeviceRowPanel findChildByName(String name)
		{
			DeviceRowPanel theChild = null;
			DeviceRowPanel temp = null;
			String tempsName = null;
			Component[] children = null;
			
			theChild = null;
			children = childPanel.getComponents();
			for(int i = 0; i < children.length; ++i)
			{
				temp = (DeviceRowPanel)children[i];
				tempsName = temp.getName();
				if(tempsName.compareTo(name) == 0)
				{
					theChild = temp;
					break;
				}				
			}
			
			return theChild;
		}
		
		/**
		 * Listeners told by notifyOfRemoveOrAdd; addChild puts the parent panel here.
		 */
		protected ArrayList<ActionListener> actionListeners = new ArrayList<ActionListener>();
		
		public void addActionListener(ActionListener actionListener)
		{
			this.actionListeners.add(actionListener);
		}
		
		public void removeActionListener(ActionListener actionListener)
		{
			this.actionListeners.remove(actionListener);
		}
		
		/**
		 * Calls each listener synchronously, in registration order, with an ActionEvent of id -1
		 * and the remove command; this is how a parent learns that a child's controls changed.
		 */
		public void notifyOfRemoveOrAdd()
		{
			ActionEvent theEvent = null;
			ActionListener actionListener = null;
			theEvent = new ActionEvent(this, -1, DeviceRowPanel.REVMOVE_EVENT_COMMAND);
			for(int i = 0; i < actionListeners.size(); ++i)
			{
				actionListener = actionListeners.get(i);
				actionListener.actionPerformed(theEvent);
			}
		}
		
		/**
		 * Matches childPanel visibility to the shade button: STATEONE hides, any other state
		 * shows. Panels without a button are left alone.
		 */
		protected void showChildrenBasedOffOfSizePanelButton()
		{
			if(shadeButton != null)
			{
				TwoStateImageButton.StateEnum theState = null;
				boolean viewChildren = false;
				
				theState = shadeButton.getState();
				
				if(theState == TwoStateImageButton.StateEnum.STATEONE)
				{
					viewChildren = false;
				}
				else
				{
					viewChildren = true;
				}
				
				childPanel.setVisible(viewChildren);	
			}
		}
		
		/**
		 * Only remove commands from child DeviceRowPanels are handled; the shade button's clicks
		 * also reach this listener, but their source is not a DeviceRowPanel, so they are ignored.
		 */
		public void actionPerformed(ActionEvent e)
		{
			Object source = null;
			boolean viewChildren = false;
			
			
			source = e.getSource();
			if(source instanceof DeviceRowPanel)
			{
				String theCommand = null;
				theCommand = e.getActionCommand();
				if(theCommand.compareTo(DeviceRowPanel.REVMOVE_EVENT_COMMAND) == 0)
				{
					handleRemoveEventFromChild(e);
				}
				
			}
		}
		
		/**
		 * Enables the shade button when at least one child still has components in its
		 * controlPanel and disables it otherwise, for example after removeControlPanel empties the
		 * last child row.
		 */
		protected void handleRemoveEventFromChild(ActionEvent event)
		{
			Component[] childrensComponents = null;
			boolean showShade = false;
			
			childrensComponents = childPanel.getComponents();
			for(int i = 0; i < childrensComponents.length; ++i)
			{
				Component aComponent = null;
				aComponent = childrensComponents[i];
				if(aComponent instanceof DeviceRowPanel)
				{
					boolean isControlPanelVisible = false;
					isControlPanelVisible = ((DeviceRowPanel)aComponent).controlPanel.getComponentCount() > 0;
					if(isControlPanelVisible)
					{
						showShade = true;
						break;
					}
				}
				
			}
			
			if(showShade)
			{
				this.activateShade();
			}
			else
			{
				this.deactivateShade();
			}
		}
		
		/**
		 * Enabling also re-applies the button's state to the child area, so a row whose button was
		 * left in the show state reveals its children again.
		 */
		protected void activateShade()
		{
			if(this.shadeButton != null)
			{
				shadeButton.setEnabled(true);
				this.showChildrenBasedOffOfSizePanelButton();
			}
			
		}
		
		protected void deactivateShade()
		{
			if(this.shadeButton != null)
			{
				shadeButton.setEnabled(false);
			}
		}
		
		/**
		 * Overrides Container.removeAll: instead of detaching this panel's own components, it
		 * empties the children and the controls while controlPanel and childPanel stay in place.
		 * Every removeAll call on a DeviceRowPanel, including the one in deviceListUpdated, gets
		 * this behaviour.
		 */
		public void removeAll()
		{
			removeChildren();
			removeControlPanel();
		}
		
		/**
		 * Unregisters each nested row from the instrument and empties it recursively, but nested
		 * DeviceRowPanels stay inside childPanel; reAddFromDeviceNode later finds them by name and
		 * refills them. Any other component is detached. The row counter goes back to -1, and the
		 * parent is told through notifyOfRemoveOrAdd.
		 */
		public void removeChildren()
		{
			Component[] children;
			
			childPanelGridBagConstraints.gridy = -1;
			
			children = childPanel.getComponents();
			for(int i = 0; i < children.length; ++i)
			{
				Component aChild = null;
				
				aChild = children[i];
				
				if(aChild instanceof DeviceRowPanel)
				{
					DeviceRow deviceRow = ((DeviceRowPanel)aChild).getTheDeviceRow();
					instrument.removePropertyChangeListener(deviceRow);
	                System.out.println("removed listener ...");
					((DeviceRowPanel)aChild).removeAll();
				}
				else
				{
					childPanel.remove(aChild);
				}
			}
			
			childPanel.setVisible(false);
			notifyOfRemoveOrAdd();
		}
		
		/**
		 * Counts every component in childPanel, child panels that were emptied but not detached
		 * included.
		 */
		public int getNumberOfChildren()
		{
			int returnValue = -1;
			Component[] components = null;
			components = childPanel.getComponents();
			returnValue = components.length;
			return returnValue;
		}
		
		/**
		 * Detaches the child whose gridy equals index, moves the rows below it up by one and
		 * lowers the row counter. Example: with rows 0, 1, 2 and index 1, the row at 2 becomes 1.
		 * An index out of range, or no child at that gridy, changes nothing.
		 */
		public void removeChildFromPanel(int index)
		{
			Component[] components = null;
			
			components = childPanel.getComponents();
			if(components != null && index > -1 && index < components.length)
			{
				DeviceRowPanel deviceToRemove = null;
				deviceToRemove = findChildByIndex(index);
				if(deviceToRemove != null)
				{
					DeviceRowPanel deviceRowPanel = null;
					GridBagConstraints gridBagConstraints = null;
					GridBagLayout gridBagLayout = null;
					
					gridBagLayout = (GridBagLayout)childPanel.getLayout();
					gridBagConstraints = gridBagLayout.getConstraints(deviceToRemove);
					for(int i = 0; i < components.length; ++i)
					{
						deviceRowPanel = (DeviceRowPanel)components[i];
						// getConstraints returns a copy, so the shifted row takes effect only
						// through setConstraints.
						gridBagConstraints = gridBagLayout.getConstraints(deviceRowPanel);
						if(gridBagConstraints.gridy > index)
						{
							--gridBagConstraints.gridy;
							gridBagLayout.setConstraints(deviceRowPanel, gridBagConstraints);
						}
					}
					
					DeviceRow deviceRow = deviceToRemove.getTheDeviceRow();
					DeviceMovePanel.this.instrument.removePropertyChangeListener(deviceRow);
	                System.out.println("removed listener ...");
					
					childPanel.remove(deviceToRemove);
					this.grabFocus();
					childPanel.repaint();
					--childPanelGridBagConstraints.gridy;
				}
			}
		}
		
		/**
		 * Appends below the current last row, shows the child area and wires this panel as the
		 * child's listener, so the child's removals update this shade button. The shade is enabled
		 * only when the child's controlPanel already holds components.
		 */
		public void addChild(DeviceRowPanel child)
		{
			boolean isControlPanelVisible = false;
			
			++childPanelGridBagConstraints.gridy;
			childPanel.add(child, childPanelGridBagConstraints);
			childPanel.setVisible(true);
			isControlPanelVisible = child.controlPanel.getComponentCount() > 0;
			if(isControlPanelVisible)
			{
				activateShade();
			}
			child.addActionListener(this);
		}
		
		/**
		 * Pushes every existing row down one gridy and inserts a new panel for the row at gridy 0,
		 * using a clone so the shared counter object keeps tracking the last row. The new panel
		 * gets no children, is not wired as a listener and does not change the shade button,
		 * unlike addChild.
		 */
		public void addChildToTopOfChildPanel(DeviceRow theDeviceToAdd)
		{
			if(theDeviceToAdd != null)
			{
				Component[] components = null;
				
				GridBagConstraints gridBagConstraints = null;
				DeviceRowPanel aDevicePanel = null;
				GridBagLayout gridBagLayout = null;
				DeviceRowPanel deviceRowPanel = null;
				
				components = childPanel.getComponents();
				
				gridBagLayout = (GridBagLayout)childPanel.getLayout();
				
				for(int i = 0; i < components.length; ++i)
				{
					aDevicePanel = (DeviceRowPanel)components[i];
					gridBagConstraints = gridBagLayout.getConstraints(aDevicePanel);
					++gridBagConstraints.gridy;
					gridBagLayout.setConstraints(aDevicePanel, gridBagConstraints);
				}
				
				++childPanelGridBagConstraints.gridy;
				
				gridBagConstraints = (GridBagConstraints)childPanelGridBagConstraints.clone();
				gridBagConstraints.gridy = 0;
				deviceRowPanel = new DeviceRowPanel(theDeviceToAdd);
				
				childPanel.setVisible(true);
				childPanel.add(deviceRowPanel, gridBagConstraints);
			}
		}
		
		/**
		 * Wraps the row in a new panel with no children and appends it through addChild.
		 */
		public void addChildToBottomOfChildPanel(DeviceRow deviceRow)
		{
			if(deviceRow != null)
			{
				DeviceRowPanel deviceRowPanel = null;
				deviceRowPanel = new DeviceRowPanel(deviceRow);
				addChildToBottomOfChildPanel(deviceRowPanel);
			}
		}
		
		public void addChildToBottomOfChildPanel(DeviceRowPanel theDeviceToAdd)
		{
			addChild(theDeviceToAdd);
		}
		
		/**
		 * Uses the row only to find its device's node, then builds the panel, child panels
		 * included, from that node through DeviceRowPanel(DeviceNode), which creates a fresh
		 * DeviceRow of its own. Nothing is added when the row has no device.
		 */
		public void addChildAt(DeviceRow deviceRow, int index)
		{
			if(deviceRow != null)
			{
				DeviceRowPanel deviceRowPanel = null;
				StructuredDeviceList structuredDeviceList = null;
				DeviceNode deviceNode = null;
				String deviceName = null;
				InstalledDevice installedDevice = null; 
				
				if(deviceRow != null)
				{
					installedDevice = deviceRow.getDevice();
					if(installedDevice != null)
					{
						deviceName = installedDevice.getRealNameButReturnAliasIfCounter();
						structuredDeviceList = StructuredDeviceList.getInstance();
						deviceNode = structuredDeviceList.getNodeByName(deviceName);
						deviceRowPanel = new DeviceRowPanel(deviceNode);
						addChildAt(deviceRowPanel, index);
					}
				}
			}
			
			
		}
		
		/**
		 * Inserts at gridy index, moving rows at or after index down by one. An index outside 0 to
		 * count-1, including -1 and count, appends through addChild instead. Example: rows 0, 1, 2
		 * and index 1 give the old rows 2 and 3 and the new row at 1.
		 */
		public void addChildAt(DeviceRowPanel theDeviceToAdd, int index)
		{
			if(theDeviceToAdd != null)
			{
				Component[] components = null;
				
				
				components = childPanel.getComponents();
				if(components != null && index > -1 && index < components.length)
				{
					DeviceRowPanel aDevicePanel = null;
					GridBagLayout gridBagLayout = null;
					GridBagConstraints gridBagConstraints = null;
					
					gridBagLayout = (GridBagLayout)childPanel.getLayout();
					for(int i = 0; i < components.length; ++i)
					{
						aDevicePanel = (DeviceRowPanel)components[i];
						gridBagConstraints = gridBagLayout.getConstraints(aDevicePanel);
						if(gridBagConstraints.gridy >= index)
						{
							++gridBagConstraints.gridy;
							gridBagLayout.setConstraints(aDevicePanel, gridBagConstraints);
						}						
					}
					
					// Reuses the constraints copied from the last child in the loop, so the new
					// panel gets the same fill and insets as its siblings with only the row
					// changed.
					gridBagConstraints.gridy = index;
					
					childPanel.setVisible(true);
					childPanel.add(theDeviceToAdd, gridBagConstraints);
					
					++childPanelGridBagConstraints.gridy;
					
				}
				else
				{
					// we'll just add it at the bottom
					addChildToBottomOfChildPanel(theDeviceToAdd);
				}
				
			}
		}
		
		/**
		 * Finds a child by its gridy, not by its place in the component array, since insertions at
		 * the top or middle add components out of row order. Returns null for an index out of
		 * range or when no child holds that row.
		 */
		public DeviceRowPanel findChildByIndex(int index)
		{
			DeviceRowPanel thePanel = null;
			Component[] components = null;
			
			components = childPanel.getComponents();
			if(index > -1 && index < components.length)
			{
			
				GridBagLayout gridBagLayout = null;
				DeviceRowPanel tempPanel = null;
				GridBagConstraints gridBagConstraints = null;
				
				gridBagLayout = (GridBagLayout)childPanel.getLayout();
				for(int i = 0; i < components.length; ++i)
				{
					tempPanel = (DeviceRowPanel)components[i];
					gridBagConstraints = gridBagLayout.getConstraints(tempPanel);
					if(gridBagConstraints.gridy == index)
					{
						thePanel = tempPanel;
						break;
					}
				}
			}
			
			return thePanel;
		}
		
		/**
		 * Swaps the rows at index and index - 1; index 0 and indexes out of range change nothing.
		 */
		public void moveChildUpOne(int index)
		{
			Component[] components = null;
			
			components = childPanel.getComponents();
			if(components.length > 0)
			{
				if(index > 0 && index < components.length)
				{
					DeviceRowPanel panelToMoveUp = null;
					DeviceRowPanel panelToMoveDown = null;
					GridBagLayout gridBagLayout = null;
					GridBagConstraints constraintsToMoveUp = null;
					GridBagConstraints constraintsToMoveDown = null;
					
					panelToMoveUp = findChildByIndex(index);
					if(panelToMoveUp != null)
					{				
						panelToMoveDown = findChildByIndex(index - 1);
						if(panelToMoveDown != null)
						{
							gridBagLayout = (GridBagLayout)childPanel.getLayout();
							constraintsToMoveUp = gridBagLayout.getConstraints(panelToMoveUp);
							--constraintsToMoveUp.gridy;
							
							constraintsToMoveDown = gridBagLayout.getConstraints(panelToMoveDown);
							++constraintsToMoveDown.gridy;
							
							// we need to remove them and them re-add them so the will be reordered
							childPanel.remove(panelToMoveUp);
							childPanel.remove(panelToMoveDown);
							
							childPanel.add(panelToMoveUp, constraintsToMoveUp);
							childPanel.add(panelToMoveDown, constraintsToMoveDown);
							
						}
					}	
				}				
			}
		}
		
		/**
		 * Swaps the rows at index and index + 1; the last row and indexes out of range change
		 * nothing.
		 */
		public void moveChildDownOne(int index)
		{
			Component[] components = null;
			
			components = childPanel.getComponents();
			if(components.length > 0)
			{
				if(index > -1 && index < components.length - 1)
				{
					DeviceRowPanel panelToMoveUp = null;
					DeviceRowPanel panelToMoveDown = null;
					GridBagLayout gridBagLayout = null;
					GridBagConstraints constraintsToMoveUp = null;
					GridBagConstraints constraintsToMoveDown = null;
					
					panelToMoveUp = findChildByIndex(index + 1);
					if(panelToMoveUp != null)
					{				
						panelToMoveDown = findChildByIndex(index);
						if(panelToMoveDown != null)
						{
							gridBagLayout = (GridBagLayout)childPanel.getLayout();
							constraintsToMoveUp = gridBagLayout.getConstraints(panelToMoveUp);
							--constraintsToMoveUp.gridy;
							
							constraintsToMoveDown = gridBagLayout.getConstraints(panelToMoveDown);
							++constraintsToMoveDown.gridy;
							
							// we need to remove them and them re-add them so the will be reordered
							childPanel.remove(panelToMoveUp);
							childPanel.remove(panelToMoveDown);
							
							childPanel.add(panelToMoveUp, constraintsToMoveUp);
							childPanel.add(panelToMoveDown, constraintsToMoveDown);
							
						}
					}	
				}				
			}
		}
		
		/**
		 * Hides the whole panel and discards its controls, then notifies the parent, which
		 * disables its shade button when no child has controls left. Child panels are not touched.
		 */
		public void removeControlPanel()
		{
			setVisible(false);
			controlPanel.removeAll();
			controlPanel.setVisible(false);
			notifyOfRemoveOrAdd();
			
		}
		
		/**
		 * Rebuilds this emptied panel's controls from the node with a fresh DeviceRow, then
		 * refills each child panel found by the child node's name. It expects every child node to
		 * have a panel of the same name already under this one, as removeChildren leaves them. The
		 * parent is notified at the end, so its shade button can come back on.
		 */
		public void reAddFromDeviceNode(DeviceNode deviceNode)
		{
			InstalledDevice installedDevice = null;
			DeviceRow deviceRow = null;
			ArrayList<DeviceNode> deviceNodes = null;
			
			if(deviceNode != null)
			{
				boolean readOnlyDevice = false;
				
				installedDevice = deviceNode.getInstalledDevice();
				readOnlyDevice = deviceNode.isReadOnlyDevice();
				deviceRow = new DeviceRow(installedDevice);
				deviceRow.setReadOnlyDevice(readOnlyDevice);
				buildGUI(deviceRow);
				deviceNodes = deviceNode.getChildren();
				this.controlPanel.setVisible(true);
				if(deviceNodes.size() > 0)
				{
					childPanel.setVisible(true);
					for(int i = 0; i < deviceNodes.size(); ++i)
					{
						DeviceNode childNode = null;
						DeviceRowPanel childPanel = null;
						String deviceName = null;
						
						childNode = deviceNodes.get(i);
						deviceName = childNode.getName();
						childPanel = findChildByName(deviceName);
						childPanel.reAddFromDeviceNode(childNode);			
					}	
				}
				notifyOfRemoveOrAdd();
			}
		}
		
		/**
		 * Fills controlPanel. Row 0 holds, by column, the shade button, then for devices the name,
		 * current position, target box, jog box and fix check box; row 1 holds device-specific
		 * extras. Containers show only their bold name. One constraints object is reused for every
		 * add, which works because GridBagLayout stores a copy of the constraints at each add.
		 */
		private void buildGUI(DeviceRow theDeviceRow)
		{
			GridBagConstraints gridBagConstraints = null;
			SizePanelButton sizePanelButton = null;
			JPanel tempBorderPanel = null; 
			Insets insets = null;
			Insets subInsets = null;
			InstalledDevice installedDevice = null;
			
			setVisible(true);
			controlPanel.setVisible(true);
			
			this.theDeviceRow = theDeviceRow;
			
			// add a little extra padding so it doesn't get plastered against the panels edge
			insets = new Insets(0, 5, 0, 5);
			subInsets = new Insets(0, 1, 0, 1);
			
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = insets;
			gridBagConstraints.fill = GridBagConstraints.NONE;
			gridBagConstraints.ipadx = 0;
			gridBagConstraints.ipady = 0;
			gridBagConstraints.weightx = 1.0d;
			gridBagConstraints.weighty = 0.0d;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.gridx = 0;
			
			sizePanelButton = new DeviceRowPanel.SizePanelButton();
			controlPanel.add(sizePanelButton, gridBagConstraints);
			sizePanelButton.addActionListener(DeviceRowPanel.this);
			
			// Replaces any earlier shade button; reAddFromDeviceNode calls this method again on a
			// panel whose controls were cleared.
			shadeButton = sizePanelButton;
			
			if(isClientSideDeviceContainer == false)
			{
				boolean readOnlyDevice = false;
				installedDevice = theDeviceRow.getDevice();
				readOnlyDevice = theDeviceRow.isReadOnlyDevice();
				alias = installedDevice.getAlias();
				
				// this has the deivice name
				gridBagConstraints.gridx = 1;
				controlPanel.add(theDeviceRow.getNameLabel(), gridBagConstraints);
				
				// this has the current position
				gridBagConstraints.gridx = 2;
				controlPanel.add(theDeviceRow.getCurrPosLabel(), gridBagConstraints);
				
				
				
				// Everything from here to the end of the device branch, the extra row 1 panels
				// included, is left out for read-only devices, which show only name and current
				// position.
				if(!readOnlyDevice)
				{
					
					tempBorderPanel = new JPanel();
					tempBorderPanel.setLayout(new GridBagLayout());
					
					
					
					TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory
																.createMatteBorder(1, 1, 1, 1,
																		new Color(176, 196, 222)),
																"Target Position:");
					
					tempBorderPanel.setBorder(titledBorder);
					
					
					
                // this has target text field
                gridBagConstraints.gridx = 0;
                gridBagConstraints.insets = subInsets;
		  		  tempBorderPanel.add(theDeviceRow.getTargetField(), gridBagConstraints);
		  		  gridBagConstraints.gridx = 1;
		  		  // temperature and magnet devices have their go button in the properties section
				  if(
		  				  theDeviceRow.getDevice() instanceof InstalledTempDevice ||
		  				  theDeviceRow.getDevice() instanceof InstalledMagnetDevice
		  		  )
		  		  {
		  			  tempBorderPanel.add(new JLabel(), gridBagConstraints);
		  		  }
		  		  else
		  		  {
		  			  tempBorderPanel.add(theDeviceRow.getGoBtn(), gridBagConstraints);
		  		  }
				  
				  gridBagConstraints.insets = insets;
				  gridBagConstraints.gridx = 3;
				  controlPanel.add(tempBorderPanel, gridBagConstraints);
				
				  // not needed for HKL devices
				  if( !theDeviceRow.getDevice().getName().equals("HKL")){
		            
		            // HKL rows get neither jog controls nor the fix check box. The name check here
		            // is exact and case-sensitive, unlike the one in findAndSetHKL, which ignores
		            // case.
		            JPanel subPanel = new JPanel(new GridBagLayout());
		            subPanel.setName(controlPanel.getName());
		            
		            TitledBorder titledJogBorder = BorderFactory.createTitledBorder(BorderFactory
						.createMatteBorder(1, 1, 1, 1,
								new Color(176, 196, 222)),
						"Jog:");

		            subPanel.setBorder(titledJogBorder);
		            
		            gridBagConstraints.gridy = 0;
		            gridBagConstraints.gridx = 0;
		            gridBagConstraints.insets = subInsets;
		            // this has a minus button
		            subPanel.add(theDeviceRow.getMinusBtn(), gridBagConstraints);
		
		        	 gridBagConstraints.gridx = 1;
					    // this has a jog amount field
		        	 subPanel.add(theDeviceRow.getJogField(), gridBagConstraints);
					  
		        	 gridBagConstraints.gridx = 2;
					    // this has a plus button
		        	 subPanel.add(theDeviceRow.getPlusBtn(), gridBagConstraints);
					  
		        	 gridBagConstraints.insets = insets;
		        	 gridBagConstraints.gridx = 4;
					  controlPanel.add(subPanel, gridBagConstraints);
					  
					  gridBagConstraints.gridx = 5;
					    // this has a fixed check box
		            controlPanel.add(theDeviceRow.getFixCB(), gridBagConstraints);
				  }
	    
	            // Row 1 receives at most one extra panel, chosen by the exact device name A1 or
	            // HKL first, then by temperature or magnet device type.
	            gridBagConstraints.gridy = 1;
	            gridBagConstraints.gridx = 0;
	            if(theDeviceRow.getDevice().getName().equals("A1"))
	            {
	               JPanel propertiesPanel = new JPanel(new GridBagLayout());
	               Font boldFont = null;
	               
	               
	               // here is some more focus stuff
	               JLabel tempLabel = null;
	               gridBagConstraints.gridy = 0;
	               gridBagConstraints.gridx = 0;
	               tempLabel = new JLabel("Horizontal Focus:");
	               boldFont = tempLabel.getFont();
                 boldFont = boldFont.deriveFont(Font.BOLD);
	               tempLabel.setFont(boldFont);
	               propertiesPanel.add(tempLabel, gridBagConstraints);
	               gridBagConstraints.gridx = 1;
	               propertiesPanel.add(theDeviceRow.getCurrHorizFocus(), gridBagConstraints);
	               gridBagConstraints.gridx = 2;
	               propertiesPanel.add(theDeviceRow.getHorizFocusCB(), gridBagConstraints);
	               gridBagConstraints.gridx = 3;
	               propertiesPanel.add(theDeviceRow.getSetHorizModeBtn(), gridBagConstraints);
	               gridBagConstraints.gridy = 2;
	               gridBagConstraints.gridx = 0;
	               tempLabel = new JLabel("Vertical Focus:");
	               propertiesPanel.add(tempLabel, gridBagConstraints);
           	   tempLabel.setFont(boldFont);
	               gridBagConstraints.gridx = 1;
	               propertiesPanel.add(theDeviceRow.getCurrVertFocus(), gridBagConstraints);
	               gridBagConstraints.gridx = 2;
	               propertiesPanel.add(theDeviceRow.getVertFocusCB(), gridBagConstraints);
	               gridBagConstraints.gridx = 3;
	               propertiesPanel.add(theDeviceRow.getSetVertModeBtn(),gridBagConstraints);
	               gridBagConstraints.gridy = 1;
	               gridBagConstraints.gridx = 1;
	               // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the focus panel spans
	               // from column 1 to the end of row 1.
	               gridBagConstraints.gridwidth = 0;
	               this.controlPanel.add(propertiesPanel, gridBagConstraints);
	               // Column and width are put back because the same constraints object is used
	               // again for later adds.
	               gridBagConstraints.gridx = 0;
	               gridBagConstraints.gridwidth = 1;
	            }
	            else if(theDeviceRow.getDevice().getName().equals("HKL"))
	            {
	            	JPanel calculatedValuesPanel = new JPanel();
	            	calculatedValuesPanel.setLayout(new BoxLayout(calculatedValuesPanel, BoxLayout.X_AXIS));
	            	
	            	calculatedValuesPanel.add(Box.createHorizontalStrut(15));
	            	calculatedValuesPanel.add(theDeviceRow.getCalculatedValuesLabel());
	            	calculatedValuesPanel.add(Box.createHorizontalStrut(50));
	            	calculatedValuesPanel.add(theDeviceRow.getCalculatedA3Label());
	            	calculatedValuesPanel.add(Box.createHorizontalStrut(2));
	            	calculatedValuesPanel.add(theDeviceRow.getCalculatedA3ValueLabel());
	            	calculatedValuesPanel.add(Box.createHorizontalStrut(10));
	            	calculatedValuesPanel.add(theDeviceRow.getCalculatedA4Label());
	            	calculatedValuesPanel.add(Box.createHorizontalStrut(2));
	            	calculatedValuesPanel.add(theDeviceRow.getCalculatedA4ValueLabel());
	            	calculatedValuesPanel.add(Box.createHorizontalStrut(10));
	            	calculatedValuesPanel.add(theDeviceRow.getCalculatedLTiltLabel());
	            	calculatedValuesPanel.add(Box.createHorizontalStrut(2));
	            	calculatedValuesPanel.add(theDeviceRow.getCalculatedLTiltValueLabel());
	            	calculatedValuesPanel.add(Box.createHorizontalStrut(10));
	            	calculatedValuesPanel.add(theDeviceRow.getCalculatedUTiltLabel());
	            	calculatedValuesPanel.add(Box.createHorizontalStrut(2));
	            	calculatedValuesPanel.add(theDeviceRow.getCalculatedUTiltValueLabel());
	            	
	            	gridBagConstraints.gridx = 1;
	   	               gridBagConstraints.gridwidth = 0;
	   	            gridBagConstraints.insets = new Insets(2, 5, 2,5);
	   	               this.controlPanel.add(calculatedValuesPanel, gridBagConstraints);
	   	               
	   	               gridBagConstraints.insets = insets;
	   	               gridBagConstraints.gridx = 0;
	   	               gridBagConstraints.gridwidth = 1;
	            }
	            else if(theDeviceRow.getDevice() instanceof InstalledTempDevice )
	            {
	               JPanel propertiesPanel = new JPanel(new GridBagLayout());
	               Font boldFont = null;
	               JLabel tempLabel = null;
	               gridBagConstraints.gridy = 0;
	               gridBagConstraints.gridx = 0;
	               // The label includes the device's units, for example Tolerance(K): when
	               // getUnits returns K.
	               tempLabel = new JLabel("Tolerance("+theDeviceRow.getDevice().getUnits()+"):");
	               boldFont = tempLabel.getFont().deriveFont(Font.BOLD);
	               tempLabel.setFont(boldFont);
	               propertiesPanel.add(tempLabel, gridBagConstraints);
	               gridBagConstraints.gridx = 1;
	               propertiesPanel.add(theDeviceRow.getToleranceField(), gridBagConstraints);
	               gridBagConstraints.gridx = 2;
	               propertiesPanel.add(new JLabel(), gridBagConstraints);
	               gridBagConstraints.gridx = 3;
	               tempLabel = new JLabel("Tolerance Band Time(minutes):");
	               tempLabel.setFont(boldFont);
	               propertiesPanel.add(tempLabel, gridBagConstraints);
	               gridBagConstraints.gridx = 4;
	               propertiesPanel.add(theDeviceRow.getToleranceBandTimeField(), gridBagConstraints);
	               gridBagConstraints.gridy = 1;
	               gridBagConstraints.gridx = 0;
	               tempLabel = new JLabel("Max Wait Time(minutes):");
	               tempLabel.setFont(boldFont);
	               propertiesPanel.add(tempLabel, gridBagConstraints);
	               gridBagConstraints.gridx = 1;
	               propertiesPanel.add(theDeviceRow.getmaxWaitTimeField(), gridBagConstraints);
	               gridBagConstraints.gridx = 2;
	               propertiesPanel.add(new JLabel(), gridBagConstraints);
	               gridBagConstraints.gridx = 3;
	               gridBagConstraints.gridy = 2;
	               gridBagConstraints.gridx = 0;
	               propertiesPanel.add(new JLabel(), gridBagConstraints);
	               gridBagConstraints.gridx = 1;
	               propertiesPanel.add(new JLabel(), gridBagConstraints);
	               gridBagConstraints.gridx = 2;
	               propertiesPanel.add(new JLabel(), gridBagConstraints);
	               gridBagConstraints.gridx = 3;
	               propertiesPanel.add(theDeviceRow.getResetToDefaultValuesButton(), gridBagConstraints);
	               gridBagConstraints.gridx = 4;
	               propertiesPanel.add(theDeviceRow.getTempGoBtn(), gridBagConstraints);
	               gridBagConstraints.gridy = 1;
	               gridBagConstraints.gridx = 1;
	               gridBagConstraints.gridwidth = 0;
	               this.controlPanel.add(propertiesPanel, gridBagConstraints);
	               gridBagConstraints.gridx = 0;
	               gridBagConstraints.gridwidth = 1;
	               // Clears the target field and loads tolerance, band time and maximum wait from
	               // preferences, so a temperature row starts with an empty target instead of the
	               // formatted current value.
	               theDeviceRow.setEnvironmentDefaultValues();
	            }
	            
	            else if(theDeviceRow.getDevice() instanceof InstalledMagnetDevice)
	            {
	               Font boldFont = null;
	               JLabel tempLabel = null;
	               JPanel propertiesPanel = new JPanel(new GridBagLayout());
	               gridBagConstraints.gridy = 0;
	               gridBagConstraints.gridx = 0;
	               tempLabel = new JLabel("Tolerance("+theDeviceRow.getDevice().getUnits()+"):");
	               boldFont = tempLabel.getFont().deriveFont(Font.BOLD);
	               tempLabel.setFont(boldFont);
	               propertiesPanel.add(tempLabel, gridBagConstraints);
	               gridBagConstraints.gridx = 1;
	               propertiesPanel.add(theDeviceRow.getToleranceField(), gridBagConstraints);
	               gridBagConstraints.gridx = 2;
	               propertiesPanel.add(new JLabel(), gridBagConstraints);
	               gridBagConstraints.gridy = 1;
	               gridBagConstraints.gridx = 0;
	               propertiesPanel.add(new JLabel(), gridBagConstraints);
	               gridBagConstraints.gridx = 1;
	               propertiesPanel.add(new JLabel(), gridBagConstraints);
	               gridBagConstraints.gridx = 2;
	               propertiesPanel.add(new JLabel(), gridBagConstraints);
	               gridBagConstraints.gridx = 3;
	               propertiesPanel.add(theDeviceRow.getResetToDefaultValuesButton(), gridBagConstraints);
	               gridBagConstraints.gridx = 4;
	               propertiesPanel.add(theDeviceRow.getMagnetGoBtn(), gridBagConstraints);
	               gridBagConstraints.gridy = 1;
	               gridBagConstraints.gridx = 1;
	               // Spans seven columns rather than REMAINDER, still starting at column 1 of row
	               // 1.
	               gridBagConstraints.gridwidth = 7;
	               this.controlPanel.add(propertiesPanel, gridBagConstraints);
	               gridBagConstraints.gridwidth = 1;
	               // As for temperature rows, empties the target field and loads the magnet
	               // tolerance from preferences.
	               theDeviceRow.setEnvironmentDefaultValues();
	            }
				} // end !readOnlyDevice
			}
			else
			{
				// we have a client side device container, we just add it's name
				JLabel nameLabel = null;
				Font font = null;
				Font boldFont = null;
				
				gridBagConstraints.gridx = 1;
				// name was set before init by the container constructor.
				nameLabel = new JLabel(this.name);
				font = nameLabel.getFont();
				boldFont = font.deriveFont(Font.BOLD);
				nameLabel.setFont(boldFont);
				controlPanel.add(nameLabel, gridBagConstraints);
				
			}
			
			this.setVisible(true);
		}
		
		
		/**
		 * @return Returns the theDeviceRow.
		 */
		public DeviceRow getTheDeviceRow()
		{
			return theDeviceRow;
		}
		
		/**
		 * @return Returns the name.
		 */
		public String getName()
		{
			return name;
		}
		
		/**
		 * @param name The name to set.
		 */
		public void setName(String name)
		{
			this.name = name;
		}
		
	}
	
	
	/**
	 * Sets the master list of devices.
	 */
	private void setDevices(Collection<InstalledDevice> devices)
	{
		// Replaces the contents, not the list object, so the Add Device list, which reads
		// allDevices, shows the new devices after updateAllModel.
		this.allDevices.clear();
		Iterator<InstalledDevice> iterator = devices.iterator();
		while (iterator.hasNext()){
			InstalledDevice device = iterator.next();
			// devices that should not be listed in the MoveDevicePanel are
			// excluded by this if statement.
			if (device.getType() == InstalledDevice.Type.counter ||
					device.getName().equalsIgnoreCase("filtertrans") ||
					device.getName().equalsIgnoreCase("premonocollimator") ||
					device.getName().equalsIgnoreCase("pmcoll"))
				continue;
			
			this.allDevices.add(device);
		}
	}
	
	
	
	
	/**
	 * Adds bold header labels for columns 0 to 5 of row y: device, current position, target
	 * position, a blank column, jog step and fix. The return value is 1 whatever the arguments.
	 */
	private int createHeader(JPanel panel, Bag constraints, int y)
	{
		int x = 0;
		
		JLabel deviceLabel = new JLabel("<html><b>Device</b>");
		panel.add(deviceLabel, constraints.cell(x, y));
		
		x++;
		JLabel currPosLabel = new JLabel("<html><b>Current Position</b>");
		panel.add(currPosLabel, constraints.cell(x, y));
		
		x++;
		JLabel targetPosLabel = new JLabel("<html><b>Target Position</b>");
		
		panel.add(targetPosLabel, constraints.cell(x, y));
		
		x++;
		JLabel blankLabel = new JLabel("");
		panel.add(blankLabel, constraints.cell(x, y));
		
		
		x++;
		JLabel jogLabel = new JLabel("<html><b>Jog Step</b>");
		
		jogLabel.setHorizontalAlignment(JLabel.CENTER);
		
		panel.add(jogLabel, constraints.cell(x, y));
		
		x++;
		JLabel lockLabel = new JLabel("<html><b>Fix</b>");
		panel.add(lockLabel, constraints.cell(x, y));
		
		x = 0;
		
		return 1;
	}
	
	/**
	 * Builds the layout that saveSettings writes: for each tab except All, the tab name mapped to
	 * its device names in display order. It records getName, not the node lookup key, and logs and
	 * skips nodes without a device or name and panels missing from groupList. Tabs with the same
	 * name collapse into one entry, the later tab winning.
	 */
	public TreeMap<String, ArrayList<String>> getDisplayedDeviceNames()
	{
		TreeMap<String, ArrayList<String>> layout = new TreeMap<String, ArrayList<String>>();
		
		Iterator<JPanel> iterator = groupList.keySet().iterator();
		while (iterator.hasNext())
		{
			JPanel panel = iterator.next();
			
			if (panel != this.allPanel)
			{
				String groupName = panel.getName();
				ArrayList<String> devices = new ArrayList<String>();
				
				ArrayList<DeviceNode> deviceNodes = groupList.get(panel);
				if(deviceNodes != null)
				{
					for (DeviceNode deviceNode : deviceNodes)
					{
						InstalledDevice installedDevice = deviceNode.getInstalledDevice();
						if (installedDevice != null)
						{
							String name = installedDevice.getName();
							if (name != null) {
								devices.add(name);
							} else {
								logger.error("DeviceMovePanel.getDisplayedDeviceNames should of gotten name for installed device  " + installedDevice);
							}
						} else {
							logger.error("DeviceMovePanel.getDisplayedDeviceNames should of gotten installed device for " + deviceNode);
						}
			
					}
					
					layout.put(groupName, devices);
				}
				else
				{
					logger.error("DeviceMovePanel.getDisplayedDeviceNames should of gotten device nodes for " + panel + " from group list");
				}
			}
		}
		
		return layout;
	}
	
	
	/**
	 * Returns the registered action, or a new IceMenuAction with the given name for any
	 * unregistered name, so callers always get an action object.
	 */
	public IceMenuAction getIceMenuAction(String actionName)
	{
		IceMenuAction action = actionList.get(actionName);
		if (action == null)
			return new IceMenuAction(actionName);
		else
			return action;
	}
	
	
	/**
	 * Menu action that opens the customize window or brings it forward.
	 */
	private class CustomizeAction extends IceMenuAction
	{
		public CustomizeAction(String actionName)
		{
			super(actionName);
			
			this.putValue(IceMenuAction.MNEMONIC_KEY, new Integer(85));
			setEnabled(true);
		}
		
		public void actionPerformed(ActionEvent ae)
		{
			loadConfigWindow();
		}
	}
	
	
	/**
	 * Shows the customize window centred on the tab pane when it is not visible, for example after
	 * being closed, and otherwise only requests focus for it.
	 */
	public void loadConfigWindow()
	{
		if (!customizeWindow.isVisible())
		{
			customizeWindow.setLocationRelativeTo(mainPanel);
			customizeWindow.setVisible(true);
		}
		else
		{
			customizeWindow.requestFocus();
		}
			
	}
	
	
	/**
	 * Editor for the tab layout. currModel is a flat list in which each tab's root panel is
	 * followed by its device entries; a device belongs to the nearest panel above it. Its place in
	 * that tab is its list index minus the tab's index minus one. Every add, remove and move keeps
	 * currModel, the tab's node list in groupList and the row panels in step using that
	 * arithmetic.
	 */
	private class CustomizeWindow extends JFrame implements WindowListener, ListSelectionListener
	{
		private JList currList;
		private DefaultListModel currModel = new DefaultListModel();
		// the [All] list holds installed devices
		private JScrollPane allScroller;
		private JList allList;
		private DefaultListModel allModel;
		private JButton newTabBtn, addBtn, removeBtn, moveUpBtn, moveDownBtn, closeBtn;
		private LoadNewTabAction loadNewTabAction;
		private LoadAddDeviceAction loadAddDeviceAction;
		private RemoveDeviceAction removeDeviceAction;
		private MoveUpAction moveUpAction;
		private MoveDownAction moveDownAction;
		private JPanel panel;
		private NewTabWindow ntw;
		private AddDeviceWindow adw;
		private CloseFramesAction cfa;
		
		
		/**
		 * Copies groupList, without the All tab, into currModel in tab order; nodes without an
		 * installed device are logged and not listed.
		 */
		public CustomizeWindow()
		{
			Iterator<JPanel> iterator = groupList.keySet().iterator();
			while (iterator.hasNext())	
			{
				JPanel panel2 = iterator.next();
				
				if (panel2 != DeviceMovePanel.this.allPanel)
				{
					currModel.addElement(panel2);
					ArrayList<DeviceNode> deviceNodes = groupList.get(panel2);
					if (deviceNodes != null)
					{
						for (DeviceNode deviceNode : deviceNodes)
						{
							InstalledDevice installedDevice = deviceNode.getInstalledDevice();
							if (installedDevice != null)
							{
								currModel.addElement(installedDevice);
							}
							else
							{
								logger.error("CustomizeWindow Could not get installed device for device node " + deviceNode);
							}
						}
					}
					else
					{
						logger.error("CustomizeWindow Could not get device nodes for panel " + panel2);
					}
				}
			}
			currList = new JList(currModel);
			currList.setCellRenderer(new TabListCellRenderer());
			
			panel = (JPanel)this.getContentPane();
			panel.setLayout(new GridBagLayout());
			
			// Must come before buildGUI: AddDeviceWindow's constructor creates allScroller, whose
			// width buildGUI reads.
			adw = new AddDeviceWindow();
			ntw = new NewTabWindow();
			
			loadNewTabAction = new LoadNewTabAction();
			loadAddDeviceAction = new LoadAddDeviceAction();
			removeDeviceAction = new RemoveDeviceAction();
			moveUpAction = new MoveUpAction();
			moveDownAction = new MoveDownAction();
			
			newTabBtn = new JButton(loadNewTabAction);
			addBtn = new JButton(loadAddDeviceAction);
			removeBtn = new JButton(removeDeviceAction);
			moveUpBtn = new JButton(moveUpAction);
			moveDownBtn = new JButton(moveDownAction);
			
			
			// Close disposes all three windows at once.
			ArrayList<JFrame> frames = new ArrayList<JFrame>();
			frames.add(adw);
			frames.add(ntw);
			frames.add(this);
			
			cfa = new CloseFramesAction(frames);
			closeBtn = new JButton(cfa);
			currList.addListSelectionListener(this);
			buildGUI();
		}
		
		
		/**
		 * Lays out the list across six rows with the buttons in a column beside it.
		 * DO_NOTHING_ON_CLOSE sends the window's close box through windowClosing, so all three
		 * windows are disposed together.
		 */
		private void buildGUI()
		{
			this.setTitle("Customize Layout - Move Device");
			this.setName("Customize Layout - Move Device");
			this.setResizable(false);
			this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			addWindowListener(this);
			
			JScrollPane currScroller = new JScrollPane(currList,
					JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			
			Bag constraints = new Bag();
			int x = 0,
			y = 0;
			
			panel.add(currScroller, constraints.cell(x, y).rowspan(6).fillboth());
			
			x++;
			panel.add(newTabBtn, constraints.cell(x, y));
			y++;
			panel.add(addBtn, constraints.cell(x, y));
			y++;
			panel.add(removeBtn, constraints.cell(x, y));
			y++;
			panel.add(moveUpBtn, constraints.cell(x, y));
			y++;
			panel.add(moveDownBtn, constraints.cell(x, y));
			y++;
			panel.add(closeBtn, constraints.cell(x, y));
			y++;
			panel.add(new JLabel(""), constraints.cell(x, y));
			
			this.pack();
			
			// make the list at least as wide as the list of all devices
			if ((allScroller.getSize()).width > (currScroller.getSize()).width)
			{
				// Sizes are known only after pack, so the first pack measures both scrollers and a
				// second pack applies the widened list.
				currScroller.setPreferredSize(new Dimension((allScroller.getSize()).width, (currScroller.getSize()).height));
				this.pack();
			}
			
			// Move and remove start disabled; valueChanged turns them on once a suitable selection
			// is made.
			initState();
		}
		
		private void initState()
		{
			moveUpAction.setEnabled(false);
			moveDownAction.setEnabled(false);
			removeDeviceAction.setEnabled(false);
		}
		
		
		public void windowOpened(WindowEvent we) { }
		/**
		 * Closing the window acts like the Close button, disposing the Add and New Tab windows
		 * too.
		 */
		public void windowClosing(WindowEvent we)
		{
			cfa.actionPerformed(new ActionEvent(this, 0, "blah"));
		}
		public void windowClosed(WindowEvent we) { }
		public void windowIconified(WindowEvent we) { }
		public void windowDeiconified(WindowEvent we) { }
		public void windowActivated(WindowEvent we) { }
		public void windowDeactivated(WindowEvent we) { }
		
		
		
		/**
		 * Disposes every frame it was given; a disposed JFrame can be shown again later with
		 * setVisible.
		 */
		private class CloseFramesAction extends AbstractAction
		{
			private Collection<JFrame> frames;
			
			
			public CloseFramesAction(Collection<JFrame> frames)
			{
				this.frames = frames;
				
				this.putValue(NAME, "Close");
			}
			
			
			public void actionPerformed(ActionEvent ae)
			{
				Iterator<JFrame> iterator = frames.iterator();
				while(iterator.hasNext())
					iterator.next().dispose();
			}
		}
		
		
		private class LoadAddDeviceAction extends AbstractAction
		{
			public LoadAddDeviceAction()
			{
				this.putValue(NAME, "Add...");
			}
			
			
			/**
			 * adw is built in the CustomizeWindow constructor, so the existing window is normally
			 * reused and shown next to the customize window.
			 */
			public void actionPerformed(ActionEvent ae)
			{
				if (adw == null)
					adw = new AddDeviceWindow();
					
				adw.setLocationRelativeTo(CustomizeWindow.this);
				adw.setVisible(true);
			}
		}
		
		
		private class LoadNewTabAction extends AbstractAction
		{

			public LoadNewTabAction()
			{
				this.putValue(NAME, "New Tab...");
			}
			
			
			public void actionPerformed(ActionEvent ae)
			{
				// Shows the same window each time; unlike the Add window, it is not repositioned.
				ntw.setVisible(true);
			}
		}
		
		
		
		
		
		/**
		 * Lists every device in allDevices for adding to the tab chosen in the customize list.
		 */
		private class AddDeviceWindow extends JFrame
		{
			
			private JButton addBtn, closeBtn;
			
			public AddDeviceWindow()
			{
				// allModel and allScroller are fields of CustomizeWindow, so this constructor sets
				// them for the outer window too.
				allModel = new DefaultListModel();
				
				// updateAllModel fills the model later on the event thread, so the list can be
				// empty until that task runs.
				updateAllModel();
				allList = new JList(allModel);
				allScroller = new JScrollPane(allList,
						JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
						JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				addBtn = new JButton(new AddAction());
				addBtn.setHorizontalAlignment(JButton.CENTER);
				
				ArrayList<JFrame> frames = new ArrayList<JFrame>();
				frames.add(this);
				
				closeBtn = new JButton(new CloseFramesAction(frames));
				
				buildGUI();
			}
			
			
			public void buildGUI()
			{
				this.setTitle("Add Device");
				this.setName("Add Device");
				this.setResizable(false);
				this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				
				
				JPanel panel = (JPanel)this.getContentPane();
				panel.setLayout(new GridBagLayout());
				Bag constraints = new Bag();
				int x = 0, y = 0;
				
				panel.add(allScroller, constraints.cell(x, y).rowspan(3).fillboth());
				
				x++;
				panel.add(addBtn, constraints.cell(x, y));
				y++;
				panel.add(closeBtn, constraints.cell(x, y));
				y++;
				panel.add(new JLabel(""), constraints.cell(x, y).fillboth());
				
				this.pack();
			}
			
			
			private class AddAction extends AbstractAction
			{
				public AddAction()
				{
					this.putValue(NAME, "Add");
				}
				
				
				/**
				 * Picks the target tab and insert point from the customize list, then adds the
				 * devices selected here. With a selection, the last selected index is used and the
				 * tab is the nearest panel at or above it. With none, the tab is the last panel in
				 * the list and the devices are appended. Nothing happens when no device is
				 * selected here.
				 */
				public void actionPerformed(ActionEvent ae)
				{
					int[] currIndices = currList.getSelectedIndices(),
					indices = allList.getSelectedIndices();
					if (indices.length == 0)
						return;
					
					int currIndex = -1,
					location = -1;
					if (currIndices.length != 0)
						currIndex = currIndices[currIndices.length - 1];
					
					logger.debug("currIndex: " + currIndex);
					
					JPanel panel = null;
					if (currIndex != -1)
					{
						for (int i = currIndex; i >= 0; i--)
						{
							if (currModel.getElementAt(i) instanceof JPanel)
							{
								panel = (JPanel)currModel.getElementAt(i);
								location = i;
								break;
							}
						}
					}
					else
					{
						for (int i = currModel.getSize() - 1; i >= 0; i--)
						{
							if (currModel.getElementAt(i) instanceof JPanel)
							{
								panel = (JPanel)currModel.getElementAt(i);
								location = i;
								break;
							}
						}
					}
					
					logger.debug("panel: " + panel.getName());
					logger.debug("i: " + location);
					
					ArrayList<InstalledDevice> devicesToAdd = new ArrayList<InstalledDevice>();
					for (int i = 0; i < indices.length; i++)
					{
						// allModel holds installed devices
						devicesToAdd.add( (InstalledDevice)allModel.getElementAt(indices[i]) );
					}
					
					// Each tab's root panel is a DeviceRowPanel, since every groupList key is
					// created as one.
					addDevices((DeviceRowPanel)panel,
							groupList.get(panel),
							devicesToAdd,
							currIndex,
							location);
				}
				
				
				/**
				 * Applies the duplicate preference, then inserts each device into currModel, the
				 * node list and the panel. A preference of yes skips the check and no drops
				 * duplicates silently. Any other value asks through a dialog, whose remembered Yes
				 * or No is saved as yes or no. Duplicates are devices already in this tab's node
				 * list; Cancel returns before anything is added.
				 */
				private void addDevices(DeviceRowPanel panel,
						ArrayList<DeviceNode> deviceNodes,
						ArrayList<InstalledDevice> devicesToAdd,
						int currIndex,
						int location)
				{
					String duplicationPref = PreferencesManager.getPreferenceString("moveDevice.allowDuplicateDevices");
					if (!duplicationPref.equalsIgnoreCase("yes"))
					{
						ArrayList<InstalledDevice> duplicateDevices = new ArrayList<InstalledDevice>();
						Iterator<DeviceNode> nodeIterator = deviceNodes.iterator();
						while (nodeIterator.hasNext())
						{
							DeviceNode deviceNode = nodeIterator.next();
							
							InstalledDevice installedDevice = deviceNode.getInstalledDevice();
							if (installedDevice != null)
							{
								// contains compares by InstalledDevice.equals.
								if (devicesToAdd.contains(installedDevice))
								{
									duplicateDevices.add(installedDevice);
								}
							}
							else
							{
								logger.error("DeviceMovePanel-AddAction.addDevices could not get installed device for device node " + deviceNode);
							}
						}

						
						if (duplicateDevices.size() > 0)
						{
							if (duplicationPref.equalsIgnoreCase("no"))
							{
								Iterator<InstalledDevice> duplicateIterator = duplicateDevices.iterator();
								while (duplicateIterator.hasNext())
								{
									devicesToAdd.remove(duplicateIterator.next());
								}
							}
							else
							{
								String devices = "";
								Iterator<InstalledDevice> duplicateIterator = duplicateDevices.iterator();
								while (duplicateIterator.hasNext())
									devices += duplicateIterator.next() + ", ";
								
								// Trims the trailing comma and space, so A3, A4, becomes A3, A4.
								devices = devices.substring(0, devices.length() - 2);
								
								String devicesToken = "Devices ";
								String stativeVerbToken = " are ";
								String articleToken = " them?";
								if (duplicateDevices.size() == 1)
								{
									devicesToken = "Device ";
									stativeVerbToken = " is ";
									articleToken = " it?";
								}
								
								// For one duplicate the text reads: Device A3 is already being
								// displayed.  Do you want to add it?
								String body = devicesToken + devices + stativeVerbToken + "already being displayed.  Do you want to add" +
								articleToken;
								
								EnumSet<RememberDecisionDialog.Decision> decision =
									RememberDecisionDialog.showDialog(null,
											"Confirm Add",
											body,
											RememberDecisionDialog.DialogType.YesNoCancel);
								
								if (decision.contains(RememberDecisionDialog.Decision.Remember))
								{
									try
									{
										if (decision.contains(RememberDecisionDialog.Decision.Yes))
											PreferencesManager.setPreferenceString("moveDevice.allowDuplicateDevices", "yes");
										else if (decision.contains(RememberDecisionDialog.Decision.No))
											PreferencesManager.setPreferenceString("moveDevice.allowDuplicateDevices", "no");
									}
									catch (IOException ioe)
									{
										logger.error("Unable to set user's preferences.", ioe);
									}
								}
								
								if (decision.contains(RememberDecisionDialog.Decision.Cancel))
									return;
								
								if (decision.contains(RememberDecisionDialog.Decision.No))
								{
									duplicateIterator = duplicateDevices.iterator();
									while (duplicateIterator.hasNext())
									{
										devicesToAdd.remove(duplicateIterator.next());
									}
								}
							}
						} // end if (duplicateDevices.size() > 0
					} // end of if (!duplicationPref.equalsIgnoreCase("yes")
					
					
					
					// add the device to the panel's internal list as well
					// as adding it to the panel
					
					DeviceRow deviceRow = null;
					
					StructuredDeviceList structuredDeviceList = StructuredDeviceList.getInstance();
					for (int i = 0; i < devicesToAdd.size(); i++)
					{
						InstalledDevice deviceToAdd = devicesToAdd.get(i);

						
						
						String deviceName = null;
						DeviceNode deviceNode = null;
						boolean readOnlyDevice = false;
						deviceName = deviceToAdd.getRealNameButReturnAliasIfCounter();
						deviceNode = structuredDeviceList.getNodeByName(deviceName);
						if(deviceNode != null)
						{
							readOnlyDevice = deviceNode.isReadOnlyDevice();
						}
						
						

						
						// With a selected row, devices go right after it in selection order.
						// Example: tab at index 3, device selected at index 5, which is node
						// position 1; the first device enters the list at 6 and the node list and
						// panel at 5 - 3 + 0 = 2. Selecting the tab row itself gives position 0,
						// the top of the tab.
						if (currIndex != -1)
						{
							currModel.insertElementAt(deviceToAdd, i + currIndex + 1);
							deviceRow = new DeviceRow(deviceToAdd);
							deviceRow.setReadOnlyDevice(readOnlyDevice);
							deviceNodes.add((currIndex + i) - location, deviceNode);
							panel.addChildAt(deviceRow, (currIndex + i) - location);
						}
						else
						{
							currModel.addElement(deviceToAdd);
							deviceRow = new DeviceRow(deviceToAdd);
							deviceRow.setReadOnlyDevice(readOnlyDevice);
							deviceNodes.add(deviceNode);
							// Index -1 is outside the valid range, so addChildAt appends at the
							// bottom.
							panel.addChildAt(deviceRow, -1);
						}
						
						panel.childPanel.setVisible(true);
						// addChildAt builds its own row from the node, so this one stops listening.
						instrument.removePropertyChangeListener(deviceRow);
						
					}
				}
			}
		}
		
		
		private class RemoveDeviceAction extends AbstractAction
		{
			public RemoveDeviceAction()
			{
				this.putValue(NAME, "Remove");
			}
			
			
			/**
			 * Removes selected rows from the last selected index to the first, so each removal
			 * leaves the indexes still to be handled unchanged.
			 */
			public void actionPerformed(ActionEvent ae)
			{
				int[] currIndices = currList.getSelectedIndices();
				
				for (int i = currIndices.length - 1; i >= 0; i--)
				{
					Object element = currModel.getElementAt(currIndices[i]);
					
					// This may remove an additional tab if two tabs are highlighted
					if (element instanceof JPanel)
					{
						// The block's end defaults to the last list entry, which is right when
						// this is the last tab.
						int endLocation = currModel.size() - 1;
						
						//If we need to remove a contiguous block that is not at the end we do
						//this to find there the block ends.... 
						for (int j = currIndices[i] + 1; j < currModel.size(); j++)
						{
							if (currModel.getElementAt(j) instanceof JPanel){
								endLocation = j - 1;
								break;
							}
						}
						
						// Deletes the tab row and all its device rows, drops the tab from the tab
						// pane and forgets its node list.
						currModel.removeRange(currIndices[i], endLocation);
						removePanel((JPanel)element);
						
						
						groupList.remove((JPanel)element);
					}
					
					// this may remove a device from two regions if two regions
					// are highlighted
					else if (element instanceof InstalledDevice)
					{
						InstalledDevice device = (InstalledDevice)element;
						DeviceRowPanel panel = null;
						int location = -1;
						for (int j = currIndices[i]; j >= 0; j--)
						{
							if (currModel.getElementAt(j) instanceof JPanel)
							{
								panel = (DeviceRowPanel)currModel.getElementAt(j);
								location = j;
								break;
							}
						}
						currModel.remove(currIndices[i]);
						ArrayList<DeviceNode> deviceNodes = groupList.get(panel);
						// The device's place inside the tab: a tab at 3 and a device at 5 give 5 -
						// 1 - 3 = 1, the second row.
						deviceNodes.remove((currIndices[i] - 1) - location);
						panel.removeChildFromPanel((currIndices[i] - 1) - location);
						
					}
				}
			}
		}
		
		
		
		private class MoveUpAction extends AbstractAction
		{
			public MoveUpAction()
			{
				this.putValue(NAME, "Move Up");
			}
			
			
			/**
			 * Moves each selected device one list position up, in ascending order. Inside a tab
			 * the two rows swap; when the row above is a tab header, the device leaves its tab and
			 * is appended to the bottom of the previous tab. The selection follows the moved rows.
			 */
			public void actionPerformed(ActionEvent ae)
			{
				int[] currIndices = currList.getSelectedIndices();
				int[] destinationIndices = new int[currIndices.length];
				
				for (int i = 0; i < currIndices.length; i++)
				{
					int currIndex = currIndices[i];
					// Index 1 sits right under the first tab header, so there is no earlier tab to
					// move into and its selection stays put. Move is enabled only for device-only
					// selections, see valueChanged, so the cast below holds.
					if (currIndex != 1)
					{
						InstalledDevice device = (InstalledDevice)currModel.getElementAt(currIndex);
						JPanel panel = null;
						int location = -1;
						for (int j = currIndex; j >= 0; j--)
						{
							if (currModel.getElementAt(j) instanceof JPanel)
							{
								panel = (JPanel)currModel.getElementAt(j);
								location = j;
								break;
							}
						}
						
						logger.debug("panel: " + panel.getName());
						logger.debug("location: " + location);
						
						ArrayList<DeviceNode> currentPanelNodes = groupList.get(panel);
						int destinationIndex = currIndex - 1;
						JPanel destinationPanel = panel;
						// Default target within the same tab, one place up: a tab at 3 and a
						// device at 5 give (4 - 1) - 3 = 0, moving it from row 1 to row 0.
						int panelDestinationIndex = (destinationIndex - 1) - location;
						
						// When the row above is a tab header, the target becomes the end of the
						// tab header above that one, the previous tab.
						if (destinationIndex > 0)
						{
							if (currModel.getElementAt(destinationIndex) instanceof JPanel)
							{
								for (int j = destinationIndex - 1; j >= 0; j--)
								{
									if (currModel.getElementAt(j) instanceof JPanel)
									{
										destinationPanel = (JPanel)currModel.getElementAt(j);
										ArrayList<DeviceNode> destinationNodes = groupList.get(destinationPanel);
										panelDestinationIndex = destinationNodes.size();
										break;
									}
								}
							}
						}
						
						currModel.removeElementAt(currIndex);
						// The node is removed by the device's old place, computed from its index
						// before the move.
						DeviceNode node = currentPanelNodes.remove((currIndex - 1) - location);
						
						
						// Inserting at currIndex - 1 puts the device above the header when
						// crossing tabs, making it the last entry of the previous tab.
						currModel.add(destinationIndex, device);
						destinationIndices[i] = destinationIndex;
						ArrayList<DeviceNode> destinationNodes = groupList.get(destinationPanel);
						
						destinationNodes.add(panelDestinationIndex, node);
						
						String deviceRealName = null;
						deviceRealName = device.getRealNameButReturnAliasIfCounter();

						if(panel == destinationPanel)
						{
							((DeviceRowPanel)destinationPanel).moveChildUpOne((currIndex - 1) - location);
						}
						else
						{
							// A device crossing upward was its tab's first row, so row 0 is
							// removed from the old panel and a new row for the same node is
							// appended to the previous tab's panel.
							InstalledDevice installedDevice = node.getInstalledDevice();
							DeviceRow deviceRow = new DeviceRow(installedDevice);
							deviceRow.setReadOnlyDevice(node.isReadOnlyDevice());
							((DeviceRowPanel)panel).removeChildFromPanel(0);
							((DeviceRowPanel)destinationPanel).addChildToBottomOfChildPanel(deviceRow);
						}
					}
					else
					{
						destinationIndices[i] = currIndices[i];
					}
				}
				currList.setSelectedIndices(destinationIndices);
				
				// make sure the selection is always visible
				if (destinationIndices.length != 0)
					currList.ensureIndexIsVisible(destinationIndices[0]);
			}
		}
		
		
		
		private class MoveDownAction extends AbstractAction
		{
			public MoveDownAction()
			{
				this.putValue(NAME, "Move Down");
			}
			
			
			/**
			 * Mirror of MoveUpAction, walking the selection from the last index down so lower rows
			 * move first. When the row below is a tab header, the device becomes the first row of
			 * that tab and its old panel's last row is removed.
			 */
			public void actionPerformed(ActionEvent ae)
			{
				int[] currIndices = currList.getSelectedIndices();
				int[] destinationIndices = new int[currIndices.length];
				
				for (int i = currIndices.length - 1; i >= 0; i--)
				{
					int currIndex = currIndices[i];
					// The last list entry cannot move down; its selection stays as it was.
					if (currIndex != currModel.size() - 1)
					{
						InstalledDevice device = (InstalledDevice)currModel.getElementAt(currIndex);
						DeviceRowPanel panel = null;
						int location = -1;
						for (int j = currIndex; j >= 0; j--)
						{
							if (currModel.getElementAt(j) instanceof JPanel)
							{
								panel = (DeviceRowPanel)currModel.getElementAt(j);
								location = j;
								break;
							}
						}
						
						logger.debug("panel: " + panel.getName());
						logger.debug("location: " + location);
						
						ArrayList<DeviceNode> currentPanelNodes = groupList.get(panel);
						int destinationIndex = currIndex + 1;
						DeviceRowPanel destinationPanel = panel;
						// Default target within the same tab, one place down: a tab at 3 and a
						// device at 5 give (6 - 1) - 3 = 2.
						int panelDestinationIndex = (destinationIndex - 1) - location;
						
						if ((currIndex + 1) < currModel.size()){
							if (currModel.getElementAt(currIndex + 1) instanceof JPanel)
							{
								destinationPanel = (DeviceRowPanel)currModel.getElementAt(currIndex + 1);
								// Crossing into the next tab puts the device at its top.
								panelDestinationIndex = 0;
							}
						}
						
						currModel.removeElementAt(currIndex);
						DeviceNode node = currentPanelNodes.remove((currIndex - 1) - location);
						InstalledDevice installedDevice = node.getInstalledDevice();
						// After removing currIndex, inserting at currIndex + 1 places the device
						// just below the header that was under it.
						currModel.add(destinationIndex, device);
						destinationIndices[i] = destinationIndex;
						ArrayList<DeviceNode> destinationNodes = groupList.get(destinationPanel);
						destinationNodes.add(panelDestinationIndex, node);
						
						String deviceRealName = null;
						deviceRealName = device.getRealNameButReturnAliasIfCounter();
						
						if(panel == destinationPanel)
						{
							destinationPanel.moveChildDownOne((currIndex - 1) - location);
						}
						else
						{
							int childToRemove = -1;
							// A device crossing downward was its tab's last row, so the highest
							// row index is removed from the old panel.
							childToRemove = panel.getNumberOfChildren() - 1;
							panel.removeChildFromPanel(childToRemove);
							DeviceRow row = new DeviceRow(installedDevice);
							row.setReadOnlyDevice(node.isReadOnlyDevice());
							destinationPanel.addChildToTopOfChildPanel(row);
						}
					}
					else
					{
						destinationIndices[i] = currIndices[i];
					}
				}
				currList.setSelectedIndices(destinationIndices);
				
				if (destinationIndices.length != 0)
					currList.ensureIndexIsVisible(destinationIndices[destinationIndices.length - 1]);
			}
		}
		
		/**
		 * Asks for a tab name; pressing Enter in the field and clicking OK run the same action.
		 */
		private class NewTabWindow extends JFrame
		{
			private JTextField tabField;
			private JButton okBtn, cancelBtn;
			
			public NewTabWindow()
			{
				OKAction okAction = new OKAction(this);
				tabField = new JTextField(20);
				tabField.setAction(okAction);
				okBtn = new JButton(okAction);
				cancelBtn = new JButton(new CancelAction(this));
				
				buildGUI();
			}
			
			
			public void buildGUI()
			{
				this.setTitle("New Tab");
				this.setName("New Tab");
				this.setResizable(false);
				this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				
				JPanel panel = (JPanel)this.getContentPane();
				panel.setLayout(new GridBagLayout());
				Bag constraints = new Bag();
				int x = 0, y = 0;
				
				panel.add(tabField, constraints.cell(x, y));
				
				x++;
				panel.add(okBtn, constraints.cell(x, y));
				y++;
				panel.add(cancelBtn, constraints.cell(x, y));
				
				this.pack();
			}
			
			
			private class OKAction extends AbstractAction
			{
				private JFrame frame;
				
				public OKAction(JFrame frame)
				{
					this.frame = frame;
					this.putValue(NAME, "OK");
				}
				
				
				/**
				 * Trims the text, rejects blank names and names already used by any tab, All
				 * included, then adds an empty DeviceRowPanel tab to the tab pane, to groupList
				 * and to the end of currModel, and closes this window.
				 */
				public void actionPerformed(ActionEvent ae)
				{
					String newTab = tabField.getText().trim();
					// tabs are keyed by panel, so look the name up among the panels
					boolean tabExists = false;
					for (JPanel existingPanel : groupList.keySet())
					{
						if (newTab.equals(existingPanel.getName()))
						{
							tabExists = true;
							break;
						}
					}
					if (newTab.length() == 0)
					{
						JOptionPane.showMessageDialog(null,
								"Tab name must contain at least one non-whitespace",
								"JICE - Error",
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					else if (tabExists)
					{
						JOptionPane.showMessageDialog(null,
								"Tab with this name already exists",
								"JICE - Error",
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					else
					{
						ArrayList<DeviceNode> deviceNodes = new ArrayList<DeviceNode>();
						DeviceRowPanel newPanel = new DeviceRowPanel();
						newPanel.setName(newTab);
						// Needed because a panel made without a row starts hidden.
						newPanel.setVisible(true);
						JScrollPane scrollPane = new JScrollPane(newPanel);
						scrollPane.getVerticalScrollBar().setUnitIncrement(7);
						mainPanel.add(newPanel.getName(), scrollPane);
						
						this.frame.dispose();
						groupList.put(newPanel, deviceNodes);
						
						currModel.addElement(newPanel);
					}
				}
			}
			
			
			private class CancelAction extends AbstractAction
			{
				private JFrame frame;
				
				
				public CancelAction(JFrame frame)
				{
					this.frame = frame;
					this.putValue(NAME, "Cancel");
				}
				
				
				public void actionPerformed(ActionEvent ae)
				{
					frame.dispose();
				}
			}
		}
		
		
		
		/**
		 * Enables Remove for selections of only tabs or only devices, and Move Up and Move Down
		 * only for device-only selections. Mixed and empty selections disable all three.
		 */
		public void valueChanged(ListSelectionEvent lse)
		{
			boolean hasDevice = false,
			hasPanel = false;
			Object[] selectedValues = currList.getSelectedValues();
			for (Object object : selectedValues)
			{
				if (object instanceof InstalledDevice)
				{
					hasDevice = true;
				}
				else if (object instanceof JPanel)
				{
					hasPanel = true;
				}
				
				if (hasDevice && hasPanel)
					break;
			}
			
			boolean moveDownState = false;
			boolean moveUpState = false;
			boolean removeState = false;
			
			if (hasPanel && !hasDevice)
				removeState = true;
			else if (!hasPanel && hasDevice)
				moveDownState = moveUpState = removeState = true;
			
			moveDownAction.setEnabled(moveDownState);
			moveUpAction.setEnabled(moveUpState);
			removeDeviceAction.setEnabled(removeState);
		}
		
		
		/**
		 * Rebuilds the Add list from allDevices on the event thread, reading allDevices when the
		 * task runs rather than when it is queued.
		 */
		public void updateAllModel()
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					allModel.clear();
					Iterator<InstalledDevice> iterator = allDevices.iterator();
					while (iterator.hasNext()){
						allModel.addElement(iterator.next());}
				}
			});
		}
		
		
		/**
		 * Queues, per device, removal of every occurrence from currModel on the event thread,
		 * since a device can be listed in several tabs. Only the list model changes here; node
		 * lists and panels are handled in deviceListUpdated.
		 */
		public void removeDevices(List<InstalledDevice> devicesToRemove)
		{
			Iterator<InstalledDevice> removeIterator = devicesToRemove.iterator();
			while (removeIterator.hasNext())
			{
				final InstalledDevice device = removeIterator.next();
				
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						while (currModel.removeElement(device));
					}
				});
			}
		}
	}
	
	/**
	 * Holds the controls and commands for one device. Each instance registers itself as an
	 * instrument listener in its constructor. In this class, only removeChildren,
	 * removeChildFromPanel and the add action unregister one. For read-only devices every editable control is
	 * disabled.
	 */
	public class DeviceRow implements DocumentListener, InstrumentValueChangedListener, Comparable
	{
		private InstalledDevice device;
		private DeviceNameLabel nameLabel;
		private DeviceValueLabel currPosLabel;
		private JTextField targetField;
		private GoButton goBtn;
		private MinusButton minusBtn;
		private JTextField jogField;
		private PlusButton plusBtn;
		private DeviceFixCheckBox fixCB;
		private JComboBox horizFocusCB, vertFocusCB;
		private JLabel currHorizFocus, currVertFocus;
		private GoButton setHorizModeBtn,setVertModeBtn;
		
		// JLabel, TextFields, and buttons for the HKL calculated device
		private JLabel calculatedValuesLabel;
		private JLabel calculatedA3Label;
		private JLabel calculatedA4Label;
		private JLabel calculatedUTiltLabel;
		private JLabel calculatedLTiltLabel;
		private JLabel calculatedA3ValueLabel;
		private JLabel calculatedA4ValueLabel;
		private JLabel calculatedLTiltValueLabel;
		private JLabel calculatedUTiltValueLabel;
		
		// JLabel, TextFields and buttons for the temperature device
		private JTextField toleranceField;
		private JTextField toleranceBandTimeField;
		private JTextField maxWaitTimeField;
		private ResetToDefaultButton resetToDefaultValuesButton;
		private GoButton tempGoButton;
		private GoButton magnetGoButton;
		
		/**
		 * Set through setReadOnlyDevice, which also disables the editable controls.
		 */
		private boolean readOnlyDevice = false;
		
		
		/**
		 * If a device is read only, then it should not be able to be edited in
		 * any way.  So let's create a function which will enable/disable fields
		 * 
		 * @param readOnly true enables the editable fields, false disables them
		 */
		protected void enableEditableFields(boolean readOnly)
		{
			// note that not every field will be in here
			// since some fields should not be able to
			// be changed
			targetField.setEnabled(readOnly);
		    goBtn.setEnabled(readOnly);	
		    minusBtn.setEnabled(readOnly);	
		    jogField.setEnabled(readOnly);
		    plusBtn.setEnabled(readOnly);	
		    fixCB.setEnabled(readOnly);	
		    horizFocusCB.setEnabled(readOnly);
		    setHorizModeBtn.setEnabled(readOnly);
		    setVertModeBtn.setEnabled(readOnly);
		    toleranceField.setEnabled(readOnly);
		    toleranceBandTimeField.setEnabled(readOnly);
		    maxWaitTimeField.setEnabled(readOnly);
		    resetToDefaultValuesButton.setEnabled(readOnly);
		    tempGoButton.setEnabled(readOnly);
		    magnetGoButton.setEnabled(readOnly);
		}
		
		/**
		 * This and the next three button classes differ only in the icon keys they load.
		 */
		public class ResetToDefaultButton extends ImageButton
		{
			
			public ResetToDefaultButton()
			{
				super(
						IconManager.getIcon("resetButton.normal"),
						IconManager.getIcon("resetButton.rollover"),
						IconManager.getIcon("resetButton.pressed")
				);
			}
		}
		
		public class PlusButton extends ImageButton
		{
			
			public PlusButton()
			{
				super(
						IconManager.getIcon("plusButton.normal"),
						IconManager.getIcon("plusButton.rollover"),
						IconManager.getIcon("plusButton.pressed")
				);
			}
			
		}
		
		public class GoButton extends ImageButton
		{
			
			public GoButton()
			{
				super(
						IconManager.getIcon("goButton.normal"),
						IconManager.getIcon("goButton.rollover"),
						IconManager.getIcon("goButton.pressed")
				);
			}
			
		}
		
		public class MinusButton extends ImageButton
		{
			
			public MinusButton()
			{
				super(
						IconManager.getIcon("minusButton.normal"),
						IconManager.getIcon("minusButton.rollover"),
						IconManager.getIcon("minusButton.pressed")
				);
			}
			
		}
		
		
		/**
		 * Builds every control that any row layout might use, whatever the device type;
		 * DeviceRowPanel.buildGUI picks which to place. The listeners on the target and jog fields
		 * are added before their text is set, so the initial values are checked at once.
		 */
		public DeviceRow(InstalledDevice device)
		{
			this.device = device;
			
			try
			{
				// Every DeviceRow built registers here, including the temporary ones created in
				// the add action.
				instrument.addPropertyChangeListener(this);
			}
			catch (ICEListenerListExceptionBase e1)
			{
				logger.error("DeviceRow " + e1);
			}
			
			
			Font boldFont = null;
			// The combo entries are also the words sent after action horizfocus or action
			// vertifocus.
			String[] horizModes = {"flat", "energy", "venetian", "point"};
			String[] vertModes = {"flat", "sagittal"};
			horizFocusCB = new JComboBox(horizModes);
			vertFocusCB = new JComboBox(vertModes);
			
			currHorizFocus = new JLabel(instrument.getHorizontalFocusMode().toString());
			currHorizFocus.setHorizontalAlignment(JLabel.CENTER);
			currVertFocus = new JLabel(instrument.getVerticalFocusMode().toString());
			currVertFocus.setHorizontalAlignment(JLabel.CENTER);
			setHorizModeBtn = new GoButton();
			setHorizModeBtn.addActionListener(new AbstractAction("Go!") {
				public void actionPerformed(ActionEvent e) {
					// Sends the selected mode, for example action horizfocus flat.
					sendManager.addMessage("action horizfocus " + 
							horizFocusCB.getSelectedItem(), true);
				}
			});
			setVertModeBtn = new GoButton();
			setVertModeBtn.addActionListener(new AbstractAction("Go!") {
				public void actionPerformed(ActionEvent e) {
					sendManager.addMessage("action vertifocus " + 
							vertFocusCB.getSelectedItem(), true);
				}
			});
			// Preselects the instrument's current modes by matching the label text against the
			// combo entries.
			horizFocusCB.setSelectedItem( currHorizFocus.getText() );
			vertFocusCB.setSelectedItem( currVertFocus.getText() );
			
			toleranceField = new JTextField(5);
			
			toleranceBandTimeField = new JTextField(5);
			
			maxWaitTimeField = new JTextField(5);
			
			resetToDefaultValuesButton = new ResetToDefaultButton();
			resetToDefaultValuesButton.setText(I18N.getString("sampleEnvironment.resetValues"));
			tempGoButton = new GoButton();
			tempGoButton.setText(I18N.getString("sampleEnvironment.go"));
			magnetGoButton = new GoButton();
			magnetGoButton.setText(I18N.getString("sampleEnvironment.go"));
			
			resetToDefaultValuesButton.addActionListener(new ResetToDefaultActionListener());
			tempGoButton.addActionListener(new TempGoActionListener());
			magnetGoButton.addActionListener(new MagnetGoActionListener());
			
			nameLabel = new DeviceNameLabel(device);
			currPosLabel = new DeviceValueLabel(device);
	
			currPosLabel.setHorizontalAlignment(JLabel.LEFT);
			
			targetField = new JTextField(8);
			targetField.getDocument().addDocumentListener(this);
			
			goBtn = new GoButton();
			goBtn.addActionListener(new GoAction());
			
			
			minusBtn = new MinusButton();
			minusBtn.addActionListener(new JogMinusAction());
			
			jogField = new JTextField(6);
			jogField.getDocument().addDocumentListener(this);
			// The default jog step is the device tolerance, or 0.1 when it has none.
			if(device.getTolerance()!=null)
				jogField.setText(device.getTolerance().toString());
			else
				jogField.setText("0.1");
			
			
			
			plusBtn = new PlusButton();
			plusBtn.addActionListener(new JogPlusAction());
			
			fixCB = new DeviceFixCheckBox(device, new FixDeviceAction());
			
			// format the current value with the configured number of decimal
			// places so trailing zeros are kept in the target field
			try
			{  
				// Builds a DecimalFormat pattern with decimalLength zeros after the point.
				// Example: 3 gives 0.000, so a current value of 12.5 shows as 12.500. A fractional
				// count rounds the loop up, 2.5 giving three zeros.
				ResourceBundle rb = ResourceBundle.getBundle("preferences", Locale.getDefault(), new FileClassLoader());
			    double decimalLength = Double.parseDouble(rb.getString("device.textField.decimalLength"));
			    //use this information to make proper currValue format
			    String format = "0.";
			    for (int i = 0; i< decimalLength; i++)
			    {
			    	format = format + "0";
			    }
			    //in case just set 0 for decimal length
			    if (format.endsWith("."))
			    {
			    	format = format.substring(0,format.length()-1);
			    }
			  
			    //now format
			    DecimalFormat df = new DecimalFormat(format);
				// If the digit count or the current value is not a number, the raw current value
				// is shown instead.
				targetField.setText(df.format(Double.parseDouble(device.getCurrValue())));
			}catch (NumberFormatException e){ targetField.setText(device.getCurrValue());}
			
			calculatedValuesLabel = new JLabel(I18N.getString("tas.core.moveDevicePanel.calculatedValues.label"));
			boldFont = calculatedValuesLabel.getFont().deriveFont(Font.BOLD);
			calculatedValuesLabel.setFont(boldFont);
			
			calculatedA3Label = new JLabel(I18N.getString("tas.core.moveDevicePanel.calculatedA3.label"));
			calculatedA3Label.setFont(boldFont);
			
			calculatedA4Label = new JLabel(I18N.getString("tas.core.moveDevicePanel.calculatedA4.label"));
			calculatedA4Label.setFont(boldFont);
			
			calculatedUTiltLabel = new JLabel(I18N.getString("tas.core.moveDevicePanel.calculatedUTilt.label"));
			calculatedUTiltLabel.setFont(boldFont);
			
			calculatedLTiltLabel = new JLabel(I18N.getString("tas.core.moveDevicePanel.calculatedLTilt.label"));
			calculatedLTiltLabel.setFont(boldFont);
			
			// The value labels start with the short not-available text until a UB calculation
			// response fills them.
			calculatedA3ValueLabel = new JLabel(I18N.getString("notAvailableMessage.short"));
			calculatedA4ValueLabel = new JLabel(I18N.getString("notAvailableMessage.short"));
			calculatedLTiltValueLabel = new JLabel(I18N.getString("notAvailableMessage.short"));
			calculatedUTiltValueLabel = new JLabel(I18N.getString("notAvailableMessage.short"));
			
		}
		
		public InstalledDevice getDevice()
		{
			return device;
		}
		
		public JCheckBox getFixCB()
		{
			return fixCB;
		}
		
		public GoButton getGoBtn()
		{
			return goBtn;
		}
		
		
		public JTextField getJogField()
		{
			return jogField;
		}
		
		public MinusButton getMinusBtn()
		{
			return minusBtn;
		}
		
		public DeviceNameLabel getNameLabel()
		{
			return nameLabel;
		}
		
		public PlusButton getPlusBtn()
		{
			return plusBtn;
		}
		
		public JTextField getTargetField()
		{
			return targetField;
		}
		
		public DeviceValueLabel getCurrPosLabel()
		{
			return currPosLabel;
		}
		
		/**
		 * @return Returns the temperature device's tolerance field.
		 */
		
		public JTextField getToleranceField()
		{
			return toleranceField;
		}
		
		/**
		 * @return Returns the temperature device's Tolerance Band Time field.
		 */
		public JTextField getToleranceBandTimeField()
		{
			return toleranceBandTimeField;
		}
		
		/**
		 * @return Returns the temperature device's max Wait Time field.
		 */
		
		public JTextField getmaxWaitTimeField()
		{
			return maxWaitTimeField;
		}
		
		/**
		 * @return Returns the temperature's Reset To Default Values button.
		 */
		
		public ResetToDefaultButton getResetToDefaultValuesButton()
		{
			return resetToDefaultValuesButton;
		}
		
		/**
		 * @return Return the Temperature's GO button.
		 */

		public GoButton getTempGoBtn()
		{
			return tempGoButton;
		}
		
		/**
		 * @return Return the Super Magnet's GO button.
		 */
		public GoButton getMagnetGoBtn()
		{
			return magnetGoButton;
		}
		
		private class ResetToDefaultActionListener implements ActionListener
		{
			public void actionPerformed(ActionEvent ae)
			{
				setEnvironmentDefaultValues();
			}
			
		}
		
		/**
		 * Empties the target and refills band time and maximum wait from preferences; the
		 * tolerance comes from the temperature or magnet preference by device type and is left
		 * unchanged for other devices.
		 */
		public void setEnvironmentDefaultValues()
		{
			getTargetField().setText("");
			
			getToleranceBandTimeField().setText(PreferencesManager.getPreferenceString("deviceMove.toleranceBandTime"));
			
			getmaxWaitTimeField().setText(PreferencesManager.getPreferenceString("deviceMove.maxWaitTime"));
			
			if(this.getDevice() instanceof InstalledTempDevice)
			{
				getToleranceField().setText(PreferencesManager.getPreferenceString("deviceMove.toleranceTemp"));
			}
			else
				if(this.getDevice() instanceof InstalledMagnetDevice)
				{
					getToleranceField().setText(PreferencesManager.getPreferenceString("nonEnvironment.magnetTolerance"));
				}
			
		}
		
		// This is the GO button's ActionListener in the TempDevice Properties section
		
		private class TempGoActionListener implements ActionListener
		{
			/**
			 * After validation, converts both times from minutes to seconds and sends one
			 * preset-and-move command. Example: device T1, tolerance 0.5, 5 and 10 minutes, target
			 * 300 give move -presetdevicesproperties "T1 tolerance 0.5, toleranceDT 300.0, timeout
			 * 600.0" T1 300.
			 */
			public void actionPerformed(ActionEvent ae)
			{
				if(CheckEnvironmentTempFields())
				{
					String targetPos = targetField.getText().trim();
					String tolerance = toleranceField.getText().trim();
					Double toleranceBandTime = Double.valueOf(toleranceBandTimeField.getText().trim())*60d;
					Double maxWaitTime = Double.valueOf(maxWaitTimeField.getText().trim())*60d;
					String message = "move -presetdevicesproperties \"" + device.getName() + " tolerance " + tolerance + ", toleranceDT " + toleranceBandTime + ", timeout " + maxWaitTime + "\" " + device.getName() + " " + targetPos;
					sendManager.addMessage(message,true);
				}
			}
		}
		
		// This is the GO button's ActionListener in the MagnetDevice Properties section
		
		private class MagnetGoActionListener implements ActionListener
		{
			/**
			 * Sends move -presetdevicesproperties "NAME tolerance T" NAME TARGET once target and
			 * tolerance pass the checks.
			 */
			public void actionPerformed(ActionEvent ae)
			{
				
				String targetPos = targetField.getText().trim();
				String tolerance = toleranceField.getText().trim();
				
				if(CheckEnvironmentMagnetFields())
				{
					String message = "move -presetdevicesproperties \"" + device.getName() + " tolerance " + tolerance + "\" " + device.getName() + " " + targetPos;
					sendManager.addMessage(message,true);
				}
			}
			
			
		}
		
		/**
		 * Checks target, tolerance, band time and maximum wait in that order: each must be
		 * non-blank and parse as a Double. The first failure shows its own warning and returns
		 * false; the parsed values are not used afterwards.
		 */
		private boolean CheckEnvironmentTempFields()
		{
			Double target = 0.0d;
            Double tolerance = 0.0d;
            Double toleranceBandTime = 0.0d;
            Double maxWaitTime = 0.0d;
            Double jogField = 0.0d;
            
            try
            {
                int targetLength = targetField.getText().trim().length();
                if ( targetLength == 0 )
                {
                	throwErrorDialog("Input Error",I18N.getString("sampleEnvironment.targetPositionWarning"));
                    return false;
                }
                target = Double.valueOf(targetField.getText().trim());
            }
            catch (NumberFormatException nfe)
            {	throwErrorDialog("Input Error",I18N.getString("sampleEnvironment.targetPositionWarning"));
                return false;
            }
            
            try
            {
	            int toleranceLength = toleranceField.getText().trim().length();
	            if ( toleranceLength == 0 )
	            {
	            	throwErrorDialog("Input Error",I18N.getString("sampleEnvironment.toleranceWarning"));
	                return false;
	            }
	            tolerance =  Double.valueOf(toleranceField.getText().trim());
            }
            catch (NumberFormatException nfe)
            {	throwErrorDialog("Input Error",I18N.getString("sampleEnvironment.toleranceWarning"));
                return false;
            }
            
        	try
	          {
	        	  int toleranceBandTimeLength = toleranceBandTimeField.getText().trim().length();
	        	  if( toleranceBandTimeLength == 0)
	        	  {
	        		  throwErrorDialog("Input Error",I18N.getString("sampleEnvironment.toleranceBandTimeWarning"));
	              	return false;
	        	  }
	        	  toleranceBandTime = Double.valueOf(toleranceBandTimeField.getText().trim());
	          }
	          catch( NumberFormatException nfe)
	          {	throwErrorDialog("Input Error",I18N.getString("sampleEnvironment.toleranceBandTimeWarning"));
	          	return false;
	          }
        	
        	try
	          {
	        	  int maxWaitTimeLength = maxWaitTimeField.getText().trim().length();
	        	  if( maxWaitTimeLength == 0)
	        	  {
	        		  throwErrorDialog("Input Error",I18N.getString("sampleEnvironment.maxWaitTimeWarning"));
	                		return false;
	        	  }
	        	  maxWaitTime = Double.valueOf(maxWaitTimeField.getText().trim());
	          }
	          catch( NumberFormatException nfe)
	          {
	  	        throwErrorDialog("Input Error",I18N.getString("sampleEnvironment.maxWaitTimeWarning"));
	          	return false;
	          }
        	
            return true;
		}
		
		/**
		 * The same checks as the temperature version, for the target and tolerance only.
		 */
		private boolean CheckEnvironmentMagnetFields()
		{
			Double target = 0.0d;
            Double tolerance = 0.0d;
            Double jogField = 0.0d;
            
            try
            {
                int targetLength = targetField.getText().trim().length();
                if ( targetLength == 0 )
                {
                	throwErrorDialog("Input Error",I18N.getString("sampleEnvironment.targetPositionWarning"));
                    return false;
                }
                target = Double.valueOf(targetField.getText().trim());
            }
            catch (NumberFormatException nfe)
            {
            	throwErrorDialog("Input Error",I18N.getString("sampleEnvironment.targetPositionWarning"));
                return false;
            }
            
            try
            {
                int toleranceLength = toleranceField.getText().trim().length();
                if ( toleranceLength == 0 )
                {
                	throwErrorDialog("Input Error",I18N.getString("sampleEnvironment.toleranceWarning"));
                    return false;
                }
                tolerance =  Double.valueOf(toleranceField.getText().trim());
            }
            catch (NumberFormatException nfe)
            {
            	throwErrorDialog("Input Error",I18N.getString("sampleEnvironment.toleranceWarning"));
                return false;
            }
            
            return true;
		}
		
		
		private class GoAction extends AbstractAction
		{
			
			
			public GoAction()
			{
				   super(I18N.getString("tas.core.moveDevicePanel.driveDeviceToDestination.button"));
				   this.putValue(SHORT_DESCRIPTION, "Moves the device to the specified location.");
			}
			
			/**
			 * Sends move NAME TARGET with the trimmed target text; for HKL the target is wrapped
			 * in quotes and brackets, so 1,0,0 becomes move HKL "[1,0,0]".
			 */
			public void actionPerformed(ActionEvent ae)
            {   
                StringBuilder commandBuilder = new StringBuilder("move ");
                String deviceName = device.getName();
                String targetPos = targetField.getText().trim();
                
                commandBuilder.append( deviceName );
                commandBuilder.append( " " );
                if ( deviceName.equals("HKL") )
                {
                    commandBuilder.append( "\"[" );
                    commandBuilder.append( targetPos );
                    commandBuilder.append( "]\"" );
                }
                else
                {
                    commandBuilder.append( targetPos );
                }
                sendManager.addMessage(commandBuilder.toString(), true);
            }//end of actionPerformed(ActionEvent ae)
			
		}//end of GoAction
		
		
		private class JogPlusAction extends AbstractAction
		{


			public JogPlusAction()
			{
				this.putValue(NAME, "+");
			}


			/**
			 * Relative move by the jog step, for example move A3 0.1 -relative.
			 */
			public void actionPerformed(ActionEvent ae)
			{
				String jogStep = jogField.getText().trim();
				sendManager.addMessage("move " + device.getName() + " " + jogStep + " -relative", true);
			}
		}


		private class JogMinusAction extends AbstractAction
		{
			public JogMinusAction()
			{
				this.putValue(NAME, "-");
			}


			/**
			 * Puts a minus before the jog text, so 0.1 gives move A3 -0.1 -relative.
			 */
			public void actionPerformed(ActionEvent ae)
			{
				logger.debug("jog minus");
				String jogStep = jogField.getText().trim();
				sendManager.addMessage("move " + device.getName() + " -" + jogStep + " -relative", true);
			}


		}


		private class FixDeviceAction extends AbstractAction
		{
			public FixDeviceAction()
			{
				this.putValue(SHORT_DESCRIPTION, "Check this box to prevent the device from being moved during a scan.  You can still move this device directly.");
			}


			/**
			 * The box's selection picks the word: selected sends device fix NAME, otherwise device
			 * free NAME.
			 */
			public void actionPerformed(ActionEvent ae)
			{
				String fixFreeMessage = "fix ";
				if (!fixCB.isSelected())
					fixFreeMessage = "free ";
					
				sendManager.addMessage("device " + fixFreeMessage + device.getName());
			}


		}
		
		

		public void changedUpdate(DocumentEvent e) { }
		/**
		 * The target and jog fields share this listener, so an edit in either field re-checks
		 * both.
		 */
		public void insertUpdate(DocumentEvent de)
		{
			checkTargetValue();
			checkJogValue();
		}// end of insertUpdate(DocumentEvent de)
		
		
		
		public void removeUpdate(DocumentEvent de)
		{
			checkTargetValue();
			checkJogValue();
		}// end removeUpdate(DocumentEvent de)
		
		
		
		/**
		 * For HKL, tries to read three comma-separated numbers and, on success, asks the server
		 * for the matching angles without ever marking the field. For other devices the text must
		 * be a number within the device limits. Empty text, HKL text and valid values all clear
		 * the field's error.
		 */
		private void checkTargetValue()
		{
			boolean errorFlag = false;
			String text = this.targetField.getText();
			if ( text.length() != 0 )
			{
                if ( device.getName().equals("HKL") )
                {
                    // check if valid h, k, and l values were entered into
                    // the hkl calculated device's target position field
                    int posOf = -1;
                    String strippedText = text.trim();
                    // determine if a [ bracket was entered
                    posOf = strippedText.indexOf('[');
                    // Strips one leading [ and one trailing ], so [1, 0, 0] becomes 1, 0, 0;
                    // Float.parseFloat accepts the spaces around each number.
                    if ( posOf != -1 && posOf == 0 )
                    {   // strip off the [ bracket
                        strippedText = strippedText.substring(1);
                    }
                    // determine if a ] bracket was entered
                    posOf = strippedText.indexOf(']');
                    if ( posOf != -1 && posOf == strippedText.length()-1 )
                    {
                    	// strip off the ] bracket
                        strippedText = strippedText.substring(0, strippedText.length()-1);
                    }
                    StringTokenizer tokenizer = new StringTokenizer(strippedText, ",");
                    try
                    {
                        // Fewer than three tokens or a bad number ends the attempt silently;
                        // tokens after the third are ignored.
                        float h = Float.parseFloat( tokenizer.nextToken() );
                        float k = Float.parseFloat( tokenizer.nextToken() );
                        float l = Float.parseFloat( tokenizer.nextToken() );
                        // if we were unable to successfully parse the three components then
                        // we don't ask the server for the calculated destination
                        
                        StringBuilder commandBuilder = new StringBuilder();
                        // Example: 1, 0, 0 sends ASK CALCA3A4FROMHKLUBMOVE ub calcdestination 1.0
                        // 0.0 0.0, and the answer arrives through
                        // actionPerformed(UBCalcDestinationResponseEvent). A request is queued on
                        // every edit that leaves three valid numbers.
                        commandBuilder.append("ASK CALCA3A4FROMHKLUBMOVE ");
                        commandBuilder.append("ub calcdestination ");
                        commandBuilder.append( h );
                        commandBuilder.append( " " );
                        commandBuilder.append( k );
                        commandBuilder.append( " " );
                        commandBuilder.append( l );
                        sendManager.addMessage( commandBuilder.toString(), false );
                    }
                    catch (NumberFormatException | NoSuchElementException ex)
                    {
                    }
                }
                else
                {
                    try
                    {
                        double targetValue = Double.parseDouble(text);
                        // The bounds are inclusive: a value equal to either limit passes.
                        if (targetValue < device.getLowerLimit() ||
                                targetValue > device.getUpperLimit())
                        {
                            errorFlag = true;
                            appendErrorMessage(this.targetField,
                                    "Target value outside of " + device.getName() +
                                    "'s limit range!");
                        }
                    }
                    catch (NumberFormatException nfe)
                    {
                        errorFlag = true;
                        appendErrorMessage(this.targetField,
                                "Invalid value in " + device.getName() +
                                "'s target field!");
                    }
                }
			}
			if (!errorFlag)
				removeErrorMessage(this.targetField);
				
		}// end of checkTargetValue()
		
		
		
		/**
		 * Only checks that the jog text parses as a double; empty text clears the error.
		 */
		private void checkJogValue()
		{
			boolean errorFlag = false;
			if ( this.jogField.getText().length() != 0 )
			{
				try
				{
					Double.parseDouble(this.jogField.getText());
				}
				catch (NumberFormatException nfe)
				{
					errorFlag = true;
					appendErrorMessage(this.jogField,
							"Invalid value in " + device.getName() +
							"'s jog field!");
				}
			}
			if (!errorFlag)
				removeErrorMessage(this.jogField);
		}// end of checkJogValue()
		
		
		/**
		 * @return returns the horizontal focus mode combo box.
		 */
		public JComboBox getHorizFocusCB() {
			return horizFocusCB;
		}
		
		public GoButton getSetHorizModeBtn() {
			return setHorizModeBtn;
		}
		
		public GoButton getSetVertModeBtn() {
			return setVertModeBtn;
		}
		public JComboBox getVertFocusCB() {
			return vertFocusCB;
		}

		/**
		 * Keeps the focus labels in step with the instrument's horizontalFocusMode and
		 * verticalFocusMode changes; other properties are ignored.
		 */
		public void actionPerformed(InstrumentValueChangedEvent pce) {
			if (pce.getPropertyName().equals("horizontalFocusMode")) {
				currHorizFocus.setText( pce.getNewValue().toString() );
			} else if (pce.getPropertyName().equals("verticalFocusMode")) {
				currVertFocus.setText( pce.getNewValue().toString() );
			}
			
		}
		
		public JLabel getCurrHorizFocus() {
			return currHorizFocus;
		}
		public JLabel getCurrVertFocus() {
			return currVertFocus;
		}
		/**
		 * Comparable interface implementation
		 * Compares this object with the specified object for order.  Returns a
         * negative integer, zero, or a positive integer as this object is less
         * than, equal to, or greater than the specified object.
		 */
		public int compareTo(Object object)
		{
			if(object instanceof DeviceRow)
			{
				return device.compareTo(((DeviceRow)object).getDevice());
			}
			throw new ClassCastException("Can't compare to this object.");
		}
		
		/**
		 * @return the calculatedA3Label
		 */
		public JLabel getCalculatedA3Label()
		{
			return calculatedA3Label;
		}

		/**
		 * @return the calculatedA3ValueLabel
		 */
		public JLabel getCalculatedA3ValueLabel()
		{
			return calculatedA3ValueLabel;
		}

		/**
		 * @return the calculatedA4Label
		 */
		public JLabel getCalculatedA4Label()
		{
			return calculatedA4Label;
		}

		/**
		 * @return the calculatedA4ValueLabel
		 */
		public JLabel getCalculatedA4ValueLabel()
		{
			return calculatedA4ValueLabel;
		}

		/**
		 * @return the calculatedLTiltLabel
		 */
		public JLabel getCalculatedLTiltLabel()
		{
			return calculatedLTiltLabel;
		}

		/**
		 * @return the calculatedLTiltValueLabel
		 */
		public JLabel getCalculatedLTiltValueLabel()
		{
			return calculatedLTiltValueLabel;
		}

		/**
		 * @return the calculatedUTiltLabel
		 */
		public JLabel getCalculatedUTiltLabel()
		{
			return calculatedUTiltLabel;
		}

		/**
		 * @return the calculatedUTiltValueLabel
		 */
		public JLabel getCalculatedUTiltValueLabel()
		{
			return calculatedUTiltValueLabel;
		}

		/**
		 * @return the calculatedValuesLabel
		 */
		public JLabel getCalculatedValuesLabel()
		{
			return calculatedValuesLabel;
		}
		
		public boolean isReadOnlyDevice()
		{
			return readOnlyDevice;
		}
		
		/**
		 * Passing true disables the editable controls, and buildGUI reads the same flag to leave
		 * them off the row.
		 */
		public void setReadOnlyDevice(boolean readOnlyDevice)
		{
			this.readOnlyDevice = readOnlyDevice;
			this.enableEditableFields(!readOnlyDevice);
		}
	}
	
	
	
	/**
	 * Draws tab rows in blue with the panel's name and device rows with their toString; selected
	 * rows take the list's selection colours. One label instance serves every cell.
	 */
	private class TabListCellRenderer extends JLabel implements ListCellRenderer
	{
		public Component getListCellRendererComponent(JList list,
				Object value,
				int index,
				boolean isSelected,
				boolean cellHasFocus)
		{
			this.setOpaque(true);
			
			if (value instanceof JPanel)
			{
				this.setForeground(isSelected ? list.getSelectionForeground() : Color.blue);
				this.setText(((JPanel)value).getName());
			}
			else
			{
				this.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
				this.setText(value.toString());
			}
			
			this.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			
			return this;
		}
	}
	
	
	
	
	/**
	 * Removes the tab that shows the given panel.
	 * 
	 * @param panel the panel whose tab is removed.
	 */
	private boolean removePanel(JPanel panel)
	{
		// Returns true when a tab was removed; each tab is expected to be a JScrollPane whose view
		// is a group panel.
		int tabCount = mainPanel.getTabCount();
		for (int i = 0; i < tabCount; i++)
		{
			JScrollPane scrollPane = (JScrollPane)mainPanel.getComponentAt(i);
			if (scrollPane.getViewport().getView() == panel)
			{
				mainPanel.remove(i);
				return true;
			}
		}
		
		return false;
	}
	
	
	
	
	
	/**
	 * Applies a device-list change. Removed devices are taken out of every tab; added devices are
	 * attached to structured nodes and shown on the All tab; then allDevices and the Add list take
	 * the new list. Added devices reach group tabs only through the customize window.
	 */
	public void deviceListUpdated(DeviceListEvent dle)
	{
		List<InstalledDevice> devicesRemoved = dle.getDevicesRemoved();
		ArrayList<InstalledDevice> devicesAdded = dle.getDevicesAdded();
		StructuredDeviceList structuredDeviceList = null;
		structuredDeviceList = StructuredDeviceList.getInstance();
		ArrayList<DeviceRowPanel> deviceRowPanels = null;
		
		Iterator<InstalledDevice> removeIterator = devicesRemoved.iterator();
		while (removeIterator.hasNext())
		{
			final InstalledDevice deviceToRemove = removeIterator.next();
			
			Iterator<JPanel> panelIterator = groupList.keySet().iterator();
			while (panelIterator.hasNext())
			{
				JPanel panel = panelIterator.next();
				String panelName = panel.getName();
				ArrayList<DeviceNode> deviceNodes = groupList.get(panel);
				Iterator<DeviceNode> deviceNodeIterator = deviceNodes.iterator();
				
				// On the All tab the node's device is cleared and matching panels are emptied but
				// kept, so a later add of the same name can refill them with reAddFromDeviceNode.
				if(panelName.compareTo("All") == 0)
				{
					while (deviceNodeIterator.hasNext())
					{
						DeviceNode deviceNode = deviceNodeIterator.next();
						// Matches by identity, so only the same InstalledDevice object counts.
						if (deviceToRemove == deviceNode.getInstalledDevice())
						{
							String deviceName = deviceToRemove.getRealNameButReturnAliasIfCounter();
							deviceNode = structuredDeviceList.getNodeByName(deviceName);
							deviceNode.setInstalledDevice(null);
							deviceRowPanels = new ArrayList<DeviceRowPanel>();
							allPanel.findAnsestorsByName(deviceName, deviceRowPanels);
							for(int i = 0; i < deviceRowPanels.size(); ++i)
							{
								DeviceRowPanel deviceRowPanel = deviceRowPanels.get(i);
								deviceRowPanel.removeAll();
							}
							deviceNodeIterator.remove();
						}
					}	
					groupList.put(allPanel, deviceNodes);
				}
				else
				{
					while (deviceNodeIterator.hasNext())
					{
						DeviceNode deviceNode = deviceNodeIterator.next();
						if (deviceToRemove == deviceNode.getInstalledDevice())
						{
							deviceNodeIterator.remove();
							// The whole tab is rebuilt after each matching node is removed.
							rebuildPanel(panel, deviceNodes);
						}
					}	
				}	
			}
		}
		customizeWindow.removeDevices(devicesRemoved);
		
		ArrayList<DeviceNode> deviceNodes = groupList.get(allPanel);
		Iterator<InstalledDevice> addIterator = devicesAdded.iterator();
		
		// call this before the below loop because some devices need to fill up
		// their children before they are added to the panels; with the whole list, since each
		// fill replaces the devices of the previous one
		structuredDeviceList.fillInInstalledDevices(dle.getNewList());
		
		
		while (addIterator.hasNext())
		{
			String deviceName = null;
			InstalledDevice installedDevice = null;
			@SuppressWarnings("unused")
			DeviceRow deviceRow = null;
			DeviceNode deviceNode = null;
			boolean readOnlyDevice = false;
			
			installedDevice = addIterator.next();
			deviceName = installedDevice.getRealNameButReturnAliasIfCounter();
			
			deviceNode = structuredDeviceList.getNodeByName(deviceName);
			
			// Read before the single-device fill below, so a node created by that fill counts as
			// having no device and receives this one.
			InstalledDevice nodesDevice = deviceNode != null ? deviceNode.getInstalledDevice() : null;
			if(deviceNode == null)
			{
				ArrayList<InstalledDevice> addDevice = new ArrayList<InstalledDevice>();
				addDevice.add(installedDevice);
				structuredDeviceList.fillInInstalledDevices(addDevice);
				deviceNode = structuredDeviceList.getNodeByName(deviceName);
			}
			
			if(nodesDevice == null)
			{
				deviceNode.setInstalledDevice(installedDevice);
			}
			else if(installedDevice instanceof InstalledEnvDevice)
			{
				// replace the node's environment device when it is a different instance
				if (nodesDevice == null || !(nodesDevice.equals(installedDevice)))
				{
					deviceNode.setInstalledDevice(installedDevice);
				}
			}
			
			deviceRowPanels = new ArrayList<DeviceRowPanel>();
			allPanel.findAnsestorsByName(deviceName, deviceRowPanels);
			ArrayList<DeviceNode> deviceNodeList = new ArrayList<DeviceNode>();
			deviceNodeList.add(deviceNode);
			readOnlyDevice = deviceNode.isReadOnlyDevice();
			
			// With no panel of this name under the All tab yet, the node is recorded and its
			// subtree built at the bottom. Otherwise each existing panel is refilled, and the node
			// is recorded once per panel found.
			if(deviceRowPanels.size() < 1)
			{
				deviceNodes.add(deviceNode);
				buildStructuredDeviceListPanel(deviceNodeList, allPanel);
			}
			else
			{
				for(int i = 0; i < deviceRowPanels.size(); ++i)
				{
				
					deviceRowPanels.get(i).reAddFromDeviceNode(deviceNode);
					deviceNodes.add(deviceNode);
				}
				
			}
		
		}
		
		// Sorts the All tab's node list by DeviceNode's own ordering; the panels are not
		// reordered.
		Collections.sort(deviceNodes);
		groupList.put(allPanel, deviceNodes);
		
		setDevices(dle.getNewList());
		// Refreshes the Add list from the new allDevices on the event thread.
		customizeWindow.updateAllModel();
	}
	
	/**
	 * Clears a group tab's controls and rows and rebuilds the rows from the given nodes; the All
	 * tab is never rebuilt here. removeControlPanel hides the root panel, so it is made visible
	 * again afterwards.
	 */
	public void rebuildPanel(JPanel panel, ArrayList<DeviceNode> deviceNodes)
	{
		logger.debug("panel: " + panel.getName());
		InstalledDevice device;
		DeviceRow deviceRow;
		DeviceNode deviceNode;
		String deviceName;
		StructuredDeviceList structuredDeviceList = null;
		ArrayList<DeviceNode> structuredDeviceNodeList = null;
		
		structuredDeviceList = StructuredDeviceList.getInstance();
		structuredDeviceNodeList = new ArrayList<DeviceNode>();
		
		if(panel.getName().compareTo("All") != 0)
		{
			
			((DeviceRowPanel)panel).removeControlPanel();
			((DeviceRowPanel)panel).removeChildren();
			
			buildStructuredDeviceListPanel(deviceNodes, (DeviceRowPanel) panel);
			panel.setVisible(true);
	
			
			groupList.put(panel, deviceNodes);
		}
	}
	
	/**
	 * Applies the inherited locked flag on the event thread.
	 */
	@Override
	protected void updateLockState()
	{
		SwingUtilities.invokeLater(new LockToggleRunnable(locked));
	}
	
	
	
	/**
	 * Walks every tab's panel tree and enables or disables each device row's action controls: go,
	 * minus and plus buttons, the fix check box and the two focus-mode buttons. Text fields and
	 * the temperature and magnet go buttons keep their state.
	 */
	private class LockToggleRunnable implements Runnable
	{
		private boolean locked;
		
		public LockToggleRunnable(boolean locked)
		{
			this.locked = locked;
		}
    	
    	/**
    	 * Recurses through all JPanel descendants, not only DeviceRowPanels, since rows sit inside
    	 * plain controlPanel and childPanel containers.
    	 */
    	protected void toggle(JPanel panel)
    	{
    		boolean returnValue = false;
    		
    		if(panel instanceof DeviceRowPanel)
    		{
    			DeviceRow deviceRow = ((DeviceRowPanel) panel)
                                     .getTheDeviceRow();
                if (deviceRow != null)
    			{
    				deviceRow.getGoBtn().setEnabled(!locked);
    				deviceRow.getMinusBtn().setEnabled(!locked);
    				deviceRow.getPlusBtn().setEnabled(!locked);
    				deviceRow.getFixCB().setEnabled(!locked);
    				deviceRow.getSetHorizModeBtn().setEnabled(!locked);
    				deviceRow.getSetVertModeBtn().setEnabled(!locked);
    			}
    		}
    		
    		
    		Component[] components = panel.getComponents();
    		synchronized (components)
			{
				
    			if (components != null)
    			{
    				for (Component component : components)
    				{
    					if (component instanceof JPanel)
    					{
            					toggle((JPanel)component);
            				
    					}
    				}
    			}
			}
    	}
    	
    	public void run()
    	{	    		
    		// Holds the groupList monitor while iterating its keys.
    		synchronized (groupList)
    		{
    			Set<JPanel> panels = groupList.keySet();
    			
    			for (JPanel aPanel : panels)
    			{
    				if(aPanel instanceof DeviceRowPanel)
    				{
    					DeviceRowPanel deviceRowPanel = (DeviceRowPanel)aPanel;
    					toggle(deviceRowPanel);
    				}
    				
    			}
    		}
    	}
	}

	/**
	 * Copies the response values now and applies them on the event thread.
	 */
	public void actionPerformed(UBCalcDestinationResponseEvent evt)
	{
		SetHKLFromUBCalcDestinationResponseEvent setHKLFromUBCalcDestinationResponseEvent = new SetHKLFromUBCalcDestinationResponseEvent(evt);
		SwingUtilities.invokeLater(setHKLFromUBCalcDestinationResponseEvent);
	}
	
	/**
	 * Carries the calculated A3, A4 and tilt values as strings and writes them into an HKL row's
	 * value labels.
	 */
	public class SetHKLFromUBCalcDestinationResponseEvent implements Runnable
	{
		protected String a3;
		protected String a4;
		protected String lTilt;
		protected String uTilt;
		
		public SetHKLFromUBCalcDestinationResponseEvent(UBCalcDestinationResponseEvent evt)
		{
			this.a3 = String.valueOf(evt.getA3());
			this.a4 = String.valueOf(evt.getA4());
			this.lTilt = String.valueOf(evt.getLTilt());
			this.uTilt = String.valueOf(evt.getUTilt());
		}
		
		/**
		 * Depth-first search for a row whose device is named HKL, ignoring case; the first one
		 * found gets all four values and returns true, which stops the search.
		 */
		protected boolean findAndSetHKL(JPanel panel)
		{
			boolean returnValue = false;
			Component[] components = null;
			
			if(panel instanceof DeviceMovePanel.DeviceRowPanel)
    		{
				DeviceRowPanel deviceRowPanel = (DeviceRowPanel)panel;
				DeviceRow deviceRow = deviceRowPanel.getTheDeviceRow();
				
				if(deviceRow  != null)
				{
					InstalledDevice installedDevice = deviceRow.getDevice();
					String deviceName = installedDevice.getName();
					if(deviceName.equalsIgnoreCase("HKL"))
					{
						deviceRow.getCalculatedA3ValueLabel().setText(this.a3);
						deviceRow.getCalculatedA4ValueLabel().setText(this.a4);
						deviceRow.getCalculatedLTiltValueLabel().setText(this.lTilt);
						deviceRow.getCalculatedUTiltValueLabel().setText(this.uTilt);
						return true;
					}
				}
    		}
			
			components = panel.getComponents();
			synchronized(components)
			{
				if(components != null)
				{
					for (Component component : components)
					{
						if (component instanceof JPanel)
						{
							returnValue = findAndSetHKL((JPanel)component);
							if(returnValue == true)
							{
								break;
							}
						}
					}
				}
			}
			
			return returnValue;	
		}
		
		/**
		 * Updates the first HKL row found in each tab, so an HKL row in both the All tab and a
		 * group tab shows the same values.
		 */
		public void run()
		{
			synchronized (groupList)
    		{
        			Set<JPanel> panels = groupList.keySet();
        			
        			for (JPanel aPanel : panels)
        			{
        				if(aPanel instanceof DeviceRowPanel)
        				{
        					DeviceRowPanel deviceRowPanel = (DeviceRowPanel)aPanel;
        					findAndSetHKL(deviceRowPanel);
        				}
        			}
    		}
		}
	}
	
	/**
	 * Writes the group-tab layout from getDisplayedDeviceNames through FileManager, wrapping an
	 * IOException in an IcePanelException.
	 */
	@Override
	public void saveSettings() throws IcePanelException
	{
		FileManager fileManager = FileManager.getInstance();
		try
		{
			fileManager.saveMoveDevices(getDisplayedDeviceNames());
		}
		catch (IOException e)
		{
			throw new IcePanelException(e);
		}
	}
}
