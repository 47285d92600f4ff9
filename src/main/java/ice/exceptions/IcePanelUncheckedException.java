/*
 * Unchecked counterpart of IcePanelException, with the same display flag: true unless the last
 * constructor or setFullDisplay sets it otherwise, and read back through isFullMessage. As a
 * RuntimeException it needs no throws clause and does not get ICEBaseException's stack-trace
 * toString.
 */
package ice.exceptions;

public class IcePanelUncheckedException extends RuntimeException {

  private static final long serialVersionUID = -2999487240584454507L;
  private boolean display;

  public IcePanelUncheckedException(String arg0) {
    super(arg0);
    display = true;
  }

  public IcePanelUncheckedException(Throwable arg0) {
    super(arg0);
    display = true;
  }

  public IcePanelUncheckedException(String arg0, Throwable arg1) {
    super(arg0, arg1);
    display = true;
  }

  public IcePanelUncheckedException(String arg0, Throwable arg1,
      boolean display) {
    super(arg0, arg1);
    this.display = display;
  }

  public boolean isFullMessage() {
    return display;
  }

  public void setFullDisplay(boolean display) {
    this.display = display;
  }
}
