package ice.rubberband;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Controls drawing/erasing of rectangles through a native Windows library.
 * 
 * Win32RubberBand includes a native library (Win32RubberBand.dll), which is copied from the class path
 * into the user's home directory and loaded from there.
 */
public class Win32RubberBand extends RubberBand
{
	private static final String			RESOURCE_DIR		= "ice/rubberband/";
	private static final String			RESOURCE_NAME		= "Win32RubberBand";
	private static final String			RESOURCE_EXTENSION	= ".dll";
	private static final String			RESOURCE_FILE		= RESOURCE_NAME + RESOURCE_EXTENSION;
	

	// logging
	private static final Logger			logger				= Logger.getLogger("RubberBandLogger");

	/**
	 * The static initializer runs loadLibrary once, when the class is first initialized, so the
	 * native methods are bound before any instance calls them.
	 */
	static
	{
		loadLibrary();
	}
	
	public static void loadLibrary()
	{

		// load library
		ClassLoader cl = Win32RubberBand.class.getClassLoader();
		// The DLL is looked up by bare file name at the root of the class path. If it is absent,
		// nothing is loaded and only a debug message is logged.
		InputStream is = cl.getResourceAsStream(RESOURCE_FILE);
		String sep = "/";

		if (is != null)
		{
			// binary resource, copied to a physical file so it can be loaded
			File physicalFile = new File(System.getProperty("user.home") + "/jice");
			physicalFile.mkdirs();
			physicalFile = new File(physicalFile.getAbsolutePath() + sep + RESOURCE_NAME + RESOURCE_EXTENSION);
			
			FileOutputStream str = null;
			try
			{
				// Opening the stream truncates any copy left by an earlier run, so the file on
				// disk always matches the class path resource.
				str = new FileOutputStream(physicalFile);

				// Copying happens in 1024-byte chunks. Only length bytes are written because the
				// last read is usually shorter than the buffer.
				byte[] bytes = new byte[1024];
				int length = is.read(bytes);
				while (length != -1)
				{
					str.write(bytes, 0, length);
					length = is.read(bytes);
				}

			} catch (FileNotFoundException fnfe)
			{
				logger.error("Unable to find file.  THIS SHOULDN'T HAPPEN (since I created the file).", fnfe);
				if (physicalFile.exists())
				{
					// a copy left by an earlier run, possibly held open by another instance, is loaded instead
					System.load(physicalFile.getAbsolutePath());
				}
				return;
			} catch (IOException ioe)
			{
				logger.error("Unable to write to file", ioe);
				return;
			} finally
			{
				// This runs on success and on both early returns. str is still null if opening the
				// file failed, which the close helpers accept.
				close(is);
				close(str);
			}

			// System.load needs an absolute path. It is reached only when the whole copy finished
			// without an exception.
			System.load(physicalFile.getAbsolutePath());
		} else
		{
			logger.debug("Unable to locate resource file (" + RESOURCE_FILE + ") in class path.");
		}
	}

	/**
	 * Closing never throws. A failure is logged and otherwise ignored.
	 */
	public static void close(InputStream is)
	{
		try
		{
			if (is != null)
			{
				is.close();
			}
		} catch (IOException ioe)
		{
			logger.error("Unable to close input stream.", ioe);
		}
	}

	public static void close(OutputStream os)
	{
		try
		{
			if (os != null)
			{
				os.close();
			}
		} catch (IOException ioe)
		{
			logger.error("Unable to close output stream.", ioe);
		}
	}
	
    // current rectangle.
    private Rectangle   currentRect1;
    private Rectangle   currentRect2;
    
    // communication with C
    private native void drawRectangle(int x, int y, int width, int height);
    private native void clearRectangle(int x, int y, int width, int height);
    private native void cleanup();

	
	public void paint(Graphics g, Rectangle r)
	{
		// create the new cursor and draw it
		try
		{
			// The previous rectangle is cleared with its own coordinates before the new one
			// replaces it. Otherwise it would stay on screen.
			clear();
			currentRect1 = r;
			draw(currentRect1, true);
		} catch (Exception e)
		{
			logger.error("Unable to draw rectangle.", e);
			System.out.println("ice.rubberband.Win32RubberBand.drawRectangle error!");
		}
	}

	/* (non-Javadoc)
	 * @see ice.rubberband.RubberBand#clear()
	 */
	public void clear()
	{
		// draw ignores null, so clearing when nothing is shown does nothing.
		draw(currentRect1, false);
		currentRect1 = null;
	}
	
    /**
     * Private utility routine to draw or clear a rectangle.
     * @param r the rectangle, nothing is done if null.
     * @param xor true to draw the rectangle, false to clear it.
     */
    private void draw(Rectangle r, boolean xor)
    {
    	if(r == null) return;
    	
    	if (xor) // draw = true
    	{
    		drawRectangle(r.x, r.y, r.width, r.height);
    	}
    	else // clear = false
    	{
    		clearRectangle(r.x, r.y, r.width, r.height);
    	}
    }

    public void paint(Graphics g, Rectangle r1, Rectangle r2)
    {
        // created the new cursor and draw it
    	clearBoth();
    	// clearBoth has already removed both old rectangles. Either new one may be null, and a
    	// null one is simply not drawn.
    	currentRect1 = r1;
    	currentRect2 = r2;
    	draw(currentRect1, true);
    	draw(currentRect2, true);
    }

    public void clearBoth()
    {
    	// delete the old cursor
    	draw(currentRect1, false);
    	draw(currentRect2, false);
    	currentRect1 = null;
    	currentRect2 = null;
    }

	
}
