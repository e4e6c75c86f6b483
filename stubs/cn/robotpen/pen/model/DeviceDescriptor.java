package cn.robotpen.pen.model;

/*
 * Plain stand-in for the robot pen's SDK (cn.robotpen), a Bluetooth device whose SDK is not served. Only the members this project calls.
 */

/**
 * A pen once connected, as the pairing history keeps it.
 */
public class DeviceDescriptor {
    private final String deviceName;
    private final String mac;
    private final int deviceType;

    public DeviceDescriptor(String deviceName, String mac, int deviceType) {
        this.deviceName = deviceName;
        this.mac = mac;
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMac() {
        return mac;
    }

    public int getDeviceType() {
        return deviceType;
    }
}
