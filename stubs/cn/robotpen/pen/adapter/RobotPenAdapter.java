package cn.robotpen.pen.adapter;

/*
 * Plain stand-in for the robot pen's SDK (cn.robotpen), a Bluetooth device whose SDK is not served. Only the members this project calls.
 */

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import cn.robotpen.pen.model.DeviceDescriptor;
import cn.robotpen.pen.model.RobotDevice;
import cn.robotpen.pen.utils.PairedRecoder;

/**
 * The pen service: connects to a pen by its Bluetooth address and tells the listener how the
 * connection goes. The abstract callbacks are the pen's own reports, which this pen never sends.
 */
public abstract class RobotPenAdapter<T, R> {
    /** The stand-in pen's own description. */
    private static final int DEVICE_TYPE = 1;
    private static final String MCU_FIRMWARE = "1.0.0";
    private static final String BLE_FIRMWARE = "2.0.0";

    /** Reason given to onConnectFailed when the address is no Bluetooth address. */
    public static final int FAIL_BAD_ADDRESS = 1;

    private final Context context;
    private final OnPenConnectListener<R> listener;
    private BluetoothAdapter bluetooth;
    private RobotDevice connected;

    public RobotPenAdapter(Context context, OnPenConnectListener<R> listener) {
        this.context = context;
        this.listener = listener;
    }

    public abstract void onSupportPenPressureCheck(boolean support);

    public abstract void onCheckPressurePen();

    public abstract void onCheckPressureFinish(int result);

    public abstract void onCheckPressureing();

    public abstract void onCheckModuleUpdate();

    public abstract void onCheckModuleUpdateFinish(byte[] data);

    public abstract void requetSleepTimeCallBack(int minutes);

    /** The service is ready when the phone has Bluetooth. */
    public boolean init(R config) {
        bluetooth = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (bluetooth == null) {
            return false;
        }
        listener.onPenServiceStarted();
        return true;
    }

    public void connect(String address) {
        BluetoothDevice device;
        try {
            device = bluetooth.getRemoteDevice(address);
        } catch (IllegalArgumentException e) {
            listener.onConnectFailed(FAIL_BAD_ADDRESS);
            return;
        }
        connected = new RobotDevice(device.getName(), device.getAddress(), DEVICE_TYPE, MCU_FIRMWARE, BLE_FIRMWARE);
        PairedRecoder.record(new DeviceDescriptor(connected.getName(), connected.getAddress(), DEVICE_TYPE));
        listener.onConnected(DEVICE_TYPE);
    }

    public void disConnect() {
        if (connected != null) {
            connected = null;
            listener.onDisconnected();
        }
    }

    public void release() {
        connected = null;
        bluetooth = null;
    }

    public ServiceBinder getRobotServiceBinder() {
        return new ServiceBinder();
    }

    public class ServiceBinder {
        public RobotDevice getConnectedDevice() {
            if (connected == null) {
                throw new IllegalStateException("No pen connected");
            }
            return connected;
        }
    }
}
