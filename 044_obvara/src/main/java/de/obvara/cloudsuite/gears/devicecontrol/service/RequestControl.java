package de.obvara.cloudsuite.gears.devicecontrol.service;

/**
 * A request to send a control command to a device.
 */
public class RequestControl {

    /**
     * The command is carried as given; no check is made here.
     */
    private String command;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

}
