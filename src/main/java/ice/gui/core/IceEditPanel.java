/*
 * Abstract editing panel that holds an optional Resource, builds itself during construction and
 * tells registered listeners about name changes. Each constructor first stores the resource and
 * creates the listener list. It then runs the init, buildGUI and loadResource hooks in that order,
 * so the hooks can already read the resource and register listeners.
 */
package ice.gui.core;

import ice.data.IceFileType;
import ice.data.Resource;
import ice.event.NameChangeEvent;
import ice.event.NameChangeListener;
import ice.exceptions.IcePanelException;

import java.awt.datatransfer.ClipboardOwner;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public abstract class IceEditPanel extends GenericIcePanel implements ClipboardOwner {

    protected ArrayList<NameChangeListener> nameChangeListeners;
    protected Resource resource;
    public static final String DEFAULT_FILE_TYPE = "UNKNOWN";

    public IceEditPanel() throws IcePanelException {
        initSaveableIcePanel(null);
        processIcePanel();
    }

    public IceEditPanel(String panelName, Resource file) throws IcePanelException {
        super(panelName);
        initSaveableIcePanel(file);
        processIcePanel();
    }

    /**
     * Any exception from the three hooks is passed, with the panel name, to
     * handleIcePanelException. The hooks run from the constructor, so subclass field initializers
     * have not yet run when they are called.
     */
    public void processIcePanel() throws IcePanelException {
        try {
            init();
            buildGUI();
            loadResource();
        } catch (Exception e) {
            handleIcePanelException(getName(),e);
        }
    }

    protected abstract void buildGUI();
    protected abstract void init();
    protected abstract void loadResource();

    public Resource getResource() {
        return resource;
    }
    


    public void addNameChangeListener(NameChangeListener ncl) {
        nameChangeListeners.add(ncl);
    }

    public void removeNameChangeListener(NameChangeListener ncl) {
        nameChangeListeners.remove(ncl);
    }

    public void notifyNameChangeListeners(String newName, String oldName) {
        NameChangeEvent nce = new NameChangeEvent(this, newName, oldName);
        for (NameChangeListener ncl : nameChangeListeners) {
            // Each call is wrapped on its own, so a listener that throws is logged to ErrorLogger
            // and the remaining listeners are still notified.
            try {
                ncl.nameChanged(nce);
            } catch (Exception e) {
                Logger.getLogger("ErrorLogger").error(new StringBuilder(
                        "IceEditPanel.notifyNameChangeListeners ").append(e).toString());
            }
        }
    }

    private void initSaveableIcePanel(Resource file) {
        resource = file;
        nameChangeListeners = new ArrayList<NameChangeListener>();
    }

    /**
     * Returns a one-element array holding only unknown, and prints a trace line to standard
     * output.
     */
    public static IceFileType[] getSupportedFileTypes() {
        System.out.println("getSuppoertedFileTypes");
        IceFileType[] fileTypes = {IceFileType.unknown};
        return fileTypes;
    }

    public static IceFileType getFileType() {
        System.out.println("static getFileType");
        return IceFileType.unknown;
    }
}
