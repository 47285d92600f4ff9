/*
 * Randomized soak test that repeatedly breaks, locks, moves and fixes nine analyzer motors through
 * the client API. It stops when a fixed motor stays unresolved too long or a listener error
 * occurs. Each pass polls every pending motor's probe state, then may break one idle motor and fix
 * one broken motor, then sleeps a random time. A motor moves from deviceList (idle) to brokenList
 * to pendingList and back, so it is always in exactly one list.
 */
package ice.clientAPI.sampleEnvTests;

import ice.ClientAPI;
import ice.clientAPI.exceptions.InconsistentClientApiInstanceException;
import ice.commands.Command;
import ice.commands.GetDeviceProbeStateCommand;
import ice.commands.MoveCommand;
import ice.commands.SetDeviceBrokenStateCommand;
import ice.commands.SetDeviceLockIDCommand;
import ice.commands.UpdateDeviceBrokenStateCommand;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class BrokenDeviceTest {
    private static final long NANO = 1000000000;
    /**
     * Seconds a fixed motor may keep a nonzero probe state before the test fails.
     */
    private static final long MAX_WAIT_TIME = 60;
    
    private static class BrokenDeviceTestException extends Exception {
        BrokenDeviceTestException(String description) {
            super(description);
        }
    }
    
    /**
     * Prints failed commands but never stops the test for them; it returns the response text,
     * which the callers here ignore.
     */
    public static String runCommand(Command command) throws BrokenDeviceTestException, ICEListenerListExceptionBase {
        command.run();
        if(command.isError() || !command.isSuccess()) {
            System.out.println("command: \"" + command.getCommandString() + "\" failed");
        }
        return command.getResponse();
    }
    
    public static void main(String args[]) throws BrokenDeviceTestException {
        // The server address is the only argument; without it an index exception is thrown before
        // the try.
        String address = args[0];
        ArrayList<String> deviceList = new ArrayList<String>(9);
        ArrayList<String> brokenList = new ArrayList<String>(9);
        ArrayList<String> pendingList = new ArrayList<String>(9);
        // Parallel to pendingList: index k holds the nanoTime at which the motor at index k was
        // fixed, so both lists lose the same index together.
        ArrayList<Long> pendingTimeList = new ArrayList<Long>(9);
        String device;
        Command cmd;
        String iface;
        int i;
        long pTime = 0;
        long pWait = 0;
        int sleepTime;
        Random rand = new Random(new Date().getTime());
        
        // Names run from AnalyzerThetaMotor01 to AnalyzerThetaMotor09, because the prefix ends in
        // 0 and i goes from 1 to 9.
        for(i = 1; i <= 9; i++) {
            device = "AnalyzerThetaMotor0" + i;
            deviceList.add(device);
        }
        
        try {
            ClientAPI adaptor = ClientAPI.getInstance("testUser", address);
            
            try {
                adaptor.waitForConnection();
            } catch(InterruptedException e) {
                throw new BrokenDeviceTestException("Could not connect to server");
            }
            
            while(true) {
                // if there are pending devices, let's remove their presence in the pending array
                i = 0;
                pTime = 0;
                pWait = 0;
                // The index advances only when a motor stays pending, because a removal shifts the
                // next entry into slot i.
                while(i < pendingList.size()) {
                    pTime = pendingTimeList.get(i);
                    // Integer division truncates: a motor fixed 61.7 s ago gives pWait 61, which
                    // exceeds MAX_WAIT_TIME and throws; 60.9 s gives 60 and keeps polling.
                    pWait = (System.nanoTime() - pTime) / NANO;
                    device = pendingList.get(i);
                    System.out.println("Checking the state of " + device);
                    GetDeviceProbeStateCommand getStateCommand = new GetDeviceProbeStateCommand(device);
                    runCommand(getStateCommand);
                    if(getStateCommand.getState() == 0) {
                        // great, the fix worked!
                        System.out.println(device + " is done being handled by the broken device manager after " + Long.toString(pWait) + " seconds.");
                        pendingList.remove(i);
                        pendingTimeList.remove(i);
                        // A resolved motor returns to the idle pool and may be broken again later.
                        deviceList.add(device);
                    } else {
                        // check to see how long this pending state has been going on for
                        System.out.println(device + " is NOT done being handled by the broken device manager after " + Long.toString(pWait) + " seconds.");
                        if(pWait > MAX_WAIT_TIME) {
                            System.out.println(device + " is still being handled after " + Long.toString(MAX_WAIT_TIME) + " seconds!");
                            throw new BrokenDeviceTestException("Fixed " + device + ", but after " + Long.toString(MAX_WAIT_TIME) + " seconds it is still being processed by the broken device manager.");
                        }
                        // One chance in three per poll to ask the server to recheck the broken
                        // state.
                        if(rand.nextInt(3) == 1) {
                            // maybe we should try and force an update
                            System.out.println("Forcing an update of " + device);
                            cmd = new UpdateDeviceBrokenStateCommand(device);
                            runCommand(cmd);
                        }
                        i++;
                    }
                }
                
                // break a device in the system
                if(deviceList.size() > 0 && rand.nextInt(3) == 1) {
                    i = rand.nextInt(deviceList.size());
                    device = deviceList.remove(i);
                    brokenList.add(device);
                    
                    // assign it to an interface
                    iface = "if" + rand.nextInt(3);
                    System.out.println("Breaking " + device + " and assigning to " + iface);
                    runCommand(new SetDeviceLockIDCommand(device, iface));
                    runCommand(new SetDeviceBrokenStateCommand(device, 1));
                    
                    // try to move the broken device
                    System.out.println("Attempting to move " + device);
                    // Targets a position from 10 to 39 while the motor is marked broken; the
                    // outcome is only printed, never checked.
                    runCommand(new MoveCommand(device, rand.nextInt(30) + 10));
                    System.out.println("Done attempting to move " + device);
                }
                
                // repair a broken device in the system
                if(brokenList.size() > 0 && rand.nextInt(3) == 1) {
                    i = rand.nextInt(brokenList.size());
                    device = brokenList.remove(i);
                    System.out.println("Fixing " + device);
                    runCommand(new SetDeviceBrokenStateCommand(device, 0));
                    pendingList.add(device);
                    pendingTimeList.add(System.nanoTime());
                }
                
                // sleep for a random amount of time
                sleepTime = rand.nextInt(4500) + 500;
                System.out.print("Sleeping for " + sleepTime + " seconds...");
                // An interrupt here exits the loop through the empty handler, and main returns
                // normally.
                Thread.sleep(sleepTime);
                System.out.println("Awake!");
            }
            
        } catch(InconsistentClientApiInstanceException ICAPIe) {
            // Only logged; main returns normally after the finally block.
            System.out.println("Error getting a client api instance.");
        } catch(ICEListenerListExceptionBase e) {
            e.printStackTrace();
            throw new BrokenDeviceTestException("Listener list error while running a command: " + e.getMessage());
        } catch(InterruptedException e) {
            
        } finally {
            ClientAPI.close();
        }
    }
}
