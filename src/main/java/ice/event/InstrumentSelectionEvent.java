/*
 * Event carrying the Server chosen when an instrument is selected.
 */
package ice.event;

import ice.data.Server;

public class InstrumentSelectionEvent
{
	private Server server;
	
	public InstrumentSelectionEvent(Server server)
	{
		this.server = server;
	}
	
	public Server getServer()
	{
		return(server);
	}
}
