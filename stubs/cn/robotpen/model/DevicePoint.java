package cn.robotpen.model;

/*
 * Plain stand-in for the robot pen's SDK (cn.robotpen), a Bluetooth device whose SDK is not served. Only the members this project calls.
 */

public class DevicePoint {
    public static DevicePoint obtain(int deviceType, int x, int y, int force, byte state) {
        return new DevicePoint();
    }

    public void setWindowWidth(int width) {
    }

    public void setWindowHeight(int height) {
    }

    public int getWidth() {
        return 1;
    }

    public int getHeight() {
        return 1;
    }

    public float getWindowX() {
        return 0;
    }

    public float getWindowY() {
        return 0;
    }

    public int getStateValue() {
        return 0;
    }
}
