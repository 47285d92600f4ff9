package ice.gui.core.startup;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Shows the start-up logo. Its preferred size is the icon's size; a null icon gives an empty panel.
 */
public class ImagePanel extends JPanel
{
   private static final long serialVersionUID = 1L;
   private ImageIcon icon;

   public ImagePanel(ImageIcon icon)
   {
      super();
      this.icon = icon;
      if(icon != null)
      {
         setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
      }
   }

   @Override
   protected void paintComponent(Graphics g)
   {
      super.paintComponent(g);
      if(icon != null)
      {
         g.drawImage(icon.getImage(), 0, 0, this);
      }
   }
}
