package cn.robotpen.pen.utils;

/*
 * Plain stand-in for the robot pen's SDK (cn.robotpen), a Bluetooth device whose SDK is not served. Only the members this project calls.
 */

import java.util.ArrayList;
import java.util.List;

import cn.robotpen.pen.model.DeviceDescriptor;

/**
 * The pens connected so far, one entry per address, latest connection last.
 */
public class PairedRecoder {
    private static final List<DeviceDescriptor> history = new ArrayList<>();

    public static synchronized List<DeviceDescriptor> getPairedHistory() {
        return new ArrayList<>(history);
    }

    public static synchronized void record(DeviceDescriptor device) {
        for (int i = history.size() - 1; i >= 0; i--) {
            if (history.get(i).getMac().equals(device.getMac())) {
                history.remove(i);
            }
        }
        history.add(device);
    }
}
