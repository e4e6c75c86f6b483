package cn.robotpen.pen.adapter;

/*
 * Plain stand-in for the robot pen's SDK (cn.robotpen), a Bluetooth device whose SDK is not served. Only the members this project calls.
 */

import android.content.Context;

import cn.robotpen.pen.model.RobotDevice;

public abstract class RobotPenAdapter<T, R> {
    public RobotPenAdapter(Context context, OnPenConnectListener<R> listener) {
    }

    public abstract void onSupportPenPressureCheck(boolean support);

    public abstract void onCheckPressurePen();

    public abstract void onCheckPressureFinish(int result);

    public abstract void onCheckPressureing();

    public abstract void onCheckModuleUpdate();

    public abstract void onCheckModuleUpdateFinish(byte[] data);

    public abstract void requetSleepTimeCallBack(int minutes);

    public boolean init(R config) {
        return false;
    }

    public void connect(String address) {
    }

    public void disConnect() {
    }

    public void release() {
    }

    public ServiceBinder getRobotServiceBinder() {
        return new ServiceBinder();
    }

    public static class ServiceBinder {
        public RobotDevice getConnectedDevice() {
            return null;
        }
    }
}
