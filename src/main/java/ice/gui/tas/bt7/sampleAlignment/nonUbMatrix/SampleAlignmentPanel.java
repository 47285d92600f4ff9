/*
 * Shows one of two sample-alignment views, a wizard panel and a non-wizard panel, stacked in a
 * CardLayout so only one is visible at a time, starting with the non-wizard view. buildGUI adds
 * the panels that init creates, so it relies on init having run first; init turns the checked
 * panel exception into an unchecked one. Change events, angle-calculation events and peak-scan
 * listener registrations are passed to both child panels, so the hidden view is current when it is
 * brought forward. The inner ModeSwitcher, once attached as a mouse listener, moves to the other
 * card on each click.
 */
package ice.gui.tas.bt7.sampleAlignment.nonUbMatrix;

import ice.Controller;
import ice.event.LoadPeakScanListener;
import ice.event.communication.AngleCalcEvent;
import ice.event.communication.AngleCalcListener;
import ice.exceptions.IcePanelException;
import ice.exceptions.IcePanelUncheckedException;
import ice.gui.core.IceViewPanel;
import ice.gui.tas.SampleAlignmentNonWizardPanel;
import ice.gui.tas.SampleAlignmentWizardPanel;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.CardLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public class SampleAlignmentPanel extends IceViewPanel implements ChangeListener, AngleCalcListener {
    private SampleAlignmentWizardPanel wizardPanel;
    private SampleAlignmentNonWizardPanel nonWizardPanel;
    private static final String wizardName = "wizard";
    private static final String nonWizardName = "nonWizard";
    
    /**
     * In the shown code this logger only reports failed peak-scan listener registrations.
     */
    protected static Logger logger = Logger.getLogger("PanelLogger.tas.bt7.UBSampleAlignmentPanel");
    private Controller controller;
    
    public SampleAlignmentPanel() throws IcePanelException {
        super("Sample Alignment");
    }

    @Override
    protected void init() {

        try {
            this.wizardPanel = new SampleAlignmentWizardPanel();
            this.wizardPanel.processIcePanel();
            this.nonWizardPanel = new SampleAlignmentNonWizardPanel();
            this.nonWizardPanel.processIcePanel();
        } catch (IcePanelException e) {
            // Rethrown unchecked because the overridden init declares no checked exception.
            throw new IcePanelUncheckedException(e);
        }
    }

    @Override
    protected void buildGUI() {
        setLayout(new CardLayout());
        // The card names are the constants initState uses, and the non-wizard panel is added
        // first, so it is the first card.
        add(this.nonWizardPanel, SampleAlignmentPanel.nonWizardName);
        add(this.wizardPanel, SampleAlignmentPanel.wizardName);
        initState();
    }

    private void initState() {
        CardLayout cl = (CardLayout)(getLayout());
        // Selects the non-wizard view by name rather than relying on the order the cards were
        // added.
        cl.show(this, nonWizardName);
    }

    @Override
    public void stateChanged(ChangeEvent ce) {
        // Both panels receive every event, so the view not on screen is already up to date when it
        // is switched to.
        this.wizardPanel.stateChanged(ce);
        this.nonWizardPanel.stateChanged(ce);
    }

    @Override
    public void actionPerformed(AngleCalcEvent ace)  {
        this.wizardPanel.actionPerformed(ace);
        this.nonWizardPanel.actionPerformed(ace);
    }

    public void addPeakScanListener(LoadPeakScanListener psl) {
        // If the wizard registration throws, the non-wizard registration is skipped and the
        // failure is only logged.
        try {
            this.wizardPanel.addPeakScanListener(psl);
            this.nonWizardPanel.addPeakScanListener(psl);
        } catch (ICEListenerListExceptionBase e) {
            logger.error("SampleAlignmentPanel.addPeakScanListener " + e);
        }
    }

    public class ModeSwitcher extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent me) {
            CardLayout cl = (CardLayout)(getLayout());
            // With two cards, next alternates between them, wrapping from the last card back to
            // the first.
            cl.next(SampleAlignmentPanel.this);
        }

    }

}
