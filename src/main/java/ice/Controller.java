/*
 * Keeps one shared, process-wide copy of the instrument server's state and updates it from events
 * that the CommunicationManager delivers: experiment, sample, command queue, scan lists, a file
 * tree under EXPT, USER and COMM folders, installed devices and the UB matrix peak sets. The
 * constructor builds the empty model, registers the controller and the Instrument as listeners for
 * each kind of server message, and creates the send queue and data manager. receiveConnectionEvent
 * then starts the receiving and sending threads and asks the server for its full status. Each
 * handler copies event fields into the model objects in place and notifies its own listener list.
 * The first event of each kind sets a per-component flag and calls checkForInitialized, which
 * sends an InitializationEvent to the registered listeners once every component is ready.
 */
package ice;

import ice.communication.CommunicationManager;
import ice.communication.SendQueueManager;
import ice.data.DataManager;
import ice.data.Experiment;
import ice.data.IceFile;
import ice.data.IceFileType;
import ice.data.InstalledDevice;
import ice.data.InstalledMagnetDevice;
import ice.data.InstalledMiscDevice;
import ice.data.InstalledPressureDevice;
import ice.data.InstalledTempDevice;
import ice.data.Queue;
import ice.data.Sample;
import ice.data.ScanList;
import ice.data.tas.bt7.Instrument;
import ice.data.tas.bt7.PeakSet;
import ice.data.tas.bt7.UBMatrix;
import ice.event.DeviceEvent;
import ice.event.DeviceListEvent;
import ice.event.DeviceListListener;
import ice.event.ExperimentChangeListener;
import ice.event.FatalErrorEvent;
import ice.event.FatalErrorListener;
import ice.event.InitializationEvent;
import ice.event.InitializationEventListener;
import ice.event.SaveScanEvent;
import ice.event.SaveScanListener;
import ice.event.StartUpEvent;
import ice.event.StartUpListener;
import ice.event.communication.ConnectionEvent;
import ice.event.communication.ConnectionListener;
import ice.event.communication.DeviceChangeEvent;
import ice.event.communication.DeviceChangeListener;
import ice.event.communication.DeviceRemoveEvent;
import ice.event.communication.ExperimentChangeEvent;
import ice.event.communication.FileChangeEvent;
import ice.event.communication.FileChangeListener;
import ice.event.communication.IceFileContentsChangeEvent;
import ice.event.communication.IceFileContentsChangeListener;
import ice.event.communication.InstrumentChangeEvent;
import ice.event.communication.InstrumentChangeListener;
import ice.event.communication.PeakListData;
import ice.event.communication.PeakSetData;
import ice.event.communication.QueueChangeEvent;
import ice.event.communication.QueueChangeListener;
import ice.event.communication.SampleChangeEvent;
import ice.event.communication.SampleChangeListener;
import ice.event.communication.ScanListChangeEvent;
import ice.event.communication.ScanListChangeListener;
import ice.event.communication.StatusChangeEvent;
import ice.event.communication.StatusChangeListener;
import ice.event.communication.UBMatrixChangeEvent;
import ice.event.communication.UBMatrixChangeListener;
import ice.event.request.ChangeInstrReqListener;
import ice.event.request.IceWindowRequest;
import ice.util.FileManager;
import ice.util.ICEListenerList.ICEListenerList;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/** controller.java
 * This class implements a central singleton controller.  It receives the
 * events coming from the server and keeps the shared data model (experiment,
 * sample, queue, scan list, files, devices and UB matrix) up to date,
 * notifying the registered listeners of changes.
 */
