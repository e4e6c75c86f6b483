package cn.robotpen.pen.scan;

/*
 * Plain stand-in for the robot pen's SDK (cn.robotpen), a Bluetooth device whose SDK is not served. Only the members this project calls.
 */

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

/**
 * Runs a Bluetooth LE scan through the phone's adapter and hands each result to the callback.
 */
public class RobotScannerCompat {
    private final RobotScanCallback callback;
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            callback.onResult(result.getDevice(), result.getRssi(), true);
        }

        @Override
        public void onScanFailed(int errorCode) {
            callback.onFailed(errorCode);
        }
    };

    public RobotScannerCompat(RobotScanCallback callback) {
        this.callback = callback;
    }

    public void startScan() {
        // The LE scanner is there only while Bluetooth is on.
        scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            callback.onFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return;
        }
        scanner.startScan(scanCallback);
    }

    public void stopScan() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }
}
