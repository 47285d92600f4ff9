/*
 * Scripted check of one temperature controller through the client API. It adds the device, reads
 * its temperature and verifies that a move past a soft limit is stopped. It then raises the limit,
 * sets tolerance and timeout, moves again, and checks the read-back setpoint and the new reading.
 * Any failed command or check throws a TemperatureTestException, and the finally block closes the
 * client API; for example, a reading of 20.0 gives setpoint 25.0, limits 21.0 then 26.0, and a
 * final reading above 23.0.
 */
package ice.clientAPI.sampleEnvTests;

import ice.ClientAPI;
import ice.clientAPI.exceptions.InconsistentClientApiInstanceException;
import ice.commands.Command;
import ice.commands.DeviceAddCommand;
import ice.commands.DeviceDestroyCommand;
import ice.commands.DeviceGetPropertyCommand;
import ice.commands.DeviceReadCommand;
import ice.commands.DeviceSetPropertyCommand;
import ice.commands.MoveCommand;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

public class TemperatureTest {
    
    private static class TemperatureTestException extends Exception {
        TemperatureTestException(String description) {
            super(description);
        }
    }
    
    /**
     * Unlike the other sample tests, this prints every response and throws on failure, so any
     * failed step ends the test; the response string is returned for parsing.
     */
    public static String runCommand(Command command) throws TemperatureTestException, ICEListenerListExceptionBase {
        command.run();
        System.out.println(command.getResponse());
        if(command.isError() || !command.isSuccess()) {
            throw new TemperatureTestException("command: \"" + command.getCommandString() + "\" failed");
        }
        return command.getResponse();
    }
    
    public static void main(String args[]) throws TemperatureTestException {
        // Stays null when no third argument is given, and that null is passed to DeviceAddCommand;
        // "1" or "true" in any case gives true, and anything else gives false.
        Boolean dummyFlag = null;
        String address = args[0];
        String deviceName = args[1];
        if(args.length > 2) {
            if(args[2].compareToIgnoreCase("1") == 0 || args[2].compareToIgnoreCase("true") == 0) {
                dummyFlag = true;
            } else {
                dummyFlag = false;
            }
        }
        
        try {
            
            ClientAPI adaptor = ClientAPI.getInstance("testUser", address);
            
            try {
                adaptor.waitForConnection();
            } catch(InterruptedException e) {
                throw new TemperatureTestException("Could not connect to server");
            }
            
            DeviceAddCommand addCmd = new DeviceAddCommand(deviceName, DeviceAddCommand.DeviceType.ENV, dummyFlag);
            DeviceSetPropertyCommand setControlChannelB = new DeviceSetPropertyCommand(deviceName, "controlSensorIndex", "1");
            DeviceSetPropertyCommand setSampleChannelB = new DeviceSetPropertyCommand(deviceName, "sampleSensorIndex", "1");
            DeviceDestroyCommand destroyCommand = new DeviceDestroyCommand(deviceName);
            destroyCommand.run(); // run without checking for failure, in case one was left behind from before
            runCommand(addCmd);
            runCommand(setControlChannelB);
            runCommand(setSampleChannelB);
            
            String temperatureString;
            
            temperatureString = runCommand(new DeviceReadCommand(deviceName));

            // An unparsable reading throws a NumberFormatException, which is not caught here and
            // leaves main after the finally block.
            final double originalTemperature = Double.valueOf(temperatureString);
            final double setPoint = originalTemperature + 5.0;
            
            // The response is only printed, but a failure still throws through runCommand.
            runCommand(new DeviceGetPropertyCommand(deviceName, "setpoint"));
            
            // set PosSoftLimit to 1 higher than original
            runCommand(new DeviceSetPropertyCommand(deviceName, "PosSoftLimit", Double.toString(originalTemperature + 1.0)));
            
            // move the temperature up
            MoveCommand moveCommand = new MoveCommand(deviceName, setPoint);
            moveCommand.run();
            System.out.println(moveCommand.getResponse());
            // The setpoint is 5 above the original and the limit only 1 above, so the move must
            // report hitting the soft limit, or the test fails.
            if(!moveCommand.hitSoftLimit()) {
                throw new TemperatureTestException("Temperature device did not hit soft limit.");
            }
            
            // set the tolerance, timeout and tolerance delta time and try again
            runCommand(new DeviceSetPropertyCommand(deviceName, "PosSoftLimit", Double.toString(originalTemperature + 6.0)));
            // tolerance of 1.0
            runCommand(new DeviceSetPropertyCommand(deviceName, "tolerance", "1.0"));
            // tolerance delta time of 5
            runCommand(new DeviceSetPropertyCommand(deviceName, "toleranceDT", "5"));
            // timeout of 60
            runCommand(new DeviceSetPropertyCommand(deviceName, "timeout", "60"));
            
            // move the temperature up
            moveCommand = new MoveCommand(deviceName, setPoint);
            // This second move's result is printed but not checked; the setpoint and temperature
            // checks below decide the outcome.
            moveCommand.run();
            System.out.println(moveCommand.getResponse());
            
            // check the setpoint property
            String setPointString = runCommand(new DeviceGetPropertyCommand(deviceName, "setpoint"));
            double readSetPoint;
            try {
                readSetPoint = Double.valueOf(setPointString);
            } catch(NumberFormatException e) {
                throw new TemperatureTestException("Read a setpoint from temperature controller which could not be converted to a double: " + setPointString);
            }
            // Exact double comparison: the read-back text must parse to the very value sent, such
            // as "25.0" for 25.0.
            if(readSetPoint != setPoint) {
                throw new TemperatureTestException("The setpoint read from the temperature controller (" + Double.toString(readSetPoint) + 
                        ") is not the same as the setpoint sent to the controller (" + Double.toString(setPoint) + ")");
            }
            
            // check that the new temperature is more than 3 degrees higher than the old one
            temperatureString = runCommand(new DeviceReadCommand(deviceName));
            final double newTemperature = Double.valueOf(temperatureString);
            // The reading must exceed the original by more than 3 degrees; a value equal to
            // original + 3.0 still fails.
            if(newTemperature <= (originalTemperature + 3.0)) {
                throw new TemperatureTestException("The new temperature (" + Double.toString(newTemperature) + 
                        ") is not greater than the old temperature + 3.0 (" + Double.toString(originalTemperature + 3.0) + ")");
            }
            
            // Runs only when every check passes; a failed check leaves the device to the unchecked
            // destroy at the start of the next run.
            runCommand(new DeviceDestroyCommand(deviceName));
            
        } catch(InconsistentClientApiInstanceException ICAPIe) {
            // Only logged; main returns normally after the finally block.
            System.out.println("Error getting a client api instance.");
        } catch(ICEListenerListExceptionBase e) {
            e.printStackTrace();
            throw new TemperatureTestException("Listener list error while running a command: " + e.getMessage());
        } finally {
            ClientAPI.close();
        }
        
    }
}