public class Controller implements ConnectionListener, ActionListener,
                                   FatalErrorListener, StatusChangeListener,
                                   SaveScanListener, ExperimentChangeListener,
                                   QueueChangeListener, ScanListChangeListener,
                                   FileChangeListener, SampleChangeListener,
                                   InstrumentChangeListener, DeviceChangeListener,
                                   IceFileContentsChangeListener,
                                   UBMatrixChangeListener, ChangeInstrReqListener {
    private static Logger logger = Logger.getLogger("ControllerLogger");
    /**
     * Created once and then only updated through its setters, so a reference returned by
     * getExperiment keeps showing the latest server values.
     */
    private Experiment experiment;
    /**
     * Each listener gets a ChangeEvent whose source is the experiment object, sent after every
     * experiment update.
     */
    private ArrayList<ChangeListener> expChangeListeners;
    /**
     * Like experiment, this Sample is never replaced, only refilled field by field from each
     * sample event.
     */
    private Sample sample;
    private ArrayList<ChangeListener> sampleChangeListeners;
    /**
     * Told by checkForInitialized each time it runs with every component ready.
     */
    private ArrayList<InitializationEventListener> initializationEventListeners = new
            ArrayList<InitializationEventListener>();
    /**
     * When this list is empty, fatalError ends the process instead of passing the error on.
     */
    private ArrayList<FatalErrorListener> fatalErrorListeners = new ArrayList<FatalErrorListener>();
    /**
     * Built with the instrument and refreshed in place by each queue event.
     */
    private Queue serverQueue;
    /**
     * Replaced wholesale, updated or trimmed by scan-list events, depending on which part of the
     * event is present.
     */
    private ScanList serverScanList;
    /**
     * Holds the peak sets and reference plane that the UB matrix handler adds, changes and
     * removes.
     */
    protected UBMatrix ubMatrix;
    /**
     * The Instrument singleton; it is also registered directly with the CommunicationManager for
     * status and instrument-change messages.
     */
    private Instrument instrument;
    /**
     * This list contains installed devices.
     */
    private ArrayList<InstalledDevice> deviceList;
    /**
     * List of objects that want to be notified if the list of installed devices changes.
     */
    private ArrayList<DeviceListListener> deviceListListeners;
    private FileManager fileInterface;
    /**
     * Root of the file tree, starting with EXPT, USER and COMM children; a file-change event for
     * an unknown top-level name adds another folder here.
     */
    private IceFile rootFile;
    private IceFile userFolder;
    private CommunicationManager commMgr;
    private SendQueueManager sendManager;
    private DataManager dataManager;
    private IceFile expFolder;
    private IceFile commonFolder = null;

    /**
     * One flag per part of the startup state; each is set at most once, by the first event of its
     * kind, and each first setting calls checkForInitialized.
     */
    private boolean experimentInitialized = false;
    private boolean queueInitialized = false;
    private boolean scanListInitialized = false;
    /**
     * Starts true, so the USER folder never holds up initialization and the file-change branch
     * that would set this flag does not run.
     */
    private boolean userFolderInitialized = true;
    /**
     * Starts true like userFolderInitialized, so only EXPT among the folders is awaited before
     * initialization is reported.
     */
    private boolean commonFolderInitialized = true;
    private boolean experimentFolderInitialized = false;
    private boolean sampleInitialized = false;
    private boolean devicesInitialized = false;
    /**
     * Set by the first UB matrix event of any type, whether or not it carried peak data.
     */
    protected boolean ubMatrixInitiliazed = false;
    /**
     * Only gates the call to checkForInitialized from the status and instrument handlers; the
     * readiness test itself reads instrument.isInitialized() directly.
     */
    private boolean instrumentInitialized = false;
    /**
     * Filled lazily by getReference.
     */
    private static Controller reference = null;
    /**
     * Thread names used when receiveConnectionEvent starts the receiving and sending threads.
     */
    public static String comManagerString = "IceCommunicationManagerThread";
    public static String sendManagerString = "IceQueueSendManagerThread";
    /**
     * Start-up listeners are kept in an ICEListenerList, unlike the plain ArrayLists used for the
     * other listener kinds.
     */
    private ICEListenerList<StartUpListener, StartUpEvent> startUpListeners;

    /**
     * Returns handle to Controller class object.
     *
     * This method creates the Controller if one does not already exist and
     * returns it to the caller.
     *
     * @return Controller the handle to this class object.
     */
    public static Controller getReference() {
        // The first call builds the whole model and wires every server listener through the
        // private constructor, so later calls just return that object.
        if (reference == null) {
            reference = new Controller();
        }
        return reference;
    }

    /**
     * All general items are constructed here before objects can use by way
     * of a event handlers
     */
    private Controller() {
        // The user name comes from the JVM system property and the display from the environment;
        // both are handed to the CommunicationManager.
        String username = null;
        String display = null;
        username = System.getProperty("user.name");
        display = System.getenv("DISPLAY");
        // An unset or blank DISPLAY is replaced by a fixed default, so the CommunicationManager
        // never gets an empty display string.
        if (display == null || display.trim().length() == 0) {
            display = ":99";
        }
        // The instrument must exist before the Queue, which is built with it on the next lines.
        this.instrument = Instrument.getInstance();
        this.experiment = new Experiment();
        this.serverQueue = new Queue(instrument);
        this.serverScanList = new ScanList();
        this.expChangeListeners = new ArrayList<ChangeListener>();
        this.sample = new Sample();
        this.sampleChangeListeners = new ArrayList<ChangeListener>();
        this.deviceList = new ArrayList<InstalledDevice>();
        this.deviceListListeners = new ArrayList<DeviceListListener>();
        // default file hierarchy construction
        this.rootFile = new IceFile("/", IceFileType.directory);
        // The three top-level folders are built with the three-argument constructor, while the
        // root uses the two-argument one.
        this.expFolder = new IceFile("EXPT", IceFileType.directory, true);
        this.commonFolder = new IceFile("COMM", IceFileType.directory, true);
        // The children are added in the order EXPT, USER, COMM; handlers find them by name or
        // through these fields, never by position.
        this.rootFile.add(this.expFolder);
        this.userFolder = new IceFile("USER", IceFileType.directory, true);
        this.rootFile.add(this.userFolder);
        this.rootFile.add(this.commonFolder);
        // other internal objects
        this.ubMatrix = new UBMatrix();
        // Fetched from the FileManager singleton rather than created here.
        this.fileInterface = FileManager.getInstance();
        // construct a new CommunicationManager here
        this.commMgr = new CommunicationManager(username, display);
        // adding and removing StartUp Listeners
        this.startUpListeners = new ICEListenerList<StartUpListener, StartUpEvent>();
        // register this controller and the instrument with the communication manager
        try {
            // All registrations sit in one try block, so an exception from any of them skips the
            // remaining ones, including the creation of sendManager and dataManager.
            this.commMgr.addConnectionListener(this);
            // The Instrument is registered separately from this controller for status and
            // instrument-change messages, so it keeps its own state from those messages.
            this.commMgr.addStatusListener(this.instrument);
            this.commMgr.addStatusListener(this);
            this.commMgr.addFileChangeListener(this);
            this.commMgr.addExperimentListener(this);
            this.commMgr.addSampleListener(this);
            this.commMgr.addScanListChangeListener(this);
            this.commMgr.addQueueChangeListener(this);
            this.commMgr.addDeviceChangeListener(this);
            this.commMgr.addInstrumentChangeListener(this.instrument);
            this.commMgr.addInstrumentChangeListener(this);
            this.commMgr.addIceFileContentsChangeListener(this);
            this.commMgr.addUBMatrixChangeListener(this);
            // The send queue is built on top of commMgr; its thread is started only when the first
            // connection succeeds.
            this.sendManager = SendQueueManager.createInstance(this.commMgr);

            this.dataManager = new DataManager();
            // Data messages go straight to the DataManager; this controller does not handle them
            // itself.
            this.commMgr.addDataMessageListener(this.dataManager);

        } catch (Exception e) {
            // The failure is only logged, and construction still finishes with whatever was
            // registered before the exception.
            logger.error("Could not add Listener " + e);
        }
    }

    @Override
    protected void finalize() {
    }

    /**
     * Passes a fatal error on to the registered fatal error listeners, or
     * exits the application if there are none.
     *
     * @param fee
     */
    @Override
    public void fatalError(FatalErrorEvent fee) {
        // Every registered listener receives the same event in list order; with none registered
        // the process exits with status 1.
        if (!this.fatalErrorListeners.isEmpty()) {
            for (FatalErrorListener fel : fatalErrorListeners) {
                fel.fatalError(fee);
            }
        } else {
            System.exit(1);
        }
    }

    public Instrument getInstrument() {
        return this.instrument;
    }

    public SendQueueManager getSendManager() {
        return this.sendManager;
    }

    public Queue getServerQueue() {
        return this.serverQueue;
    }

    public CommunicationManager getCommMgr() {
        return this.commMgr;
    }

    /**
     * Returns the live list, so a listener added through it is called by notifyExpListeners like
     * one added through addExpChangeListener.
     */
    public ArrayList<ChangeListener> getExpChangeListeners() {
        return this.expChangeListeners;
    }

    public ScanList getServerScanList() {
        return this.serverScanList;
    }

    public IceFile getRootFile() {
        return this.rootFile;
    }

    public IceFile getExpFolder() {
        return this.expFolder;
    }

    public IceFile getCommonFolder() {
        return this.commonFolder;
    }

    public Sample getSample() {
        return this.sample;
    }

    public UBMatrix getUbMatrix() {
        return this.ubMatrix;
    }
    public Experiment getExperiment() {
        return experiment;
    }

    /**
     * Protected, so only this package and subclasses can reach the DataManager.
     */
    protected DataManager getDataManager() {
        return this.dataManager;
    }

    public boolean isInstrumentInitialized() {
        // Reads the instrument's own state each time rather than the instrumentInitialized latch,
        // so it can turn true before the controller's handlers have noticed.
        if (this.instrument.isInitialized()) {
            return true;
        } else {
            return false;
        }
    }

    public void addSampleChangeListener(ChangeListener scl) {
        // No duplicate check: a listener added twice is called twice per sample update.
        sampleChangeListeners.add(scl);
    }

    protected void addExpChangeListener(ChangeListener ecl) {
        // Same list that getExpChangeListeners returns; duplicates are kept and notified twice.
        expChangeListeners.add(ecl);
    }

    public void addDeviceListListener(DeviceListListener dl) {
        // Listeners receive DeviceListEvents only when deviceChanged adds or deviceRemoved removes
        // devices, not on value updates.
        deviceListListeners.add(dl);
    }

    protected void addInitializationEventListener(InitializationEventListener initEventListener) {
        // Added listeners are called by notifyInitializationEventListeners in the order they were
        // added.
        initializationEventListeners.add(initEventListener);
    }

    protected void notifyInitializationEventListeners(InitializationEvent initEvent) {
        // Runs on the caller's thread, which for server events is whichever thread delivered the
        // event that completed initialization.
        for (InitializationEventListener initListener : initializationEventListeners)
            initListener.handleInitializationEvent(initEvent);
    }

    /**
     * This function handles the connection event from the server. In the
     * event of a reconnect, a status -ALL is requested, and the connection
     * is restored. In the event of a reconnect failure a retry is called.
     */
    @Override
    public synchronized void receiveConnectionEvent(ConnectionEvent ce) {
        // Synchronized on the controller, the same monitor as deviceChanged, so a connection
        // change and a device update never run at once.
        ConnectionEvent.ConnectionState state = ce.getConnectionState();
        logger.debug("connection result: " + state);
        if (state == ConnectionEvent.ConnectionState.RECONNECTION_SUCCESS) {
            // After a reconnect only the receiving thread is started again; the send manager
            // thread is started only in the initial-connection branch below.
            new Thread(this.commMgr, comManagerString).start();
            this.sendManager.addMessage("status -all");
        } else if (state == ConnectionEvent.ConnectionState.RECONNECTION_FAILURE) {
            // A failed reconnect asks the CommunicationManager to reconnect again; no retry count
            // is kept here.
            this.commMgr.reconnect();
        } else if (state == ConnectionEvent.ConnectionState.INITIAL_CONNECTION_SUCCESS) {
            logger.debug("Connection to server successful.");
            // The full status request is queued before either thread starts, so it is already
            // waiting when the send thread begins.
            this.sendManager.addMessage("status -all", false);
            new Thread(this.commMgr, comManagerString).start();
            new Thread(this.sendManager, sendManagerString).start();
        } else if (state == ConnectionEvent.ConnectionState.INITIAL_CONNECTION_FAILURE) {
            // An initial failure is only logged; unlike a failed reconnect, nothing retries it
            // here.
            logger.debug("Connection to server failed: " + ce.getMessage());
        }
    }

    /**
     * This is the command line event.  The input is sent directly to the
     * server for processing.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        // Only a component named consoleInputText (any case) is handled, and it is then treated as
        // a JTextField; events from other sources are ignored.
        String name = ((JComponent) ae.getSource()).getName();
        if (name.equalsIgnoreCase("consoleInputText")) {
            String cmd = ((JTextField) ae.getSource()).getText();
            try {
                // The console text goes to the server unchanged through commMgr directly, skipping
                // the send queue.
                this.commMgr.sendMessage(cmd);
            } catch (IOException ioe) {
                // The IOException is logged and the typed command is dropped.
                logger.error("need to catch this better:", ioe);
            }
        }
    }

    /**
     * Brings one folder of the file tree in line with the server's listing: the magic word names
     * the top-level folder, the backslash-separated absolute path leads down from it, and the file
     * list is the complete content of that folder. Names are compared exactly, so a case change
     * counts as one removal plus one addition.
     */
    @Override
    public void actionPerformed(FileChangeEvent fe) {
        int dirIndex, fileIndex;
        IceFile file = null;
        IceFile child = null;
        StringTokenizer st;
        String rootName = fe.getMagicWord();
        String absolutePath = fe.getAbsolutePath();
        String directory = null;
        // Returns -1 when the root has no child with this name, which selects the branch that
        // creates a new top-level folder.
        dirIndex = this.rootFile.getIndexOfChild(rootName);
        ArrayList<String> files = fe.getFiles();

        // Lists of files to add or remove from lister
        ArrayList<String> filesToAdd = new ArrayList<String>();
        ArrayList<IceFile> filesToRemove = new ArrayList<IceFile>();

        if (dirIndex == -1) {
            // Then we need to create a new directory
            logger.debug("creating new directory");
            // A new top-level folder gets every listed name; the absolute path is not used in this
            // branch.
            file = new IceFile(rootName, IceFileType.directory);
            this.rootFile.add(file);
            for (String f : files) {
                filesToAdd.add(f);
            }
        } else {
            // Otherwise need to check if files have changed
            int subDirIndex;
            logger.debug("updating pre-existing directory");
            file = this.rootFile.getChildAt(dirIndex);
            // An empty path gives no tokens, so the update applies to the top-level folder itself;
            // "scans\old" descends two levels.
            st = new StringTokenizer(absolutePath, "\\");
            while (st.hasMoreTokens()) {
                directory = st.nextToken();
                subDirIndex = file.getIndexOfChild(directory);
                if (subDirIndex != -1) {
                    file = file.getChildAt(subDirIndex);
                } else {
                    // A missing path segment ends the handler with the tree unchanged and no
                    // initialization flag set.
                    logger.error("Unable to find directory \"" +
                            rootName + ":" + absolutePath +
                            ".  Aborting.  THIS SHOULDN'T HAPPEN!");
                    return;
                }
            }

            // Only names not already present are queued for adding, so existing IceFile objects
            // and their loaded contents survive the update.
            Iterator<String> stringIterator = files.iterator();
            while (stringIterator.hasNext()) {
                String fileName = stringIterator.next();
                fileIndex = file.getIndexOfChild(fileName);
                if (fileIndex == -1) {
                    logger.debug("adding: " + fileName);
                    filesToAdd.add(fileName);
                } // Otherwise, the file exists and we'll leave it alone
            }

            // Now loop through the list and remove files that shouldn't be there
            Iterator<IceFile> fileIterator = file.getChildren().iterator();
            // Children absent from the server listing are gathered here and removed after the
            // scan, so the loop never changes the collection it is walking. For example, a folder
            // holding x.py and y.xml that receives the list y.xml, z.py gains z.py, loses x.py and
            // keeps y.xml.
            while (fileIterator.hasNext()) {
                IceFile f = fileIterator.next();
                fileIndex = files.indexOf(f.getName());
                if (fileIndex == -1) {
                    filesToRemove.add(f);
                    logger.debug("need to remove " + f.getName());
                }
            }
        }

        // Add or remove files to the file lister.
        Iterator<String> addIterator = filesToAdd.iterator();
        while (addIterator.hasNext()) {
            String fileName = addIterator.next();
            // The type is chosen by the first matching suffix, case ignored: scan-list extension,
            // .SEQ.TXT, .PY, a dot plus the instrument name, XML extension; a name with no dot
            // becomes a directory, anything else stays other.
            IceFileType fileType = IceFileType.other;

            if (fileName.toUpperCase().endsWith(IceFileType.scanList.getExtension().toUpperCase())) {
                fileType = IceFileType.scanList;
            } else if (fileName.toUpperCase().endsWith(".SEQ.TXT")) {
                fileType = IceFileType.sequence;
            } else if (fileName.toUpperCase().endsWith(".PY")) {
                fileType = IceFileType.pythonScript;
            } else if (fileName.toUpperCase().endsWith("." + this.instrument.getName())) {
                fileType = IceFileType.data;
            } else if (fileName.toUpperCase().endsWith(IceFileType.xml.getExtension().toUpperCase())) {
                fileType = IceFileType.xml;
            } else if (fileName.contains(".") == false) {
                fileType = IceFileType.directory;
            }

            child = new IceFile(fileName, fileType);
            // A name classified as a directory here starts with no children of its own.
            file.add(child);
        }

        Iterator<IceFile> removeIterator = filesToRemove.iterator();
        while (removeIterator.hasNext()) {
            IceFile fileToRemove = removeIterator.next();
            boolean result = file.remove(fileToRemove);
            logger.debug("result: " + result);
        }
        // The initialized mark goes on the folder that was actually updated, which is the deepest
        // one on the path, not necessarily the top-level folder.
        file.setInitialized(true);
        logger.debug("rootName: " + rootName);
        // The flags are keyed only by the top-level name, so an update to any subfolder of EXPT
        // also counts as the experiment folder arriving.
        if (!this.userFolderInitialized && rootName.equals("USER")) {
            logger.debug("User folder initialized.");
            this.userFolderInitialized = true;
            this.checkForInitialized();
        } else if (!this.commonFolderInitialized && rootName.equals("COMM")) {
            logger.debug("Common folder initialized.");
            this.commonFolderInitialized = true;
            this.checkForInitialized();
        } else if (!this.experimentFolderInitialized && rootName.equals("EXPT")) {
            logger.debug("Experiment folder initialized.");
            this.experimentFolderInitialized = true;
            this.checkForInitialized();
        }
    }

    /*
     * This function sends the saved scan's name and description to the
     * server's scan list.
     */
    @Override
    public void scanSaved(SaveScanEvent sse) {
        // The saved scan's name is sent in double quotes followed by its unquoted description,
        // directly through commMgr with the extra flag set to true.
        logger.debug("new scan saved: " + sse.getScanDescription());
        try {
            commMgr.sendMessage("scan descrtolist \"" + sse.getScanName() + "\" " + sse.getScanDescription(), true);
        } catch (IOException ioe) {
            // A send failure is only logged; the scan is not queued for a later retry.
            logger.error("Unable to send scan to server:", ioe);
        }
    }

    /**
     * Copies the server's experiment fields into the shared Experiment, notifies listeners, and on
     * the first event marks the experiment as ready. Listeners are told before the flag is
     * checked, so they see each update, including the first one during startup.
     */
    @Override
    public void actionPerformed(ExperimentChangeEvent ee) {
        this.experiment.setID(ee.getID());
        this.experiment.setName(ee.getName());
        this.experiment.setParticipants(ee.getParticipants());
        this.experiment.setDetails(ee.getDetails());
        this.experiment.setComments(ee.getComment());

        this.notifyExpListeners();
        if (!experimentInitialized) {
            logger.debug("Experiment initialized.");
            this.experimentInitialized = true;
            this.checkForInitialized();
        }
    }

    private void notifyExpListeners() {
        // A fresh ChangeEvent is built for each listener, each with the experiment object as its
        // source, so listeners read the new fields from getSource.
        Iterator<ChangeListener> i = this.expChangeListeners.iterator();
        while (i.hasNext()) {
            (i.next()).stateChanged(new ChangeEvent(this.experiment));
        }
    }

    /**
     * Refills the shared Sample from the event: the six sample parameters, the two orientation
     * vectors, then the remaining values and description. Listeners are notified after all fields
     * are set, so none sees a half-updated sample.
     */
    @Override
    public void actionPerformed(SampleChangeEvent se) {
        // get sample parameters
        this.sample.setA(se.getA());
        this.sample.setB(se.getB());
        this.sample.setC(se.getC());
        this.sample.setAlpha(se.getAlpha());
        this.sample.setBeta(se.getBeta());
        this.sample.setGamma(se.getGamma());
        // get sample orientation alignment vectors
        this.sample.setH1(se.getH1());
        this.sample.setK1(se.getK1());
        this.sample.setL1(se.getL1());
        this.sample.setH2(se.getH2());
        this.sample.setK2(se.getK2());
        this.sample.setL2(se.getL2());
        // get other stuff
        this.sample.setThk(se.getThk());
        this.sample.setTrans(se.getTrans());
        this.sample.setApert(se.getApert());
        this.sample.setDescription(se.getDescription());
        // Notification comes before the first-event flag, as in the experiment handler.
        this.notifySampleListeners();
        if (!sampleInitialized) {
            logger.debug("Sample initialized.");
            this.sampleInitialized = true;
            this.checkForInitialized();
        }
    }

    private void notifySampleListeners() {
        // Each listener gets its own ChangeEvent whose source is the shared Sample.
        Iterator<ChangeListener> i = this.sampleChangeListeners.iterator();
        while (i.hasNext()) {
            (i.next()).stateChanged(new ChangeEvent(this.sample));
        }
    }

    public ArrayList<InstalledDevice> getDeviceList() {
        // Returns the live, sorted list that deviceChanged and deviceRemoved modify, not a copy.
        return this.deviceList;
    }

    public ArrayList<DeviceListListener> getDeviceListeners() {
        // Returns the live listener list; listeners added through it are notified like those added
        // through addDeviceListListener.
        return this.deviceListListeners;
    }

    /*
     * Both realName and name are checked here because peak list and
     * peak set want to find a device by realName, but the device editor
     * needs to be able to search by alias (as the user might type in an alias).
     */
    public InstalledDevice getFirstDevice(String deviceName) {
        // Matching is case-sensitive on either name or realName, and the first hit in the list's
        // sorted order wins; null when nothing matches.
        InstalledDevice device = null;
        Iterator<InstalledDevice> devIter = this.deviceList.iterator();
        while (devIter.hasNext()) {
            device = devIter.next();
            if (device.getName().equals(deviceName) || device.getRealName().equals(deviceName)) {
                return device;
            }
        }
        return null;
    }

    // To allow for devices with the same realname but different channels;
    // the name is checked as well as the GUI wants to use the devices alias
    public ArrayList<InstalledDevice> getAllDevices(String deviceName) {
        // Unlike getFirstDevice, this ignores case and collects every match, so channels and
        // aliases sharing one realName all come back; an empty list means no match.
        ArrayList<InstalledDevice> devices = new ArrayList<InstalledDevice>();
        InstalledDevice device = null;
        Iterator<InstalledDevice> devIter = this.deviceList.iterator();
        while (devIter.hasNext()) {
            device = devIter.next();
            if (device.getName().equalsIgnoreCase(deviceName) || device.getRealName().equalsIgnoreCase(deviceName)) {
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * Returns a list of all environment devices.
     *
     * @return An ArrayList of InstalledDevice corresponding to all environment devices.
     */
    public ArrayList<InstalledDevice> getEnvDevices() {
        // Selection is by the device's type field, which deviceChanged updates on every event, so
        // a device can move into or out of this list over time.
        ArrayList<InstalledDevice> envList = new ArrayList<InstalledDevice>();

        for (InstalledDevice device : this.deviceList) {
            if (device.getType() == InstalledDevice.Type.environment) {
                envList.add(device);
            }
        }

        return envList;
    }

    /**
     * Returns a list of all counter devices.
     *
     * @return An ArrayList of InstalledDevice corresponding to all counter devices.
     */
    public ArrayList<InstalledDevice> getCounterDevices() {
        // Selection by type field, as in getEnvDevices.
        ArrayList<InstalledDevice> ctrList = new ArrayList<InstalledDevice>();

        for (InstalledDevice device : this.deviceList) {
            if (device.getType() == InstalledDevice.Type.counter) {
                ctrList.add(device);
            }
        }

        return ctrList;
    }

    /**
     * Returns a list of all temperature devices.
     *
     * @return An ArrayList of InstalledDevice corresponding to all temperature devices.
     */
    public ArrayList<InstalledDevice> getTempDevices() {
        // Selection is by class, fixed when deviceChanged created the device: an alias device is a
        // plain InstalledDevice and never appears here even if its parent is a temperature device.
        ArrayList<InstalledDevice> tempList = new ArrayList<InstalledDevice>();

        for (InstalledDevice device : this.deviceList) {
            if (device instanceof InstalledTempDevice) {
                tempList.add(device);
            }
        }

        return tempList;
    }

    /**
     * Returns a list of all magnet devices.
     *
     * @return An ArrayList of InstalledDevice corresponding to all magnet devices.
     */
    public ArrayList<InstalledDevice> getMagnetDevices() {
        // Selection by class, like getTempDevices; only devices created as magnets appear.
        ArrayList<InstalledDevice> magList = new ArrayList<InstalledDevice>();

        for (InstalledDevice device : this.deviceList) {
            if (device instanceof InstalledMagnetDevice) {
                magList.add(device);
            }
        }

        return magList;
    }

    /**
     * Returns a list of all non-environment devices.
     *
     * @return An ArrayList of InstalledDevice corresponding to all non-environment devices.
     */
    public ArrayList<InstalledDevice> getNonEnvDevices() {
        // The complement of getEnvDevices by type: every device lands in exactly one of the two
        // lists.
        ArrayList<InstalledDevice> nonEnvList = new ArrayList<InstalledDevice>();

        for (InstalledDevice device : this.deviceList) {
            if (device.getType() != InstalledDevice.Type.environment) {
                nonEnvList.add(device);
            }
        }

        return nonEnvList;
    }

    /**
     * This handles when a device changes some status value.
     *
     */
    @Override
    public void actionPerformed(DeviceEvent e) {
        // Splits device events by kind: additions and updates are handled together by
        // deviceChanged, removals by deviceRemoved.
        DeviceEvent.Type theType = e.getType();
        switch (theType) {
            case ADD:
                // ADD carries both new and changed devices; deviceChanged decides per event
                // whether to create a device or update one.
                Vector<DeviceChangeEvent> changeEvents = e.getEvents();
                this.deviceChanged(changeEvents);
                break;
            case REMOVE:
                Vector<DeviceRemoveEvent> removeEvents = e.getEvents();
                // only the first remove event is handled
                DeviceRemoveEvent dre = removeEvents.get(0);
                this.deviceRemoved(dre);
                break;
            default:
                break;
        }
    }

    /**
     * This method is called whenever the server command queue has changed, e.g.
     * a command has been added or removed. A QueueChangeEvent is fired
     * containing a list of all commands that have been queued.
     */
    @Override
    public void actionPerformed(QueueChangeEvent qce) {
        // The queue is rebuilt from the current command, its owner and the future commands in
        // every event, not patched.
        logger.debug("queue updated");
        this.serverQueue.updateCommands(qce.getCurrCommand(), qce.getCurrOwner(), qce.getFutureCommands());
        if (!this.queueInitialized) {
            logger.debug("Queue initialized.");
            this.queueInitialized = true;
            this.checkForInitialized();
        }
    }

    @Override
    public void actionPerformed(ScanListChangeEvent slce) {
        logger.debug("scanlist changed");
        if (slce.getNewScanList() != null) {
            // All scan lists
            this.serverScanList.replaceScanList(slce.getNewScanList());
            if (!this.scanListInitialized) {
                logger.debug("Scan list initialized");
                this.scanListInitialized = true;
                this.checkForInitialized();
            }
        } else {
            // Partial updates are ignored until a full list has arrived; if an event carries both
            // a changed and a deleted list, only the change is applied.
            if (scanListInitialized && slce.getChangedScanList() != null) {
                this.serverScanList.updateScanList(slce.getChangedScanList());
            } else if (scanListInitialized && slce.getDeletedScanList() != null) {
                this.serverScanList.removeScanList(slce.getDeletedScanList());
            }
        }
    }

    @Override
    public void requestChangeInstrument(IceWindowRequest mwr) {
    }

    /**
     * Returns the Installed Instance associated to the passed in
     * realName string, or an empty device if none matches.
     *
     * @param deviceName String
     * @return InstalledDevice
     */
    public InstalledDevice getDeviceInstance(String deviceName) {
        // Matches realName exactly and case-sensitively; with no match it returns a new
        // empty-named device that is not in the list, never null.
        String deviceRealName;
        InstalledDevice device = new InstalledDevice("", "", "");
        // The first exact match wins; because the list is sorted, that is the first in sort order.
        for (InstalledDevice aDevice : this.deviceList) {
            deviceRealName = aDevice.getRealName();
            if (deviceRealName.equals(deviceName)) {
                device = aDevice;
                break;
            }
        }
        return device;
    }

    public InstalledDevice getDeviceParent(String alias) {
        // Returns the first device whose alias equals the given one, ignoring case; for an alias
        // with no channel that is the parent device itself, since deviceChanged sets the alias on
        // it.
        InstalledDevice result = null;
        String aliasList;
        for (InstalledDevice device : this.deviceList) {
            aliasList = device.getAlias();
            // the devices that have a mnemonic will have a null alias, and will not show up in the alias menu
            if (aliasList != null) {
                // Devices with a null alias are skipped, so they can never be found by alias.
                if (aliasList.equalsIgnoreCase(alias)) {
                    result = device;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * The device array is updated, and the current instance location is updated.
     * note that a device may not exist when this method is called and
     * therefore needs construction...
     *
     * @param dces A Collection of DeviceChangeEvent
     */
    public synchronized void deviceChanged(Collection<DeviceChangeEvent> dces) {
        InstalledDevice device = null;
        InstalledDevice adevice = null;
        DeviceChangeEvent dce;
        // Declared outside the loop but emptied at the end of each event, so each new device
        // enters deviceList once and is visible to later events in the same batch.
        ArrayList<InstalledDevice> devicesToAdd = new ArrayList<InstalledDevice>();
        // Collects every device added during the whole batch, for the single notification at the
        // end.
        ArrayList<InstalledDevice> devicesAdded = new ArrayList<InstalledDevice>();
        Iterator<DeviceChangeEvent> iterator = dces.iterator();
        while (iterator.hasNext()) {
            // Rebuilt per event; with the code below it always holds exactly one device.
            ArrayList<InstalledDevice> devicesToUpdate = new ArrayList<InstalledDevice>();
            dce = iterator.next();
            // Alias events use the parent's realName and channel to find their device; the event's
            // name is the alias text.
            if (dce.getType() == InstalledDevice.Type.alias) {
                // this is a little ugly due to the fact that for the alias -droo function, the name and real name are now the same thing
                logger.debug("Searching for " + dce.getParent() + " with channel of " + dce.getChannel());
                // Exact realName plus channel lookup: an alias with no channel finds the parent
                // device itself, while one with a channel finds or needs a separate channel
                // device.
                device = this.getDevice(dce.getParent(), dce.getChannel());
                if (device == null) {
                    // Then we need to create a new alias device
                    InstalledDevice.Type parentDeviceType = this.getDeviceInstance(dce.getParent()).getType();
                    // The new alias device takes the parent's type through getDeviceInstance. If
                    // the parent has not been seen yet, even earlier in this batch, it gets the
                    // empty placeholder's type instead.
                    device = new InstalledDevice(dce.getParent(),
                            dce.getUnits(),
                            dce.getSoftwareValue(),
                            dce.getChannel(),
                            parentDeviceType);
                    logger.debug("adding device for alias: " + device.getRealName() + ", " + dce.getName());
                    devicesToAdd.add(device);
                }

                // If the alias has changed, change it.
                if (!dce.getName().equals(device.getAlias())) {
                    // Only a differing alias is written, so repeated identical alias events leave
                    // the device untouched.
                    device.setAlias(dce.getName());
                }

                devicesToUpdate.add(device);
            } else { // Non-alias
                // Non-alias lookup ignores case and only matches devices with no channel, so a
                // channel device never absorbs a plain device's update.
                device = this.getDevice(dce.getName());
                if (device == null) {
                    // Then we need to create this device
                    if (dce.getType() == InstalledDevice.Type.environment) {
                        // The environment type picks the subclass once, at creation; later events
                        // can change the type field but not the class.
                        DeviceChangeEvent.EnvType envType = dce.getEnvironmentType();
                        if (envType == DeviceChangeEvent.EnvType.TEMPERATURE) {
                            device = new InstalledTempDevice(dce.getName(),
                                    dce.getUnits(),
                                    dce.getSoftwareValue(),
                                    dce.getSampleChannel(),
                                    dce.getControlChannel(),
                                    dce.getNumChannels(),
                                    dce.getMaxUpperTilt(),
                                    dce.getMaxLowerTilt(),
                                    dce.getTimeout());
                        } else if (envType == DeviceChangeEvent.EnvType.PRESSURE) {
                            device = new InstalledPressureDevice(dce.getName(),
                                    dce.getUnits(),
                                    dce.getSoftwareValue());
                        } else if (envType == DeviceChangeEvent.EnvType.MAGNET) {
                            device = new InstalledMagnetDevice(dce.getName(),
                                    dce.getUnits(),
                                    dce.getSoftwareValue(),
                                    dce.getMaxUpperTilt(),
                                    dce.getMaxLowerTilt(),
                                    dce.getPersistenceMode(),
                                    dce.getTimeout());
                        } else if (envType == DeviceChangeEvent.EnvType.MISCELLANEOUS) {
                            device = new InstalledMiscDevice(dce.getName(),
                                    dce.getUnits(),
                                    dce.getSoftwareValue());
                        } else {
                            // An unknown environment type is logged and falls back to a
                            // miscellaneous device, so the event is not lost.
                            logger.error("Unknown environment device type for device " +
                                    dce.getName() + ".  THIS SHOULDN'T HAPPEN.  Treating"
                                    + " as a misc device.");
                            device = new InstalledMiscDevice(dce.getName(),
                                    dce.getUnits(),
                                    dce.getSoftwareValue());
                        }
                    } else {
                        // Every non-environment device is a plain InstalledDevice.
                        device = new InstalledDevice(dce.getName(),
                                dce.getUnits(),
                                dce.getSoftwareValue());
                    }
                    logger.debug("adding device: " + device.getRealName() + ", " + device.getAlias());
                    devicesToAdd.add(device);
                }

                // The type follows the server on every event. A device first reported as
                // non-environment and later as a temperature device becomes type environment but
                // stays a plain InstalledDevice without temperature fields.
                if (!(dce.getType() == device.getType())) {
                    device.setType(dce.getType());  // set the type upon receiving an update
                }
                devicesToUpdate.add(device);
            }

            /*
             * To allow for channelized devices and aliases (devices
             * that share the same realName), we need to make sure we update
             * all the devices with the current information
             */
            Iterator<InstalledDevice> updateIterator = devicesToUpdate.iterator();
            // Each field is written only when the event carries a value that differs, so events
            // that hold a few fields leave the rest as they were.
            while (updateIterator.hasNext()) {
                device = updateIterator.next();
                if (dce.getUnits() != null && !dce.getUnits().equals(device.getUnits())) {
                    logger.debug(device.getRealName() + "("
                            + dce.getName() + ") units changed: " + dce.getUnits());
                    device.setUnits(dce.getUnits());
                }
                // The limits have no null guard: whatever the event carries is written whenever
                // Global.equals reports a difference.
                if (!Global.equals(device.getLowerLimit(), dce.getLowerLimit())) {
                    logger.debug(device.getRealName() + " lower limit changed: " + dce.getLowerLimit());
                    device.setLowerLimit(dce.getLowerLimit());
                }
                if (!Global.equals(device.getUpperLimit(), dce.getUpperLimit())) {
                    logger.debug(device.getRealName() + " upper limit changed: " + dce.getUpperLimit());
                    device.setUpperLimit(dce.getUpperLimit());
                }
                if (dce.isBusy() != null && device.isBusy() != dce.isBusy()) {
                    logger.debug(device.getRealName() + " busy changed: " + dce.isBusy());
                    device.setBusy(dce.isBusy());
                }
                // the current and previous broken states come from the server
                if (dce.isBroken() != null && dce.wasBroken() != null) {
                    // Both the current and previous broken states must be present; they are passed
                    // on together without comparison to the device's state.
                    logger.debug(device.getRealName() + " broken state might have changed: " +
                            dce.isBroken() + dce.wasBroken());
                    device.setBrokenState(dce.isBroken(), dce.wasBroken());
                }
                if (dce.isFixed() != null && device.isFixed() != dce.isFixed()) {
                    logger.debug(device.getRealName() + " fixed changed: " + dce.isFixed());
                    device.setFixed(dce.isFixed());
                }
                // The software value is compared against the device's current value and stored as
                // it.
                if (dce.getSoftwareValue() != null && !dce.getSoftwareValue().equals(device.getCurrValue())) {
                    logger.debug(device.getRealName() + " curr value changed: " + dce.getSoftwareValue());
                    device.setCurrValue(dce.getSoftwareValue());
                }
                if (dce.getHardwareValue() != null && !dce.getHardwareValue().equals(device.getHardwareValue())) {
                    logger.debug(device.getRealName() + " hardware value changed: " + dce.getHardwareValue());
                    device.setHardwareValue(dce.getHardwareValue());
                }
                if (dce.getTolerance() != null && !Global.equals(device.getTolerance(), dce.getTolerance())) {
                    logger.debug(device.getRealName() + " tolerance value changed: " + dce.getTolerance());
                    device.setTolerance(dce.getTolerance());
                }
                // Additional properties are merged through updateAdditionalProperties rather than
                // replaced.
                if (dce.getAdditionalProperties() != null && !Global.equals(device.getAdditionalProperties(), dce.getAdditionalProperties())) {
                    logger.debug(device.getRealName() + " additional  values changed: " + dce.getAdditionalProperties());
                    device.updateAdditionalProperties(dce.getAdditionalProperties());
                }

                // Now update any type specific attributes
                if (device instanceof InstalledTempDevice) {
                    // Temperature-specific fields are applied only to devices created as
                    // InstalledTempDevice.
                    InstalledTempDevice tempDevice = (InstalledTempDevice) device;
                    if (dce.getSampleChannel() != null && dce.getSampleChannel() != tempDevice.getSampleChannel()) {
                        tempDevice.setSampleChannel(dce.getSampleChannel());
                    }
                    if (dce.getControlChannel() != null && dce.getControlChannel() != tempDevice.getControlChannel()) {
                        tempDevice.setControlChannel(dce.getControlChannel());
                    }
                    if (dce.getMaxUpperTilt() != null && !Global.equals(dce.getMaxUpperTilt(), tempDevice.getMaxUpperTilt())) {
                        tempDevice.setMaxUpperTilt(dce.getMaxUpperTilt());
                    }
                    if (dce.getMaxLowerTilt() != null && !Global.equals(dce.getMaxLowerTilt(), tempDevice.getMaxLowerTilt())) {
                        tempDevice.setMaxLowerTilt(dce.getMaxLowerTilt());
                    }
                    if (dce.getTimeout() != null && !Global.equals(dce.getTimeout(), tempDevice.getTimeout())) {
                        tempDevice.setTimeout(dce.getTimeout());
                    }
                } else if (device instanceof InstalledMagnetDevice) {
                    // Magnet-specific fields follow the same rule as the temperature ones above.
                    InstalledMagnetDevice magnetDevice = (InstalledMagnetDevice) device;
                    if (dce.getMaxUpperTilt() != null && !Global.equals(dce.getMaxUpperTilt(), magnetDevice.getMaxUpperTilt())) {
                        magnetDevice.setMaxUpperTilt(dce.getMaxUpperTilt());
                    }
                    if (dce.getMaxLowerTilt() != null && !Global.equals(dce.getMaxLowerTilt(), magnetDevice.getMaxLowerTilt())) {
                        magnetDevice.setMaxLowerTilt(dce.getMaxLowerTilt());
                    }
                    if (dce.getPersistenceMode() != null && dce.getPersistenceMode() != magnetDevice.isPersistenceMode()) {
                        magnetDevice.setPersistenceMode(dce.getPersistenceMode());
                    }
                    if (dce.getTimeout() != null && !Global.equals(dce.getTimeout(), magnetDevice.getTimeout())) {
                        magnetDevice.setTimeout(dce.getTimeout());
                    }
                    if (dce.getmagnetPSFlag() != null) {
                        // The power-supply flag is written whenever present, without comparing to
                        // the current value.
                        magnetDevice.setMagnetPSFlag(dce.getmagnetPSFlag());
                    }
                }
            }

            // Only this step locks deviceList; the sort after adding keeps lookups such as
            // getFirstDevice and getDeviceInstance returning the first match in sort order.
            Iterator<InstalledDevice> addIterator = devicesToAdd.iterator();
            synchronized (this.deviceList) {
                while (addIterator.hasNext()) {
                    adevice = addIterator.next();
                    this.deviceList.add(adevice);
                    devicesAdded.add(adevice);
                    // Removing the entry empties devicesToAdd, so the next event's loop does not
                    // add the same device again.
                    addIterator.remove();
                }
                // sort the list upon adding to it
                Collections.sort(this.deviceList);
            }
        }
        // once we get the first devices populated, we are finished with the start-up
        if (!devicesInitialized) {
            // Set by the first call whatever it contained, so an empty first batch also counts as
            // devices being ready.
            logger.debug("Devices Initialized.");
            this.devicesInitialized = true;
            this.checkForInitialized();
        }

        // update only if there were devices returned
        if (devicesAdded.size() > 0) {
            // Each listener receives copies: the full list, the devices added in this batch and an
            // empty removed list, so later list changes do not alter the event.
            logger.debug("notifying listeners of change in device list");
            Iterator<DeviceListListener> deviceListerIterator = this.deviceListListeners.iterator();
            while (deviceListerIterator.hasNext()) {
                DeviceListListener dll = deviceListerIterator.next();
                dll.deviceListUpdated(new DeviceListEvent(this,
                        new ArrayList<InstalledDevice>(this.deviceList),
                        new ArrayList<InstalledDevice>(devicesAdded),
                        new ArrayList<InstalledDevice>()));
            }
        }
    }

    /**
     * This is called from the deviceChanged method and returns the device that
     * matches the realName and channel value. Will return null if a matching
     * device is not found
     *
     * @param realName The realName to search for.
     * @param channel  The channel to search for.
     * @return null if no exact match found, or the instance that matches both the request realName and
     *         channel, if it exists.
     */
    private InstalledDevice getDevice(String realName, Integer channel) {
        // Both realName and channel must match, with null matching null for each and the
        // comparison otherwise case-sensitive; the first match in list order is returned, or null.
        InstalledDevice device;
        boolean realNameMatch = false;
        boolean channelMatch = false;
        Iterator<InstalledDevice> deviceIterator = this.deviceList.iterator();
        while (deviceIterator.hasNext()) {
            device = deviceIterator.next();
            if (realName == device.getRealName() ||
                    realName != null && realName.equals(device.getRealName())) {
                realNameMatch = true;
                if (channel == device.getChannel() ||
                        channel != null && channel.equals(device.getChannel())) {
                    channelMatch = true;
                    if (realNameMatch && channelMatch) {
                        return device;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the device without a channel that matches the realName.
     *
     * @param realName The realName to search for.
     * @return null if a matching device is not found, or an InstalledDevice if found.
     */
    public InstalledDevice getDevice(String realName) {
        // A null name returns null at once instead of matching devices with a null realName.
        if (realName == null) {
            return null;
        }

        Iterator<InstalledDevice> deviceIterator = this.deviceList.iterator();
        while (deviceIterator.hasNext()) {
            InstalledDevice device = deviceIterator.next();
            // The realName comparison ignores case, unlike the two-argument lookup, and channel
            // devices are skipped.
            if (realName.equalsIgnoreCase(device.getRealName()) && (device.getChannel() == null)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Updates the device list when a device is removed from the server.
     *
     * @param dre The DeviceRemoveEvent of the device that is removed.
     */
    public void deviceRemoved(DeviceRemoveEvent dre) {

        logger.debug("device removed: " + dre.getDeviceName());
        InstalledDevice tempDevice;
        ArrayList<InstalledDevice> devicesRemoved = new ArrayList<InstalledDevice>();
        // there can be multiple devices with the same realName (channels and aliases)
        ArrayList<InstalledDevice> devices = this.getAllDevices(dre.getDeviceName());
        for (int i = 0; i < devices.size(); i++) {
            tempDevice = devices.get(i);
            // The alias test is exact and case-sensitive, while the search was case-insensitive,
            // so a device whose alias differs in case is removed rather than cleared.
            if (tempDevice.getAlias() != null && tempDevice.getAlias().equals(dre.getDeviceName())) {
                // Since we are allowing aliases to have the same realName
                // as their parent we need to check for this here and
                // handle properly
                tempDevice.setAlias(null);
            } else {
                this.deviceList.remove(tempDevice);
                devicesRemoved.add(tempDevice);
            }
        }

        // Clearing an alias alone sends no notification; listeners hear only about devices
        // actually removed, with an empty added list.
        if (devicesRemoved.size() > 0) {
            Iterator<DeviceListListener> removeIterator = this.deviceListListeners.iterator();
            while (removeIterator.hasNext()) {
                DeviceListListener dll = removeIterator.next();
                dll.deviceListUpdated(new DeviceListEvent(this,
                        new ArrayList<InstalledDevice>(this.deviceList),
                        new ArrayList<InstalledDevice>(),
                        new ArrayList<InstalledDevice>(devicesRemoved)));
            }
        }
    }

    /**
     * Called only when some flag is set for the first time. Each call that finds every component
     * ready sends a new InitializationEvent, so listeners can receive more than one.
     */
    private void checkForInitialized() {
        if (this.allComponentsInitialized()) {
            this.notifyInitializationEventListeners(new InitializationEvent(this));
        }

        // Logs when the same set of conditions as allComponentsInitialized holds.
        if (this.experimentInitialized && this.queueInitialized &&
                this.scanListInitialized && this.userFolderInitialized &&
                this.commonFolderInitialized && this.experimentFolderInitialized &&
                this.sampleInitialized && this.devicesInitialized &&
                this.instrument.isInitialized() && this.ubMatrixInitiliazed) {
            logger.debug("all fields have been initialized");
        }
    }

    /**
     * This helper method checks if all components have been initialized.
     *
     * @return true if all components have been initialized, otherwise false
     */
    protected boolean allComponentsInitialized() {
        // Ten conditions; the instrument is tested through isInitialized() rather than the
        // instrumentInitialized latch, and the USER and COMM flags are already true from
        // construction.
        if (this.experimentInitialized && this.queueInitialized &&
                this.scanListInitialized && this.userFolderInitialized &&
                this.commonFolderInitialized && this.experimentFolderInitialized &&
                this.sampleInitialized && this.instrument.isInitialized() &&
                this.devicesInitialized && this.ubMatrixInitiliazed) {
            return true;
        }

        return false;
    }

    /**
     * Stores file contents sent by the server on the matching IceFile. The parent chooses the
     * top-level folder, the file name's slash-separated segments lead down from it, and only the
     * first exact name match at the end receives the text.
     */
    @Override
    public void actionPerformed(IceFileContentsChangeEvent ifce) {
        logger.debug("receiving IceFile contents");
        String filename = ifce.getFilename();
        String parentName = ifce.getParent();
        ArrayList<IceFile> children = null;
        // A missing or empty parent means the experiment folder, "comm" and "user" select the
        // common and user folders. The names ignore case.
        if (parentName == null || parentName.compareTo("") == 0 ||
                parentName.equalsIgnoreCase("expt")) {
            children = this.expFolder.getChildren();
        } else if (parentName.equalsIgnoreCase("comm")) {
            children = this.commonFolder.getChildren();
        } else if (parentName.equalsIgnoreCase("user")) {
            children = this.userFolder.getChildren();
        }
        // An unrecognized parent name leaves children null, and the event is dropped.
        if (children == null) {
            return;
        }
        // A file in a subfolder is named by its path, e.g. "sub/old.bt7": descend to its folder.
        String[] path = filename.split("/");
        // A segment that is not found leaves the search at the current level and moves on, so
        // "a/b/c.py" with no folder "a" looks for "b" in the top folder and then for c.py there or
        // in "b".
        for (int i = 0; i < path.length - 1; i++) {
            for (IceFile dir : children) {
                if (dir.getName().equals(path[i])) {
                    children = dir.getChildren();
                    break;
                }
            }
        }
        // Only the last segment is compared with the file names at the level reached.
        filename = path[path.length - 1];
        IceFile file = null;
        int size = children.size();
        for (int i = 0; i < size; i++) {
            file = children.get(i);
            if (filename.equals(file.getName())) {
                logger.debug("file found.  setting contents");
                String contents = ifce.getContents();
                // A null payload leaves the file's existing contents in place.
                if (contents != null) {
                    file.setContents(contents);
                }
                break;
            }
        }
    }

    /**
     * Applies UB matrix messages: LIST adds the peak sets it names, and MODIFY adds, removes or
     * edits individual ones. A missing peak-list payload becomes an empty list, so plane and
     * change flags still apply without touching peaks.
     */
    @Override
    public void actionPerformed(UBMatrixChangeEvent ubmce) {
        UBMatrixChangeEvent.EventType eventType = ubmce.getEventType();
        UBMatrix.ReferencePlane refPlane = ubmce.getReferencePlane();
        Boolean inputChanged = ubmce.isChangedSinceLastCalc();
        PeakListData pld = ubmce.getPeakListData();
        Integer primaryPeakSetID = null;
        ArrayList<PeakSetData> peakSetDataList = new ArrayList<PeakSetData>();
        if (pld != null) {
            primaryPeakSetID = pld.getPrimaryPeakSetID();
            peakSetDataList = pld.getPeakSetDataList();
        }

        // Fetched once before the loop and used in LIST to skip peak sets whose ID is already
        // held.
        List<PeakSet> peakSetList = this.ubMatrix.getPeakSetList();

        Iterator<PeakSetData> psdIterator = peakSetDataList.iterator();
        if (eventType == UBMatrixChangeEvent.EventType.LIST) {
            // In a LIST event the reference plane is taken as sent, even if it is null or UNKNOWN.
            this.ubMatrix.setReferencePlane(refPlane);
            if (inputChanged != null) {
                this.ubMatrix.setInputChangedSinceLastCalc(inputChanged);
            }
            PeakSetData psd;
            int i, id;
            double h, k, l, a3, a4, lTilt, uTilt;
            boolean included;
            boolean duplicatePeakSet;
            PeakSet peakSet;
            while (psdIterator.hasNext()) {
                duplicatePeakSet = false;
                psd = psdIterator.next();
                // A LIST never removes peak sets; it only adds those whose ID is not already in
                // the matrix.
                for (i = 0; i < peakSetList.size(); i++) {
                    if (psd.getID() == peakSetList.get(i).getId()) {
                        duplicatePeakSet = true;
                        break;
                    }
                }
                if (duplicatePeakSet == false) {
                    included = psd.isIncluded();
                    id = psd.getID();
                    h = psd.getH();
                    k = psd.getK();
                    l = psd.getL();
                    a3 = psd.getA3();
                    a4 = psd.getA4();
                    lTilt = psd.getLTilt();
                    uTilt = psd.getUTilt();
                    peakSet = new PeakSet(id, included, h, k, l, a3, a4, lTilt, uTilt);
                    this.ubMatrix.addPeakSet(peakSet);
                    // The primary peak set is assigned by object when its ID matches one being
                    // added.
                    if (primaryPeakSetID != null && peakSet.getId() == primaryPeakSetID) {
                        this.ubMatrix.setPrimaryPeakSet(peakSet);
                    }
                }
            }
        } else if (eventType == UBMatrixChangeEvent.EventType.MODIFY) {
            // In MODIFY a null or UNKNOWN plane leaves the current one unchanged.
            if (refPlane != null && refPlane != UBMatrix.ReferencePlane.UNKNOWN) {
                this.ubMatrix.setReferencePlane(refPlane);
            }
            if (inputChanged != null) {
                this.ubMatrix.setInputChangedSinceLastCalc(inputChanged);
            }
            if (primaryPeakSetID != null) {
                // The primary is set by ID before the peaks are processed; if the primary is added
                // in this same event, the object-based call below sets it once it exists.
                this.ubMatrix.setPrimaryPeakSet(primaryPeakSetID);
            }
            PeakSetData psd;
            PeakSet peakSetToModify;
            int id;
            while (psdIterator.hasNext()) {
                psd = psdIterator.next();
                PeakSetData.DataType dataType = psd.getDataType();
                id = psd.getID();
                // Each entry carries its own action: ADD builds a new peak set, REMOVE drops one
                // by ID, and anything else edits an existing one.
                if (dataType == PeakSetData.DataType.ADD) {
                    PeakSet peakSet;
                    double h, k, l, a3, a4, lTilt, uTilt;
                    boolean included;
                    Boolean tmpIncluded = psd.isIncluded();

                    // set a default value for included if none was given
                    included = (tmpIncluded != null) ? tmpIncluded : false;

                    h = psd.getH();
                    k = psd.getK();
                    l = psd.getL();
                    a3 = psd.getA3();
                    a4 = psd.getA4();
                    lTilt = psd.getLTilt();
                    uTilt = psd.getUTilt();
                    peakSet = new PeakSet(id, included, h, k, l, a3, a4, lTilt, uTilt);
                    this.ubMatrix.addPeakSet(peakSet);
                    if (primaryPeakSetID != null && peakSet.getId() == primaryPeakSetID) {
                        this.ubMatrix.setPrimaryPeakSet(peakSet);
                    }
                } else if (dataType == PeakSetData.DataType.REMOVE) {
                    // Removal is by ID alone; no other fields of the entry are read.
                    this.ubMatrix.removePeakSet(id);
                } else { // otherwise modify the existing peak set
                    // An edit for an ID the matrix does not hold is ignored.
                    peakSetToModify = this.ubMatrix.getPeakSet(id);
                    if (peakSetToModify != null) {
                        Boolean included;
                        Double h, k, l, a3, a4, lTilt, uTilt;

                        included = psd.isIncluded();
                        h = psd.getH();
                        k = psd.getK();
                        l = psd.getL();
                        a3 = psd.getA3();
                        a4 = psd.getA4();
                        lTilt = psd.getLTilt();
                        uTilt = psd.getUTilt();
                        // Each value is written only when present and different, so an edit
                        // carrying just a new a3 leaves all other fields unchanged.
                        if (included != null && !included.equals(peakSetToModify.isIncluded())) {
                            peakSetToModify.setIncluded(included);
                        }
                        if (h != null && !Global.equals(h, peakSetToModify.getH())) {
                            peakSetToModify.setH(h);
                        }
                        if (k != null && !Global.equals(k, peakSetToModify.getK())) {
                            peakSetToModify.setK(k);
                        }
                        if (l != null && !Global.equals(l, peakSetToModify.getL())) {
                            peakSetToModify.setL(l);
                        }
                        if (a3 != null && !Global.equals(a3, peakSetToModify.getA3Value())) {
                            peakSetToModify.setA3Value(a3);
                        }
                        if (a4 != null && !Global.equals(a4, peakSetToModify.getA4Value())) {
                            peakSetToModify.setA4Value(a4);
                        }
                        if (lTilt != null && !Global.equals(lTilt, peakSetToModify.getLowerTiltValue())) {
                            peakSetToModify.setLowerTiltValue(lTilt);
                        }
                        if (uTilt != null && !Global.equals(uTilt, peakSetToModify.getUpperTiltValue())) {
                            peakSetToModify.setUpperTiltValue(uTilt);
                        }
                    }
                }
            }
        }

        // Any UB matrix event counts as initialization, even one of a type neither branch handles.
        if (this.ubMatrixInitiliazed == false) {
            logger.debug("UB Matrix initialized.");
            this.ubMatrixInitiliazed = true;
            this.checkForInitialized();
        }
    }

    /*
     * The instrumentInitialized flag is set here once the instrument reports
     * that it is initialized.
     */
    @Override
    public void statusChanged(StatusChangeEvent ce) {
        // Latches once the Instrument reports itself initialized; later status events do nothing
        // here.
        if (instrumentInitialized == false && this.instrument.isInitialized() == true) {
            instrumentInitialized = true;
            this.checkForInitialized();
        }
    }

    @Override
    public void actionPerformed(InstrumentChangeEvent ice) {
        // Same latch as statusChanged, so whichever of the two kinds of event first sees the
        // instrument ready triggers the readiness check.
        if (instrumentInitialized == false && this.instrument.isInitialized() == true) {
            instrumentInitialized = true;
            this.checkForInitialized();
        }
    }

    public IceFile getUserFolder() {
        return this.userFolder;
    }

    public void addStartUpListener(StartUpListener frl) throws ICEListenerListExceptionBase {
        // The listener list may throw its own exception type on add, which is passed on to the
        // caller.
        this.startUpListeners.addListener(frl);
    }

    public void removeStartUpListener(StartUpListener frl) {
        this.startUpListeners.removeListener(frl);
    }

    public void notifyStartUpListeners(StartUpEvent event) {
        // Delivery to start-up listeners is left entirely to the ICEListenerList.
        this.startUpListeners.notifyListeners(event);
    }

}
