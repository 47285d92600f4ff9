/*
 * Presents the wrapped stream surrounded by "<profile>" and "</profile>", so a file of sibling
 * elements parses as one XML document. The open tag is pushed back at construction so it is read
 * first. The close tag is pushed back once, the first time the underlying input reports its end,
 * and later reads return -1. The 11-char pushback buffer fits either tag.
 */
package ice.profiling;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

public class ProfileReader extends PushbackReader	{
	private char[] openTag = {'<', 'p', 'r', 'o', 'f', 'i', 'l', 'e', '>'};
	private char[] closeTag = {'<', '/', 'p', 'r', 'o', 'f', 'i', 'l', 'e', '>'};
	private static final int bufflen = 11;
	private boolean endTagInserted = false;
	
	public ProfileReader(Reader in)	{
		super(in, bufflen);
		try {
			this.unread(openTag);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public ProfileReader(Reader in, int size)	{
		// The caller's size is added to the room the tags need.
		super(in, size + bufflen);
		try {
			this.unread(openTag);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int read() throws IOException {
		int readval = super.read();
		if(readval == -1 && !endTagInserted)	{
			this.unread(closeTag);
			endTagInserted = true;
			readval = super.read();
		}
		return readval;
	}
	
	@Override
	public int read(char[] cbuf, int off, int len)	throws IOException {
		int readval = super.read(cbuf, off, len);
		// The close tag is pushed back once, at end of input, and fills the
		// rest of the buffer.
		if(readval == -1  && !endTagInserted)	{
			this.unread(closeTag);
			endTagInserted = true;
			if(readval == -1)
				readval = super.read(cbuf, off, len);
			else
				readval += super.read(cbuf, off + readval, len - readval);
		}
		
		return readval;
	}
	
	public final String getOpenTag()	{ return new String(openTag); }
	public final String getCloseTag()	{ return new String(closeTag); }

}
