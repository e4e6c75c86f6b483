package cn.robotpen.model;

/*
 * Plain stand-in for the robot pen's SDK (cn.robotpen), a Bluetooth device whose SDK is not served. Only the members this project calls.
 */

/**
 * A dot the pen reports, in the pen's own units, scaled on request to a window of a set size.
 */
public class DevicePoint {
    /** The stand-in pen's writing area, in pen units. */
    private static final int WIDTH = 1000;
    private static final int HEIGHT = 750;

    private int x;
    private int y;
    private byte state;
    private int windowWidth;
    private int windowHeight;

    public static DevicePoint obtain(int deviceType, int x, int y, int force, byte state) {
        DevicePoint point = new DevicePoint();
        point.x = x;
        point.y = y;
        point.state = state;
        return point;
    }

    public void setWindowWidth(int width) {
        windowWidth = width;
    }

    public void setWindowHeight(int height) {
        windowHeight = height;
    }

    public int getWidth() {
        return WIDTH;
    }

    public int getHeight() {
        return HEIGHT;
    }

    public float getWindowX() {
        return x * (float) windowWidth / WIDTH;
    }

    public float getWindowY() {
        return y * (float) windowHeight / HEIGHT;
    }

    public int getStateValue() {
        return state;
    }
}
