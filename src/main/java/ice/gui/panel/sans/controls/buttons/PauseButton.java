/*
 * A key-bound button that triggers PauseAutoCollectionAction and switches its label between pause
 * and resume by listening for instrument state changes. init gets the instrument from the
 * Controller singleton, subscribes the button to its property changes and attaches the pause
 * action. If subscribing throws, the error is logged and the button still works but its label no
 * longer follows the instrument state.
 */
package ice.gui.panel.sans.controls.buttons;

import ice.Controller;
import ice.data.tas.bt7.Instrument;
import ice.event.communication.InstrumentValueChangedEvent;
import ice.event.communication.InstrumentValueChangedListener;
import ice.gui.panel.sans.actions.PauseAutoCollectionAction;
import ice.swing.buttons.KeyResponseButton;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import javax.swing.AbstractAction;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

public class PauseButton extends KeyResponseButton
        implements
            InstrumentValueChangedListener {
    /**
     * Label used in every state except pause, and whenever the button is disabled.
     */
    public static final String pause = "F11: Pause Auto Collection";

    /**
     * Label used only while the button is enabled and the new instrument state is pause.
     */
    public static final String resume = "F11: Resume Auto Collection";

    public PauseButton(String text, String actionCommand, int key) {
        super(text, actionCommand, key);
    }

    @Override
    protected void init(String actionCommand, AbstractAction action, int key) {
        super.init(actionCommand, action, key);

        Controller controller = Controller.getReference();
        Instrument instrument = controller.getInstrument();
        // The listener is registered on the instrument object returned at this moment. A different
        // instrument set on the controller later would not reach this button.
        try {
            instrument.addPropertyChangeListener(this);
        } catch (ICEListenerListExceptionBase e) {
            // Reported to the ErrorLogger log4j logger instead of being thrown, so construction
            // still completes.
            Logger.getLogger("ErrorLogger").error("PauseButton.init "
                                                          + e);
        }
        ActionListener pauseAction = new PauseAutoCollectionAction();
        addActionListener(pauseAction);
    }

    @Override
    public void actionPerformed(InstrumentValueChangedEvent evt) {
        // Only events whose source is an Instrument and whose property is state change the label.
        // All other events are ignored.
        if (evt.getSource() instanceof Instrument) {
            Instrument instrument = (Instrument) evt.getSource();
            String propertyName = evt.getPropertyName();
            if ("state".equals(propertyName)) {
                Instrument.State newState = (Instrument.State) evt.getNewValue();
                Instrument.State oldState = (Instrument.State) evt.getNewValue();

                // For example, enabled with new state pause shows the resume text, while enabled
                // with any other state, or disabled with any state, shows the pause text.
                boolean enabled = isEnabled();
                if (enabled) {
                    switch (newState) {
                        case pause:
                            setText(resume);
                            break;
                        default:
                            setText(pause);
                            break;
                    }
                } else {
                    setText(pause);
                }
            }
        }
    }
}
