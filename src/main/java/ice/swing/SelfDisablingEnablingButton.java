package ice.swing;

import ice.swing.buttons.ActionListeningButton;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * <p>This <code>ActionListeningButton</code> will disable itself when it
 * is itself the source of an action event.</p> 
 */
public abstract class SelfDisablingEnablingButton extends ActionListeningButton implements KeyListener {
	
    public SelfDisablingEnablingButton() {;}
	
	public SelfDisablingEnablingButton(Action action) {
		super(action);
	}
	
	public SelfDisablingEnablingButton(Icon icon) {
		super(icon);
	}
	
	public SelfDisablingEnablingButton(String text, Icon icon) {
		super(text, icon);
	}
	
	public SelfDisablingEnablingButton(String text) {
		super(text);
	}
	
	/**
	 * Leaves this button in the default state (enabled).  Subclasses need
	 * to implement any non-default initialization.
	 */
	protected void initialize() {}
	
	/**
	 * <p>Determines whether this object should enable or disable itself
	 * and does so by calling <code>setEnabled()</code>.</p>
	 * @param e the <code>ActionEvent</code> that is to be evaluated.
	 */
	protected final void respondToExternalSource(ActionEvent e) {
		// The result is unboxed, so an override of shouldIEnable must not return null.
		Boolean shouldIEnable = false;
		shouldIEnable = this.shouldIEnable(e);
		this.setEnabled(shouldIEnable.booleanValue() );
	}
	
	/**
	 * <p>Specifies whether the just received <code>ActionEvent</code>
	 * should cause this button to enable itself.</p>
	 * @param e the <code>ActionEvent</code> that is to be evaluated.
	 */
	protected Boolean shouldIEnable(ActionEvent e) { return true; }
	
    // Specify how to to self disable when the event is caused by me.
	/**
	 * <p>This method causes the button to disable itself when the action
	 * event was caused by <code>this</code> button.</p>
	 * 
	 * <p>As part of its functionality, it calls an abstract method called
	 * <code>doExtraWorkWhenRespondingToSelf()</code>.  Override that one and do
	 * some non-generic work.</p>
	 * 
	 * @param e the <code>ActionEvent</code> that is to be evaluated.
	 */
	protected final void respondToSelf(ActionEvent e) {
        String actionCommand = null;
        String thisActionCommand = null;
    	actionCommand = e.getActionCommand();
        thisActionCommand = this.getActionCommand();
        // A self-caused event is recognised by an equal action command, not by the event source,
        // so another source using the same command also disables this button. The event's command
        // must be non-null.
        if ( 0 == actionCommand.compareTo(thisActionCommand) ) {
            // The hook runs before the disable, so it still sees the button enabled.
            this.doExtraWorkWhenRespondingToSelf(e);
            this.setEnabled(false);
        }		
    }
	
	/**
	 * Any additional work you would like to do.
	 * @param e the <code>ActionEvent</code> that is to be evaluated.
	 */
	protected abstract void doExtraWorkWhenRespondingToSelf(ActionEvent e);

	/**
	 * <p>This method computes whether this button should be enabled or
	 * disabled because of a <code>KeyEvent</code> and enable/disables this
	 * button accordingly.</p>
	 * @param e the <code>KeyEvent</code> to evaluate
	 */		
    public final void keyPressed(KeyEvent e) {
		// All three key callbacks apply the same rule, so the enabled state follows the most
		// recent key event of any kind. An override of shouldIEnableOnKeyEvent must not return
		// null.
		Boolean shouldIEnableMani = false;
		shouldIEnableMani = this.shouldIEnableOnKeyEvent(e);
		this.setEnabled(shouldIEnableMani.booleanValue() );
	}
	
	/**
	 * <p>This method computes whether this button should be enabled or
	 * disabled because of a <code>KeyEvent</code> and enable/disables this
	 * button accordingly.</p>
	 * @param e the <code>KeyEvent</code> to evaluate
	 */	
	public final void keyReleased(KeyEvent e) {
		Boolean shouldIEnableMani = false;
		shouldIEnableMani = this.shouldIEnableOnKeyEvent(e);
		this.setEnabled(shouldIEnableMani.booleanValue() );
	}
	
	/**
	 * <p>This method computes whether this button should be enabled or
	 * disabled because of a <code>KeyEvent</code> and enable/disables this
	 * button accordingly.</p>
	 * @param e the <code>KeyEvent</code> to evaluate
	 */	
	public final void keyTyped(KeyEvent e) {
		Boolean shouldIEnableMani = false;
		shouldIEnableMani = this.shouldIEnableOnKeyEvent(e);
		this.setEnabled(shouldIEnableMani.booleanValue() );
	}
	
	/**
	 * <p>Determines whether this <code>SelfDisablingEnablingButton</code>
	 * should be enabled given the just received <code>KeyEvent</code>.</p>
	 * @param e the <code>KeyEvent</code> to evaluate
	 * @return a <code>Boolean</code> specifying whether this button should
	 * be enabled
	 */
	protected Boolean shouldIEnableOnKeyEvent(KeyEvent e) { return true; }
	

}
