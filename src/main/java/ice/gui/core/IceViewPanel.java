/*
 * Abstract display-only panel that builds itself during construction. It calls the init and
 * buildGUI hooks in that order and has no resource loading step.
 */
package ice.gui.core;

import ice.exceptions.IcePanelException;

import org.apache.log4j.Logger;

public abstract class IceViewPanel extends GenericIcePanel {

	private static final long serialVersionUID = -7639161368336403333L;

	private static final Logger logger = Logger.getLogger("ErrorLogger.IceViewPanel");
    
    
    protected IceViewPanel() throws IcePanelException {
		super();
        processIcePanel();	
    }
    
    
    protected IceViewPanel(String name) throws IcePanelException {
        super(name);
        processIcePanel();
    }
    
    /**
     * A hook failure is logged with its cause and then passed, with the panel name, to
     * handleIcePanelException.
     */
    public void processIcePanel() throws IcePanelException {
        try {
			init();
			buildGUI();
        } catch (Exception e) {
        	logger.error("cannot load ice panel", e.getCause());
            handleIcePanelException(getName(), e);
        }
    }
    
    protected abstract void buildGUI();
    protected abstract void init();

}
