/*
 * Drives the robot pen module taken from a freshly started MainActivity's React instance, with the
 * test acting both as the pen, by calling the module's listener callbacks, and as the phone's
 * Bluetooth through Robolectric's adapter and scanner shadows. Before each test the module's
 * static singleton is cleared, Bluetooth permissions are granted, the adapter is enabled and one
 * remote device is named; only then is the activity built. Tests call the bridge methods directly,
 * collect every callback invocation in order in got, and read the events emitted on the React
 * context by name, "RobotPenState" for connection states and "RobotPenPoint" for points. Later
 * asserts index got by the order of the calls that answer.
 */
package com.teltenia.robot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningTeacherPhone.MainActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The robot pen module: the test plays the pen (its listener callbacks) and the phone's Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class RCTRobotPenModuleTest {
    private static final String PEN = "00:11:22:AA:BB:01";
    /**
     * One entry per callback invocation, holding that call's whole argument array, in call order.
     */
    private final List<Object[]> got = new ArrayList<>();
    /**
     * Callback.invoke(Object...) hands its array to List.add, so an invocation with no arguments
     * stores an empty array.
     */
    private final Callback cb = got::add;
    private MainActivity activity;
    private RCTRobotPenModule pen;
    private ReactApplicationContext ctx;
    private BluetoothAdapter bluetooth;

    @Before
    public void start() throws Exception {
        // The module is a static singleton: each test starts the app with a new one.
        Field module = RCTRobotPenModule.class.getDeclaredField("module");
        module.setAccessible(true);
        module.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        // Permissions, adapter state and device name are set up before the activity is built, so
        // the module sees them from its first call.
        bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        // This name is what the device list, the connected device and the history report as
        // "name".
        shadowOf(bluetooth.getRemoteDevice(PEN)).setName("Pen one");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactInstanceManager host = activity.getReactInstanceManager();
        pen = (RCTRobotPenModule) host.getModules().get("RCTRobotPenManager");
        ctx = host.getCurrentReactContext();
    }

    @Test
    public void initSdkOnceGivesVersionAndReleases() {
        pen.initSDK(cb);
        pen.connectDevice(PEN);
        pen.initSDK(cb);
        pen.getSdkVersion(cb);
        pen.getConnectedDevice(cb);
        pen.releaseSDK();
        pen.getConnectedDevice(cb);
        // Both initSDK calls answer [null, true]; the second does not re-create the adapter.
        assertArrayEquals(new Object[]{null, true}, got.get(0));
        assertArrayEquals(new Object[]{null, true}, got.get(1));
        assertArrayEquals(new Object[]{"1.6.16"}, got.get(2));
        // The second call kept the adapter and so its connection; release drops both.
        assertEquals(PEN, JSON.parseObject((String) got.get(3)[0]).getString("address"));
        // With nothing connected after releaseSDK, the callback is invoked with no arguments at
        // all.
        assertEquals(0, got.get(4).length);
        // State 2 follows the connect and state 4 follows releaseSDK dropping the connection.
        assertEquals(Arrays.asList(2, 4), ctx.getEmitted("RobotPenState"));
    }

    @Test
    public void initSdkFailureLetsTheNextCallRetry() {
        // With Bluetooth reported unsupported, the first initSDK answers an error map with code
        // -1; once support returns, the next call succeeds, so the failure is not remembered.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        pen.initSDK(cb);
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        pen.initSDK(cb);
        pen.connectDevice(PEN);
        JavaOnlyMap error = (JavaOnlyMap) got.get(0)[0];
        assertEquals(-1, error.getInt("code"));
        assertEquals("init fail", error.getString("message"));
        assertArrayEquals(new Object[]{null, true}, got.get(1));
        // Only one state, 2, from the single connect made after the successful retry.
        assertEquals(Arrays.asList(2), ctx.getEmitted("RobotPenState"));
    }

    @Test
    public void checkBlueToothByAdapterState() {
        // Three cases in turn: adapter enabled, disabled, and Bluetooth unsupported.
        pen.checkBlueTooth(cb);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(bluetooth).setEnabled(false);
        pen.checkBlueTooth(cb);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        pen.checkBlueTooth(cb);
        assertArrayEquals(new Object[]{null, true}, got.get(0));
        // The enabled case answers true and also asks for permissions that include
        // BLUETOOTH_ADMIN.
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.BLUETOOTH_ADMIN));
        assertArrayEquals(new Object[]{null, false}, got.get(1));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // The disabled case answers false and starts the system's enable request with request code
        // 11.
        assertEquals(11, request.requestCode);
        JavaOnlyMap error = (JavaOnlyMap) got.get(2)[0];
        assertEquals(-1, error.getInt("code"));
        assertEquals("Device does not support Bluetooth", error.getString("message"));
    }

    @Test
    public void scanListsPensOncePerAddressUntilStopped() {
        BluetoothLeScanner scanner = bluetooth.getBluetoothLeScanner();
        // Two results share the first address, with RSSI -40 and -50, and a third has another
        // address, so two distinct pens are expected.
        shadowOf(scanner).addScanResult(new ScanResult(bluetooth.getRemoteDevice(PEN), null, -40, 1));
        shadowOf(scanner).addScanResult(new ScanResult(bluetooth.getRemoteDevice(PEN), null, -50, 2));
        shadowOf(scanner).addScanResult(new ScanResult(bluetooth.getRemoteDevice("00:11:22:AA:BB:02"), null, -60, 3));
        pen.scanDevice();
        pen.getDeviceList(cb);
        pen.stopScan();
        pen.getDeviceList(cb);
        JSONArray found = JSON.parseArray((String) got.get(0)[0]);
        assertEquals(2, found.size());
        // The list's order is not fixed, so the named pen's entry is picked out by its address.
        JSONObject first = found.getJSONObject(PEN.equals(found.getJSONObject(0).getString("address")) ? 0 : 1);
        assertEquals("Pen one", first.getString("name"));
        // After stopScan the list is empty and no scan is left running.
        assertEquals("[]", got.get(1)[0]);
        assertTrue(shadowOf(scanner).getActiveScans().isEmpty());
    }

    @Test
    public void connectGivesStatesDeviceAndHistory() {
        pen.initSDK(cb);
        pen.connectDevice(PEN);
        pen.getConnectedDevice(cb);
        pen.getDeviceHistory(cb);
        pen.disConnect();
        assertEquals(Arrays.asList(2, 4), ctx.getEmitted("RobotPenState"));
        // got[0] is initSDK's answer, got[1] the connected device JSON, got[2] the history array.
        JSONObject device = JSON.parseObject((String) got.get(1)[0]);
        assertEquals("Pen one", device.getString("name"));
        assertEquals(PEN, device.getString("address"));
        assertEquals("1.0.02.0.0", device.getString("firmware"));
        JSONObject paired = null;
        // The history may hold other entries, so it is searched for the connected address.
        for (Object o : JSON.parseArray((String) got.get(2)[0])) {
            if (PEN.equals(((JSONObject) o).getString("address"))) paired = (JSONObject) o;
        }
        assertEquals("Pen one", paired.getString("name"));
        assertEquals(1, paired.getIntValue("deviceType"));
    }

    @Test
    public void connectFailuresAndNoConnectedDevice() {
        pen.connectDevice(PEN);
        pen.initSDK(cb);
        pen.getConnectedDevice(cb);
        pen.connectDevice("not an address");
        // After initSDK, getConnectedDevice is invoked with no arguments because the connect
        // before init did not connect.
        assertEquals(0, got.get(1).length);
        // The connect before init and the connect with a malformed address emit one state 3
        // between them.
        assertEquals(Arrays.asList(3), ctx.getEmitted("RobotPenState"));
    }

    @Test
    public void dotsBecomePointsScaledToWidthWhileEnabled() {
        // This dot comes before setEnable(true) and emits nothing.
        pen.onReceiveDot(0, 200, 150, 10, 0x11);
        pen.setEnable(true);
        pen.setWidth(500);
        pen.onReceiveDot(1, 200, 150, 10, 0x21);
        pen.setEnable(false);
        pen.onReceiveDot(2, 400, 300, 10, 0x11);
        List<Object> points = ctx.getEmitted("RobotPenPoint");
        // The dot after setEnable(false) is dropped too, leaving a single point.
        assertEquals(1, points.size());
        JavaOnlyMap p = (JavaOnlyMap) points.get(0);
        // With width 500, the dot at (200,150) comes out as (100,75); in the next test, with width
        // 1000, coordinates pass through unchanged.
        assertEquals(100, p.getDouble("x"), 0);
        assertEquals(75, p.getDouble("y"), 0);
        // Status 0x21 gives state 1 with assist true.
        assertEquals(1, p.getInt("state"));
        assertTrue(p.getBoolean("assist"));
    }

    @Test
    public void dotStatesAreCorrectedAndRepeatsDropped() {
        pen.setEnable(true);
        pen.setWidth(1000);
        // Expected output: the first 100 dot as state 1 and its repeat as 2; the first 200 dot as
        // 2, its 0x11 repeat dropped, and the 0x10 dot as 3; 300 opens a new stroke as 1, 400 is
        // 2, the status 0 dot ends it as 3, and the 0x30 dot emits state 4 at the last point
        // (500,500) rather than at its own 600,600.
        int[][] dots = {{100, 100, 0x11}, {100, 100, 0x11}, {200, 200, 0x11}, {200, 200, 0x11}, {200, 200, 0x10},
                {300, 300, 0x11}, {400, 400, 0x11}, {500, 500, 0}, {600, 600, 0x30}};
        for (int[] d : dots) {
            pen.onReceiveDot(0, d[0], d[1], 5, d[2]);
        }
        StringBuilder s = new StringBuilder();
        for (Object o : ctx.getEmitted("RobotPenPoint")) {
            JavaOnlyMap p = (JavaOnlyMap) o;
            s.append(p.getInt("x")).append(',').append(p.getInt("y")).append(',').append(p.getInt("state")).append(' ');
        }
        assertEquals("100,100,1 100,100,2 200,200,2 200,200,3 300,300,1 400,400,2 500,500,3 500,500,4 ", s.toString());
    }
}
