package cn.robotpen.pen.model;

/*
 * Plain stand-in for the robot pen's SDK (cn.robotpen), a Bluetooth device whose SDK is not served. Only the members this project calls.
 */

/**
 * The connected pen: its Bluetooth name and address and the pen's own description.
 */
public class RobotDevice {
    private final String name;
    private final String address;
    private final int deviceVersion;
    private final String mcuFirmware;
    private final String bleFirmware;

    public RobotDevice(String name, String address, int deviceVersion, String mcuFirmware, String bleFirmware) {
        this.name = name;
        this.address = address;
        this.deviceVersion = deviceVersion;
        this.mcuFirmware = mcuFirmware;
        this.bleFirmware = bleFirmware;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getDeviceVersion() {
        return deviceVersion;
    }

    public String getMcuFirmwareVerStr() {
        return mcuFirmware;
    }

    public String getBleFirmwareVerStr() {
        return bleFirmware;
    }
}
