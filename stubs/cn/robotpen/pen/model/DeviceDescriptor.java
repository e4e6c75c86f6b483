package cn.robotpen.pen.model;

/*
 * Plain stand-in for the robot pen's SDK (cn.robotpen), a Bluetooth device whose SDK is not served. Only the members this project calls.
 */

public class DeviceDescriptor {
    public String getDeviceName() {
        return null;
    }

    public String getMac() {
        return null;
    }

    public int getDeviceType() {
        return 0;
    }
}
