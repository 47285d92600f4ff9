/*
 * Root checked exception for these exception classes. Its constructors pass straight to Exception,
 * and toString is overridden to append one line per stack frame, so string concatenation or
 * logging of an instance prints the full trace.
 */
package ice.exceptions;

public class ICEBaseException extends Exception {

  private static final long serialVersionUID = 1L;

  public ICEBaseException() {
    super();
  }

  public ICEBaseException(String arg0, Throwable arg1) {
    super(arg0, arg1);
  }

  public ICEBaseException(String arg0) {
    super(arg0);
  }

  public ICEBaseException(Throwable arg0) {
    super(arg0);
  }

  /**
   * modified String conversion: adds stack trace
   */
  public String toString() {
    StringBuffer stringBuffer = new StringBuffer();
    String returnValue = null;
    StackTraceElement[] elements = getStackTrace();
    stringBuffer.append(super.toString() + "\n");
    int n = elements.length;
    // Each frame becomes a line like "at pkg.Cls.method(File.java:42)". When a frame lacks that
    // data, the file prints as null and the line number as a negative value.
    for (int i = 0; i < n; i++) {
      stringBuffer.append("at " + elements[i].getClassName() + "."
          + elements[i].getMethodName() + "(" + elements[i].getFileName()
          + ":" + elements[i].getLineNumber() + ")\n");
    }
    returnValue = stringBuffer.toString();
    return returnValue;
  }
}
