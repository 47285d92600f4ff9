package ice.util;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.DefaultFormatter;

/** RegexPatternFormatter is a formatter that uses a regular expression
 *  to verify the input in a formatted text field.
 *
 *@see        java.util.regex.Pattern
 */
public class RegexPatternFormatter extends DefaultFormatter 
{
    /**
     * Both keys are looked up through I18N. The parse-error text is used as a MessageFormat
     * pattern whose {0} receives the rejected input.
     */
    protected static final String MISSING_FORMATTER_KEY = "ice.util.RegexPatternFormatter.errorMessage.missingFormatter";
    protected static final String PARSE_ERROR_KEY = "ice.util.RegexPatternFormatter.errorMessage.parseError";

    /** the Matcher built from the Pattern used in this formatter */
    protected Matcher  matcher = null;

    /** Construct a RegexPatternFormatter with a null regular expression
     *  Pattern instance.
     */
    public RegexPatternFormatter() 
    {
        init(null);
    }

    /** Construct a RegexPatternFormatter with a passed in Pattern instance 
     *  specifying the regular expression.
     */
    public RegexPatternFormatter(Pattern regex) 
    {
        init(regex);
    }

    protected void init(Pattern regex) 
    {
        // Insert mode rather than overwrite mode; the whole text is still checked against the
        // pattern in stringToValue.
        setOverwriteMode(false);
        setPattern(regex);
    }

    /** Set the regular expression that will be used when parsing
     */
    public void setPattern(Pattern regex) 
    {
        if( regex != null )
        {
            // One Matcher is created against empty input and then reset with each string in
            // stringToValue.
            matcher = regex.matcher("");
        }
        else
        {
            matcher = null;
        }
    }

    /**
     *  Parses text returning an arbitrary Object. Some formatters may return
     *  null.
     *
     *@param  string              The string to parse
     *@return                     Parsed value
     *@exception  ParseException  if there is an error in the conversion
     */
    @Override
    public Object stringToValue(String string) throws ParseException
    {
        Object returnValue = null;
        String errorString = null;

        // With no pattern set, every input is rejected at offset 0, including null.
        if( matcher == null )
        {
            errorString = I18N.getString( MISSING_FORMATTER_KEY );
            throw new ParseException( errorString, 0 );
        }

        // Null input skips the match and returns null.
        if( string != null )
        {
            matcher.reset( string );
            // matches() needs the whole string to match, not a prefix or substring; the pattern
            // \d+ rejects "12a".
            if( !matcher.matches() )
            {
                errorString = I18N.getString(PARSE_ERROR_KEY);
                errorString = MessageFormat.format(errorString, string );
                throw new ParseException( errorString, 0 );
            }
            
            // DefaultFormatter converts the text to the value class only after the match has
            // passed.
            returnValue = super.stringToValue(string);
        }
        return returnValue;
    }
}
