/*
 * Image button with two sets of normal, pressed and rollover images, starting with set one shown.
 * Every action event the button fires itself flips it to the other set, and subclasses can force a
 * set with setLookStateOne or setLookStateTwo. A switch swaps the three inherited ImageButton
 * image fields but keeps the role that was on screen, so a switch while the mouse hovers shows the
 * new set's rollover image at once. getState reports the current set.
 */
package ice.swing.buttons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

public class TwoStateImageButton extends ImageButton implements ActionListener {

  private static final long serialVersionUID = 1L;

  public enum StateEnum{
    STATEONE,
    STATETWO
  }
  
  private ImageIcon stateOneNormalImage  = null;
  private ImageIcon stateOnePressedImage = null;
  private ImageIcon stateOneRolloverImage = null;
  
  private ImageIcon stateTwoNormalImage  = null;
  private ImageIcon stateTwoPressedImage = null;
  private ImageIcon stateTwoRolloverImage = null;
  
  /**
   * Current look; STATEONE until a click or a setLook call changes it.
   */
  private StateEnum isStateOne = StateEnum.STATEONE;
  
  public TwoStateImageButton(ImageIcon stateOneNormalImage, 
		                     ImageIcon stateOnePressedImage, 
		                     ImageIcon stateOneRolloverImage,
		                     ImageIcon stateTwoNormalImage,
		                     ImageIcon stateTwoPressedImage,
		                     ImageIcon stateTwoRolloverImage){
	    super(stateOneNormalImage, stateOnePressedImage, stateOneRolloverImage);
		this.stateOneNormalImage = stateOneNormalImage;
	    this.stateOnePressedImage = stateOnePressedImage;
	    this.stateOneRolloverImage = stateOneRolloverImage;
	    
	    this.stateTwoNormalImage = stateTwoNormalImage;
	    this.stateTwoPressedImage = stateTwoPressedImage;
	    this.stateTwoRolloverImage = stateTwoRolloverImage;
	    
	    isStateOne = StateEnum.STATEONE;
	    // Listening to its own events is what makes each fired click flip the look.
	    addActionListener(this);
  }
  
  protected void setLookStateOne(){
		isStateOne = StateEnum.STATEONE;
		setImages(stateOneNormalImage, stateOnePressedImage, stateOneRolloverImage);
  }
  
  protected void setLookStateTwo(){
	  isStateOne = StateEnum.STATETWO;
	  setImages(stateTwoNormalImage, stateTwoPressedImage, stateTwoRolloverImage);
  }
  
  public StateEnum getState(){
	  return isStateOne;
  }
  
  private void setImages(final ImageIcon normalImage, 
		                 final ImageIcon pressedImage,
		                 final ImageIcon rolloverImage ){
	// Comparison is by identity: if the old pressed image was showing, the new pressed image
	// shows. If nothing matches, as when activeImage is null, it stays as it is; if two roles
	// share one icon, the first match wins.
	if(activeImage == this.normalImage){
  	  activeImage = normalImage;
    }else if(activeImage == this.pressedImage){
  	  activeImage = pressedImage;
    }else if(activeImage == this.rolloverImage){
  	  activeImage = rolloverImage;
    }
	// The fields must be replaced only after the comparison above, which reads the old images.
	this.normalImage = normalImage;
	this.pressedImage = pressedImage;
	this.rolloverImage = rolloverImage;
	repaint();
  }
  
  public void actionPerformed(ActionEvent e){
	  Object source = null;
	  source = e.getSource();
	  // Only events fired by this button toggle the state; events from other sources are ignored.
	  if(source == this){
		if(isStateOne == StateEnum.STATEONE){
		  setLookStateTwo();
		}else{
		  setLookStateOne();
		}
	  }
  }
  
}
