/*
 * Carries a fatal error's description as one string, set only at construction.
 */
package ice.event;

public class FatalErrorEvent
{
    private String data;

    public FatalErrorEvent(String data)
    {
        this.data = data;
    }

    public String getData()
    {
        return data;
    }
}
