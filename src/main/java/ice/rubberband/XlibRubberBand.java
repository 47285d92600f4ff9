package ice.rubberband;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Controls drawing/erasing of rectangles through a native Unix library.
 * 
 * XlibRubberBand includes a native library (librubberbandlib.so), which is copied from the class path
 * into the user's home directory and loaded from there.
 */
public class XlibRubberBand extends RubberBand
{
	private static final String			RESOURCE_DIR		= "src/ice/rubberband/";
	private static final String			RESOURCE_NAME		= "rubberbandlib";
	private static final String			RESOURCE_EXTENSION	= ".so";
	/**
	 * The resource is looked up as "lib" + name + ".so", but it is written to disk without the
	 * "lib" prefix.
	 */
	private static final String			RESOURCE_FILE		= "lib" + RESOURCE_NAME + RESOURCE_EXTENSION;
	

	/**
	 * Runs once at class initialization, before any native method can be called.
	 */
	static
	{
		loadLibrary();
	}
	
	public static void loadLibrary()
	{
		System.out.println(System.getProperty("user.dir"));

		// load library
		ClassLoader cl = XlibRubberBand.class.getClassLoader();
		InputStream is = cl.getResourceAsStream(RESOURCE_FILE);
		String sep = "/";

		if (is != null)
		{
			// binary resource, copied to a physical file so it can be loaded
			File physicalFile = new File(System.getProperty("user.home") + "/.jice");
			physicalFile.mkdirs();
			physicalFile = new File(physicalFile.getAbsolutePath() + sep + RESOURCE_NAME + RESOURCE_EXTENSION);
			
			FileOutputStream str = null;
			try
			{
				// Opening the stream truncates any existing copy, so each load rewrites the
				// library from the class path.
				str = new FileOutputStream(physicalFile);

				// The library is copied in 1024-byte chunks. Only the bytes actually read are
				// written, since the final read is usually short.
				byte[] bytes = new byte[1024];
				int length = is.read(bytes);
				while (length != -1)
				{
					str.write(bytes, 0, length);
					length = is.read(bytes);
				}

			} catch (FileNotFoundException fnfe)
			{
				System.out.println("Unable to find file.  THIS SHOULDN'T HAPPEN (since I created the file).");
				return;
			} catch (IOException ioe)
			{
				System.out.println("Unable to write to file");
				return;
			} finally
			{
				// This runs after success and after both early returns. str stays null if the file
				// could not be opened, and close accepts null.
				close(is);
				close(str);
			}

			// Reached only when the copy completed. System.load requires the absolute path.
			System.load(physicalFile.getAbsolutePath());
		} else
		{
			System.out.println("Unable to locate resource file (" + RESOURCE_FILE + ") in class path.");
		}
	}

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
			System.out.println("Unable to close input stream.");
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
			System.out.println("Unable to close output stream.");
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
		clear();
		currentRect1 = r;
		draw(currentRect1, true);
	}

	/* (non-Javadoc)
	 * @see ice.rubberband.RubberBand#clear()
	 */
	public void clear()
	{
		// Does nothing if no rectangle is shown, because draw ignores null.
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
    	// Both previous rectangles are already cleared. A null argument leaves that slot empty and
    	// undrawn.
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
