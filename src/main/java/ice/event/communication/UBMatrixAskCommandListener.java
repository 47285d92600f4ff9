package ice.event.communication;

import ice.event.communication.util.UBMatrixParsedAskResponse;
import ice.util.ICEListenerList.ICEListener;

/**
 * This interface defines a event listener interface for the
 * responses to UB matrix related ask commands sent to the
 * TAS instrument.
 * 
 * UBMatrixAskCommandListenerUtil.isStringUBMatrixAskResponse(String);
 */
public interface UBMatrixAskCommandListener extends ICEListener {
	
	/**
	 * Prefix of every ask response tag. isStringUBMatrixAskResponse matches it case-insensitively.
	 */
	public final String UBMATRIX_ASK_CMD_RESPONSE_TAG = 
		"ub-matrix-cmd-response";
	
	public void actionPerformed(UBMatrixParsedAskResponse event);
}
