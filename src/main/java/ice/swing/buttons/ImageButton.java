/*
 * Custom AbstractButton that draws one of three images (normal, pressed, rollover) and handles the
 * mouse itself instead of going through a look and feel. The clickable area is the ellipse
 * inscribed in the normal image, and press, release, enter and exit events switch the shown image
 * and repaint. A release inside that ellipse fires an ActionEvent to all registered action
 * listeners. Its size is fixed to the normal image, which must therefore be non-null.
 */
package ice.swing.buttons;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;

import javax.swing.AbstractButton;
import javax.swing.DefaultButtonModel;
import javax.swing.ImageIcon;

public class ImageButton extends AbstractButton implements MouseMotionListener,
  MouseListener {

  protected ImageIcon activeImage;
  protected ImageIcon normalImage;
  protected ImageIcon pressedImage;
  protected ImageIcon rolloverImage;

  protected Shape shape;
  /**
   * Set by every press wherever it lands and cleared by every release.
   */
  boolean mouseIsDown = false;


  public ImageButton(ImageIcon normalImage, ImageIcon pressedImage,
    ImageIcon rolloverImage) {
    
    super();
    // AbstractButton does not create a model on its own, so a DefaultButtonModel is installed
    // here.
    setModel(new DefaultButtonModel());
    this.normalImage = normalImage;
    this.pressedImage = pressedImage;
    this.rolloverImage = rolloverImage;
    activeImage = this.normalImage;

    // Example: for a 40x20 image the point (1,1) lies outside the ellipse, so presses in the
    // corners are ignored.
    shape = new Ellipse2D.Double(0, 0, this.normalImage.getIconWidth(),
        this.normalImage.getIconHeight());
    // Preferred, minimum and maximum sizes all match the normal image, so layouts keep the button
    // at exactly that size.
    setPreferredSize(new Dimension(this.normalImage.getIconWidth(),
      this.normalImage.getIconHeight()));
    setMaximumSize(new Dimension(this.normalImage.getIconWidth(),
      this.normalImage.getIconHeight()));
    setMinimumSize(new Dimension(this.normalImage.getIconWidth(),
      this.normalImage.getIconHeight()));
    // Non-opaque so the parent is painted beneath and shows through transparent pixels.
    setOpaque(false); 
    addMouseMotionListener(this);
    addMouseListener(this);
  }

  public ImageButton(ImageIcon image, ImageIcon pressedImage) {
    this(image, pressedImage, null);
  }

 
  protected void paintComponent(Graphics g) {
    // Drawing on a copy that is disposed in the finally block leaves the caller's Graphics
    // unchanged.
    Graphics2D g2d = (Graphics2D) g.create();
    try {
      // activeImage is null when the image for the current role is null, such as rollover from the
      // two-argument constructor; then nothing is drawn.
      if (activeImage != null) {
        activeImage.paintIcon(this, g2d, 0, 0);
      }
    } finally {
      g2d.dispose();
    }
  }
 

  /**
   * Reports the normal image size whatever bounds the layout has set.
   */
  public Dimension getSize() {
    return new Dimension(normalImage.getIconWidth(), normalImage
      .getIconHeight());
  }

  public Dimension getSize(Dimension rv) {
    rv.width = normalImage.getIconWidth();
    rv.height = normalImage.getIconHeight();
    return rv;
  }

  public void mouseDragged(MouseEvent me) {
    
  }

  public void mouseMoved(MouseEvent me) {
    Point point = me.getPoint();
 
  }

  public void mouseClicked(MouseEvent me) {
 
    
  }
  public void mouseEntered(MouseEvent me) {
    
    // Coming back onto the button while a press is still held shows the pressed image again.
    if (mouseIsDown) {
      activeImage = pressedImage;
    }
    else {
      activeImage = rolloverImage;
    }
    repaint();
  }

  public void mouseExited(MouseEvent me) {
    if (mouseIsDown){
      activeImage = rolloverImage;
    }
    else{
      activeImage = normalImage;
    }
    repaint();
  }

  public void mousePressed(MouseEvent me) {
    Point point = me.getPoint();
    // Only a press inside the ellipse shows the pressed image, but mouseIsDown is set in either
    // case.
    if (shape.contains(point)) {
      activeImage = pressedImage;
      repaint();
    }
    mouseIsDown = true;
  }

  public void mouseReleased(MouseEvent me) {
    Point point = me.getPoint();
    // Only the release point is tested; a press outside followed by a release inside still fires,
    // with the button text as the command.
    if (shape.contains(point)) {
      ActionEvent ae = new ActionEvent(this,
        ActionEvent.ACTION_PERFORMED, getText(), me.getWhen(), me
          .getModifiers());
      // This notifies every listener added with addActionListener, such as the stop and pause
      // actions that subclasses register.
      fireActionPerformed(ae);
      activeImage = rolloverImage;
    }
    else{
      activeImage = normalImage;
    }
    mouseIsDown = false;
    repaint();
  }

}
