package ice.util;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Image helpers.
 */
public class ImageUtil {

	private static final float GHOST_ALPHA = 0.5f;

	private ImageUtil() {
	}

	/**
	 * Returns a half-transparent copy of the image, used for items held on the clipboard after a
	 * cut. A null image, or one without a known size, is returned unchanged.
	 */
	public static Image createGhostImage(Image image) {
		if (image == null)
			return null;
		// ImageIcon waits until the image is loaded, so its width and height are known.
		ImageIcon icon = new ImageIcon(image);
		int width = icon.getIconWidth();
		int height = icon.getIconHeight();
		if (width <= 0 || height <= 0)
			return image;
		BufferedImage ghost = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = ghost.createGraphics();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, GHOST_ALPHA));
		g.drawImage(icon.getImage(), 0, 0, null);
		g.dispose();
		return ghost;
	}
}
