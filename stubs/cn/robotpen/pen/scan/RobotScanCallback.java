package cn.robotpen.pen.scan;

/*
 * Plain stand-in for the robot pen's SDK (cn.robotpen), a Bluetooth device whose SDK is not served. Only the members this project calls.
 */

import android.bluetooth.BluetoothDevice;

/**
 * Receives the devices a scan finds, or the scan's failure code.
 */
public abstract class RobotScanCallback {
    public RobotScanCallback(String appKey) {
    }

    public abstract void onResult(BluetoothDevice device, int rssi, boolean uuidOk);

    public abstract void onFailed(int code);
}
