/*
 * Button that paints a vertical gradient from a top color to a bottom color behind its usual text
 * and icon, with the look and feel's own content-area fill turned off. Its preferred size is
 * rounded up to odd width and height whenever a focus indicator is painted.
 */
package ice.swing.buttons;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

public class IceGradientButton extends IceButton {

  private static final long serialVersionUID = 6406127000017079392L;
  private static final Color defaultTopColor = Color.WHITE;
  private static final Color defaultBottomColor = Color.BLUE;
  private Color topColor;
  private Color bottomColor;

  public IceGradientButton() {
    this(defaultTopColor, defaultBottomColor);
  }

  public IceGradientButton(Color c1, Color c2) {
    topColor = c1;
    bottomColor = c2;
    // Without this the look and feel would fill the content area over the gradient painted in
    // paintComponent.
    setContentAreaFilled(false);
  }

  protected void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
      RenderingHints.VALUE_ANTIALIAS_ON);
    int w = getWidth();
    int h = getHeight();
    Paint oldPaint = g2.getPaint();
    // The gradient runs straight down from y=5 to the full height; above y=5 the top color is
    // solid, and because cyclic is false the bottom color holds past the end.
    GradientPaint gradient = new GradientPaint(30f, 5f, topColor, 30f, h,
      bottomColor, false);
    g2.setPaint(gradient);
    g2.fillRect(0, 0, w, h);
    // Restoring the paint first means super.paintComponent draws text and icon with the Graphics
    // state it was given.
    g2.setPaint(oldPaint);
    super.paintComponent(g);
  }

  public Dimension getPreferredSize(JComponent c) {
    Dimension d = c.getPreferredSize();
    // The cast throws ClassCastException when c is not an AbstractButton.
    AbstractButton b = (AbstractButton) c;
    // Ensure size is odd dimension if button is focus-painted
    if (d != null && b.isFocusPainted()) {
      if (d.width % 2 == 0) {
        d.width++;
      }
      if (d.height % 2 == 0) {
        d.height++;
      }
    }
    return d;

  }

  public Dimension getPreferredSize() {
    Dimension d = super.getPreferredSize();
    // Ensure size is odd dimension if button is focus-painted
    if (d != null && isFocusPainted()) {
      // Example: a preferred size of 80x24 with focus painted becomes 81x25, and 81x25 is returned
      // unchanged.
      if (d.width % 2 == 0) {
        d.width++;
      }
      if (d.height % 2 == 0) {
        d.height++;
      }
    }
    return d;
  }

  protected void buildGUI() {

  }

  protected void init() {

  }
}
