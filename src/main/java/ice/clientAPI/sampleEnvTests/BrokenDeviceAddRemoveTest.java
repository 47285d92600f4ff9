/*
 * Randomized soak test that keeps adding, locking, breaking, fixing and destroying five
 * environment devices through the client API. It stops when a key command fails or a fixed device
 * stays unresolved too long. Each pass of the endless loop first polls every pending (just-fixed)
 * device's probe state, then with set odds adds, breaks, removes and fixes one device, then
 * sleeps. Each name sits in exactly one of deviceList or addedList, while brokenList and
 * pendingList hold only added names and never share one.
 */
package ice.clientAPI.sampleEnvTests;

import ice.ClientAPI;
import ice.clientAPI.exceptions.InconsistentClientApiInstanceException;
import ice.commands.Command;
import ice.commands.DeviceAddCommand;
import ice.commands.DeviceDestroyCommand;
import ice.commands.GetDeviceProbeStateCommand;
import ice.commands.SetDeviceBrokenStateCommand;
import ice.commands.SetDeviceLockIDCommand;
import ice.commands.UpdateDeviceBrokenStateCommand;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class BrokenDeviceAddRemoveTest {
    /**
     * Nanoseconds per second, used to turn System.nanoTime differences into whole seconds.
     */
    private static final long NANO = 1000000000;
    /**
     * Seconds a fixed device may keep a nonzero probe state before the test fails.
     */
    private static final long MAX_WAIT_TIME = 60;
    private static class BrokenDeviceAddRemoveTestException extends Exception {
        BrokenDeviceAddRemoveTestException(String description) {
            super(description);
        }
    }
    
    /**
     * Reports failure as false after logging it, so callers decide which failures abort; only add
     * and destroy failures do, and the others are ignored.
     */
    public static boolean runCommand(Command command) throws BrokenDeviceAddRemoveTestException, ICEListenerListExceptionBase {
        command.run();
        if(command.isError() || !command.isSuccess()) {
        	log(new Date().toString() + " command: \"" + command.getCommandString() + "\" failed");
            return false;
        }
        return true;
    }

    private static void log(String msg) {
    	System.out.println("<" + new Date().toString() + "> " + msg);
    }
    
    public static void main(String args[]) throws BrokenDeviceAddRemoveTestException {
        // The server address is the only argument read; without it an index exception is thrown
        // before any connection is made.
        String address = args[0];
        
        ArrayList<String> deviceList = new ArrayList<String>(7);
        ArrayList<String> addedList = new ArrayList<String>(7);
        ArrayList<String> brokenList = new ArrayList<String>(7);
        // pendingList and pendingTimeList are parallel: the nanoTime at index k is when the device
        // at index k was fixed, so every removal drops the same index from both.
        ArrayList<String> pendingList = new ArrayList<String>(7);
        ArrayList<Long> pendingTimeList = new ArrayList<Long>(7);
        Random rand = new Random(new Date().getTime());
        
        deviceList.add("lakeshore331");
        deviceList.add("lakeshore340");
        deviceList.add("OXFORDTEMP");
        deviceList.add("EuroFurnace");
        deviceList.add("OXFORD11T");
        		
        try {
            int i;
            int sleepTime;
            long pWait = 0;
            long pTime = 0;
            String device;
            String iface;
            Command cmd;
            
            ClientAPI adaptor = ClientAPI.getInstance("testUser", address);
            
            try {
                // Blocks until connected; an interrupt here becomes a test exception, and the
                // finally block still runs.
                adaptor.waitForConnection();
            } catch(InterruptedException e) {
                throw new BrokenDeviceAddRemoveTestException("Could not connect to server");
            }
            
            while(true) {
            	// if there are pending devices, let's remove their presence in the pending array
            	i = 0;
            	pTime = 0;
            	pWait = 0;
            	// The index advances only when a device stays pending, because a removal shifts
            	// the next entry into slot i.
            	while(i < pendingList.size()) {
            		pTime = pendingTimeList.get(i);
            		// Integer division truncates: a device fixed 61.7 s ago gives pWait 61, which
            		// exceeds MAX_WAIT_TIME and fails the test; at 60.9 s pWait is 60 and polling
            		// continues.
            		pWait = (System.nanoTime() - pTime) / NANO;
            		device = pendingList.get(i);
            		log("Checking the state of " + device);
                	GetDeviceProbeStateCommand getStateCommand = new GetDeviceProbeStateCommand(device);
            		runCommand(getStateCommand);
	                // A probe state of 0 takes the device off both pending lists, but it stays in
	                // addedList and can be broken again.
	                if(getStateCommand.getState() == 0) {
	                	// great, the fix worked!
	                	log(device + " is done being handled by the broken device manager after " + Long.toString(pWait) + " seconds.");
    					pendingList.remove(i);
    					pendingTimeList.remove(i);
	                } else {
	                	// check to see how long this pending state has been going on for
	                	log(device + " is NOT done being handled by the broken device manager after " + Long.toString(pWait) + " seconds.");
                		if(pWait > MAX_WAIT_TIME) {
                			log(device + " is still being handled after " + Long.toString(MAX_WAIT_TIME) + " seconds!");
                			throw new BrokenDeviceAddRemoveTestException("Fixed " + device + ", but after " + Long.toString(MAX_WAIT_TIME) + " seconds it is still being processed by the broken device manager.");
                		}
                		// One chance in three per poll to ask the server to recheck the broken
                		// state.
                		if(rand.nextInt(3) == 1) {
                    		// maybe we should try and force an update
                    		log("Forcing an update of " + device);
                    		cmd = new UpdateDeviceBrokenStateCommand(device);
                    		runCommand(cmd);
                		}
	                	i++;
	                }
            	}
            	
            	// add a device to the system
            	if(deviceList.size() > 0 && rand.nextInt(3) == 1) {
            		i = rand.nextInt(deviceList.size());
            		device = deviceList.remove(i);
            		log("Adding " + device + " to the system.");
            		// A failed add aborts the test, because the later steps assume the device
            		// exists.
            		if(!runCommand(new DeviceAddCommand(device, DeviceAddCommand.DeviceType.ENV, true))) {
            			throw new BrokenDeviceAddRemoveTestException("Could not add " + device);
            		}
            		addedList.add(device);
            		
            		// once it is added, let's assign it to an interface
            		iface = "if" + rand.nextInt(3);
            		log("Assigning " + device + " to interface " + iface);
            		runCommand(new SetDeviceLockIDCommand(device, iface));
            		Thread.sleep(5);
            	}
            	
            	// break a device in the system
            	if(addedList.size() > 0 && rand.nextInt(3) == 1) {
            		i = rand.nextInt(addedList.size());
           			device = addedList.get(i);
            		if(!brokenList.contains(device) && !pendingList.contains(device)) {
            			brokenList.add(device);
            			log("Breaking " + device);
            			runCommand(new SetDeviceBrokenStateCommand(device, 1));
            		} // else already broken
            	}
            	
            	// remove an added device from the system
            	if(addedList.size() > 0 && rand.nextInt(5) == 1) {
            		i = rand.nextInt(addedList.size());
            		device = addedList.remove(i);
                	/*
                	 * a removed device might be broken, so we remove it
                	 * from the broken list and the pending list so 
                	 * that we don't pick it up in our broken device checks
                	 */
            		i = brokenList.indexOf(device);
            		if(i >= 0) {
            			brokenList.remove(i);
            		}
            		i = pendingList.indexOf(device);
            		if(i >= 0) {
            			pendingList.remove(i);
            			pendingTimeList.remove(i);
            		}
            		deviceList.add(device); // put it back in the device list
            		log("Destroying " + device);
            		// Unlike most commands here, a failed destroy aborts the test.
            		if(!runCommand(new DeviceDestroyCommand(device))) {
            			throw new BrokenDeviceAddRemoveTestException("Failed to remove " + device);
            		}
            	}

            	// repair a broken device in the system
            	if(brokenList.size() > 0 && rand.nextInt(5) == 1) {
            		i = rand.nextInt(brokenList.size());
            		device = brokenList.remove(i);
            		log("Fixing " + device);
            		runCommand(new SetDeviceBrokenStateCommand(device, 0));
            		pendingList.add(device);
            		pendingTimeList.add(System.nanoTime());
            	}
            	
            	// sleep for a random amount of time
            	sleepTime = rand.nextInt(4500) + 500;
        		System.out.print("<" + new Date().toString() + "> " + "Sleeping for " + sleepTime + " seconds...");
            	// An interrupt during this sleep leaves the loop through the empty
            	// InterruptedException handler, and main then returns normally.
            	Thread.sleep(sleepTime);
            	System.out.println("Awake!");
            }
            
        } catch(InconsistentClientApiInstanceException ICAPIe) {
            log("Error getting a client api instance.");
        } catch(ICEListenerListExceptionBase e) {
            e.printStackTrace();
            throw new BrokenDeviceAddRemoveTestException("Listener list error while running a command: " + e.getMessage());
        } catch(InterruptedException e) {
        	
        } finally {
            // Runs on every exit from the try, including test failures, so the client API is
            // closed before any exception propagates.
            ClientAPI.close();
        }
    }
}
