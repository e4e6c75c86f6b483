package cn.robotpen.pen.scan;

/*
 * Plain stand-in for the robot pen's SDK (cn.robotpen), a Bluetooth device whose SDK is not served. Only the members this project calls.
 */

public class RobotScannerCompat {
    public RobotScannerCompat(RobotScanCallback callback) {
    }

    public void startScan() {
    }

    public void stopScan() {
    }
}
