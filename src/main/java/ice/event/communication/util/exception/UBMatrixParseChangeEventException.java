/*
 * Checked exception type whose four constructors pass message and cause unchanged to
 * ICEBaseException, so its toString also prints the stack trace added there.
 */
package ice.event.communication.util.exception;

import ice.exceptions.ICEBaseException;

public class UBMatrixParseChangeEventException extends ICEBaseException {

  private static final long serialVersionUID = 1L;

  public UBMatrixParseChangeEventException() {
    super();
  }

  public UBMatrixParseChangeEventException(String message, Throwable cause) {
    super(message, cause);
  }

  public UBMatrixParseChangeEventException(String message) {
    super(message);
  }

  public UBMatrixParseChangeEventException(Throwable cause) {
    super(cause);
  }
}
