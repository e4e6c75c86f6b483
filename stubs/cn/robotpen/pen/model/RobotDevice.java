package cn.robotpen.pen.model;

/*
 * Plain stand-in for the robot pen's SDK (cn.robotpen), a Bluetooth device whose SDK is not served. Only the members this project calls.
 */

public class RobotDevice {
    public String getName() {
        return null;
    }

    public String getAddress() {
        return null;
    }

    public int getDeviceVersion() {
        return 0;
    }

    public String getMcuFirmwareVerStr() {
        return null;
    }

    public String getBleFirmwareVerStr() {
        return null;
    }
}
