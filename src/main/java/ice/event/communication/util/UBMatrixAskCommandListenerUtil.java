/*
 * Builds and recognises the tag that marks responses to UB matrix ask commands, and assembles the
 * full ask command that prints the UB matrix. A tag is the response tag constant, a colon, the
 * command name, a colon and optional metadata. UBMatrixParsedAskResponse later splits a response
 * on those same colons. isStringUBMatrixAskResponse checks only the prefix and ignores case.
 */
package ice.event.communication.util;

import ice.event.communication.UBMatrixAskCommandListener;
import ice.util.CommandBuilder;
import ice.util.PropertiesManager;

import java.text.MessageFormat;

public class UBMatrixAskCommandListenerUtil {

	public static String buildAskResponseTag(UBMatrixAskCommandEnums askEnum)
	{
		String returnValue = null;

		returnValue=
			buildAskResponseTag(askEnum,null);

		return returnValue;
	}

	public static String buildAskResponseTag(UBMatrixAskCommandEnums askEnum,
			String metaData)
	{
		String returnValue = null;

		returnValue = UBMatrixAskCommandListener.UBMATRIX_ASK_CMD_RESPONSE_TAG;
		returnValue +=
			UBMatrixParsedAskResponse.SEPERATOR_TOKEN;
		returnValue +=
			askEnum.toString();
		// A null metaData becomes empty, so the tag still ends with a separator. For example,
		// PRINT_UB with no metadata gives "ub-matrix-cmd-response:PRINT_UB:".
		if( metaData == null )metaData = "";
		returnValue +=
			UBMatrixParsedAskResponse.SEPERATOR_TOKEN;
		returnValue +=
			metaData;

		return returnValue;
	}

	public static boolean isStringUBMatrixAskResponse(String response)
	{
		boolean returnValue = false;
		
		String responseUpperCase = null;

		// Upper-casing both sides makes the prefix match ignore case. A null response throws
		// NullPointerException.
		responseUpperCase = response.toUpperCase();
		
		returnValue = responseUpperCase.startsWith(UBMatrixAskCommandListener.UBMATRIX_ASK_CMD_RESPONSE_TAG.toUpperCase());
		
		return returnValue;
	}
        
        public static String buildUBPrintCommand() {
                String askTag = null;
                String ubPrintCmd = null;
                String askCmd = null;
                
                String[] commandArgs = new String[2];

                MessageFormat messageFormat = null;

                askTag = buildAskResponseTag(UBMatrixAskCommandEnums.PRINT_UB);
                // build the UB Print command
                ubPrintCmd = CommandBuilder.build(PropertiesManager.Properties.UB_PRINT_CMD,commandArgs);
                // The UB print command has already been built from the still-empty array. Only now
                // are the tag and that command placed in the array, as the arguments for the ask
                // command.
                commandArgs[0] = askTag;
                commandArgs[1] = ubPrintCmd;
                askCmd = CommandBuilder.build(PropertiesManager.Properties.ASK_CMD,commandArgs);
                // The ask command text is then used as a MessageFormat pattern and formatted again
                // with the same two arguments, which fills any {0} or {1} placeholders still in
                // it.
                messageFormat = new MessageFormat(askCmd);                
                askCmd = messageFormat.format(commandArgs);
                
                return askCmd;
        }
}
