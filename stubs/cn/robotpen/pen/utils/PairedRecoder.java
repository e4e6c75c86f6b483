package cn.robotpen.pen.utils;

/*
 * Plain stand-in for the robot pen's SDK (cn.robotpen), a Bluetooth device whose SDK is not served. Only the members this project calls.
 */

import java.util.ArrayList;
import java.util.List;

import cn.robotpen.pen.model.DeviceDescriptor;

public class PairedRecoder {
    public static List<DeviceDescriptor> getPairedHistory() {
        return new ArrayList<>();
    }
}
