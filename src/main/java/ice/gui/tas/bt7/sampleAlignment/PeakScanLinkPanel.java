package ice.gui.tas.bt7.sampleAlignment;

import ice.IcePanelManager;
import ice.event.LoadIcePanelEvent;
import ice.gui.core.IceWindow;
import ice.gui.panel.tas.PeakScanPanel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;

/**
 * This panel offers links to the Peak Scan panel.
 */

public class PeakScanLinkPanel extends JPanel implements MouseListener {

    /**
     * The string used to identify the peak scan window.
     */
    protected static final String PEAK_SCAN_WINDOW_NAME = "Peak Scan";

    /**
     * The link label for an a3 peak scan.
     */
    protected JLabel a3PeakScanLink;

    /**
     * The link label for a q peak scan.
     */
    protected JLabel qPeakScanLink;

    /**
     * The link label for an upper tilt peak scan.
     */
    protected JLabel uTiltPeakScanLink;

    /**
     * The link label for a lower tilt peak scan.
     */
    protected JLabel lTiltPeakScanLink;

    /**
     * Maps the four peak scan JLabels to the corresponding
     * devices within the peak scan panel.
     */
    protected HashMap<JLabel, String> linkToDeviceNameMap;

    /**
     * The name of the a3 device.
     */
    protected static final String A3_DEVICE_NAME = "A3";

    /**
     * The name of the q device.
     */
    protected static final String Q_DEVICE_NAME = "A3-A4";

    /**
     * The name of the upper tilt device.
     */
    protected static final String UPPER_TILT_DEVICE_NAME = "SmplUTilt";


    /**
     * The name of the lower tilt device.
     */
    protected static final String LOWER_TILT_DEVICE_NAME = "SmplLTilt";


    /**
     * init() must run first, because buildGUI() adds the link labels and those are created in
     * init().
     */
    public PeakScanLinkPanel () {
        init();
        buildGUI();
    }

    /**
     * Instantiates the link labels and the label to device name map.
     */
    protected void init () {

        // Keys are the label instances themselves; JLabel does not override equals/hashCode. A
        // click is resolved to its device by object identity.
        linkToDeviceNameMap = new HashMap<JLabel, String>();
        a3PeakScanLink = new JLabel(new Character('\u04E8') + "(A3)");
        linkToDeviceNameMap.put(a3PeakScanLink, A3_DEVICE_NAME);
        qPeakScanLink  = new JLabel(new Character('\u04E8') + "/2" + new Character('\u04E8') + "(A3/A4)"); 
        linkToDeviceNameMap.put(qPeakScanLink, Q_DEVICE_NAME);
        uTiltPeakScanLink = new JLabel("Upper Tilt");
        linkToDeviceNameMap.put(uTiltPeakScanLink, UPPER_TILT_DEVICE_NAME);
        lTiltPeakScanLink = new JLabel("Lower Tilt");
        linkToDeviceNameMap.put(lTiltPeakScanLink, LOWER_TILT_DEVICE_NAME);
        a3PeakScanLink.setForeground(Color.BLUE);
        qPeakScanLink.setForeground(Color.BLUE);
        uTiltPeakScanLink.setForeground(Color.BLUE);
        lTiltPeakScanLink.setForeground(Color.BLUE);
        a3PeakScanLink.setCursor(new Cursor(Cursor.HAND_CURSOR));
        qPeakScanLink.setCursor(new Cursor(Cursor.HAND_CURSOR));
        uTiltPeakScanLink.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lTiltPeakScanLink.setCursor(new Cursor(Cursor.HAND_CURSOR));
        a3PeakScanLink.addMouseListener(this);
        qPeakScanLink.addMouseListener(this);
        uTiltPeakScanLink.addMouseListener(this);
        lTiltPeakScanLink.addMouseListener(this);
    }

