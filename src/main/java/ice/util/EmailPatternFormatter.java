package ice.util;

import java.util.regex.Pattern;

/** EmailPatternFormatter is a RegexPatternFormatter that accepts only
 *  e-mail addresses of the form name@domain.tld.
 */
public class EmailPatternFormatter extends RegexPatternFormatter 
{
    /** local part, "@", then dot-separated domain labels ending in a top-level domain */
    private static final Pattern EMAIL_PATTERN =
        Pattern.compile("[A-Za-z0-9._%+'-]+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,}");

    public EmailPatternFormatter() 
    {
        super(EMAIL_PATTERN);
    }
}