    /**
     * Lays out the links with their prefix and suffix labels.
     */
    protected void buildGUI () {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        JLabel aLinkPrefix = new JLabel("a) Run a ");
        JLabel bLinkPrefix = new JLabel("b) Run a ");
        JLabel cLinkPrefix = new JLabel("c) Run a ");
        JLabel dLinkPrefix = new JLabel("d) Run a ");
        JLabel aLinkSuffix = new JLabel(" peak scan.");
        JLabel bLinkSuffix = new JLabel(" peak scan.");
        JLabel cLinkSuffix = new JLabel(" peak scan.");
        JLabel dLinkSuffix = new JLabel(" peak scan.");
        JLabel aBullit  = new JLabel();
        JLabel bBullit  = new JLabel();
        JPanel aPanel = new JPanel();
        JPanel bPanel = new JPanel();
        JPanel cPanel = new JPanel();
        JPanel dPanel = new JPanel();

        aPanel.setLayout(new BoxLayout(aPanel, BoxLayout.X_AXIS));
        bPanel.setLayout(new BoxLayout(bPanel, BoxLayout.X_AXIS));
        cPanel.setLayout(new BoxLayout(cPanel, BoxLayout.X_AXIS));
        dPanel.setLayout(new BoxLayout(dPanel, BoxLayout.X_AXIS));

        aPanel.add(aLinkPrefix);
        aPanel.add(a3PeakScanLink);
        aPanel.add(aLinkSuffix);
        bPanel.add(bLinkPrefix);
        bPanel.add(qPeakScanLink);
        bPanel.add(bLinkSuffix);
        cPanel.add(cLinkPrefix);
        cPanel.add(lTiltPeakScanLink);
        cPanel.add(cLinkSuffix);
        dPanel.add(dLinkPrefix);
        dPanel.add(uTiltPeakScanLink);
        dPanel.add(dLinkSuffix);

        // Items go in a 2x2 grid: a and b in row 0, c and d in row 1. Row c holds the lower-tilt
        // link and row d the upper-tilt link.
        gridBagConstraints.anchor  = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill    = GridBagConstraints.NONE;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.gridx   = 0;
        gridBagConstraints.gridy   = 0;
        gridBagConstraints.ipadx   = 10;
        gridBagConstraints.ipady   = 5;

        setLayout(new GridBagLayout());

        add(aPanel, gridBagConstraints);
        gridBagConstraints.gridx++;
        add(bPanel, gridBagConstraints);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy++;
        add(cPanel, gridBagConstraints);
        gridBagConstraints.gridx++;
        add(dPanel, gridBagConstraints);
    }

    /**
     * Needed for MouseListener. Opens the peak scan panel and selects the
     * device of the clicked link.
     *
     * @param me this MouseEvent lets us know which JLabel within this object was clicked on.
     */
    @Override
    public void mouseClicked (MouseEvent me) {
        // Only JLabel sources are handled. A label missing from the map still opens the panel, but
        // with an empty device name.
        Object source = me.getSource();
        String deviceName = "";
        if ( source instanceof JLabel ) {
            if (linkToDeviceNameMap.containsKey((JLabel)source)) {
                deviceName = linkToDeviceNameMap.get((JLabel)source);
            }

            // This only works while the panel is shown inside an IceWindow's root pane, because
            // the cast below depends on it.
            JRootPane rootPane =  getRootPane();

            IceWindow iceWindow = (IceWindow)rootPane.getParent();

            IcePanelManager icePanelManager = IcePanelManager.getReference();
            LoadIcePanelEvent loadIcePanelEvent = new LoadIcePanelEvent(iceWindow, PEAK_SCAN_WINDOW_NAME);
            // The panel is requested first so that the lookup by the same name below can find it.
            // The result is cast to PeakScanPanel.
            icePanelManager.instantiateIcePanel(loadIcePanelEvent);
            PeakScanPanel peakScanPanel = (PeakScanPanel) icePanelManager.findOpenPanelByName(PEAK_SCAN_WINDOW_NAME);
            peakScanPanel.selectDevice(deviceName);
        }
    }

    /**
     * Needed for MouseListener
     */
    @Override
    public void mouseEntered (MouseEvent me) { }


    /**
     * Needed for MouseListener
     */
    @Override
    public void mouseExited (MouseEvent me) { }


    /**
     * Needed for MouseListener
     */
    @Override
    public void mousePressed (MouseEvent me) { }

    /**
     * Needed for MouseListener
     */
    @Override
    public void mouseReleased (MouseEvent me) { }

}
