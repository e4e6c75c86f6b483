/*
 * Bridges a Bluetooth pen SDK to JavaScript under the name RCTRobotPenManager. JS calls initSDK to
 * create the pen adapter, checkBlueTooth and scanDevice to find pens, and connectDevice to attach
 * one. The adapter then calls back into this object as its connection listener. Connection changes
 * go out as RobotPenState events. When enabled, pen dots are scaled to a JS-set width, corrected
 * into a begin/move/end sequence and sent as RobotPenPoint events.
 */
package com.teltenia.robot;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import cn.robotpen.model.DevicePoint;
import cn.robotpen.pen.adapter.OnPenConnectListener;
import cn.robotpen.pen.adapter.RobotPenAdapter;
import cn.robotpen.pen.model.DeviceDescriptor;
import cn.robotpen.pen.model.RobotDevice;
import cn.robotpen.pen.scan.RobotScanCallback;
import cn.robotpen.pen.scan.RobotScannerCompat;
import cn.robotpen.pen.utils.PairedRecoder;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RCTRobotPenModule extends ReactContextBaseJavaModule implements OnPenConnectListener<String> {

    private static final String TAG = "RCTRobotPenModule";

    private RobotPenAdapter<RCTRobotPenModule, String> adapter;

    /**
     * Used to emit events; getInstance replaces it whenever a new React context asks for the
     * module.
     */
    private ReactApplicationContext context;

    private static RCTRobotPenModule module;

    private RobotScannerCompat compat;

    /**
     * Devices found by the current scan, unique by address; cleared whenever a scan stops or
     * restarts.
     */
    private ArrayList<DeviceEntity> devices = new ArrayList<>();

    /**
     * Last type reported by onConnected, passed to DevicePoint.obtain when decoding dots; reset to
     * 0 on connect failure or disconnect.
     */
    private int deviceType;

    private static final String EVENT_POINT = "RobotPenPoint";
    private static final String EVENT_STATE = "RobotPenState";

    /**
     * Point states sent to JS in the state field of RobotPenPoint events; POINT_NONE marks a raw
     * state that is dropped.
     */
    private static final int POINT_NONE = -1;
    private static final int POINT_FLOAT = 0;
    private static final int POINT_TOUCH_BEGIN = 1;
    private static final int POINT_TOUCH_MOVE = 2;
    private static final int POINT_TOUCH_END = 3;
    private static final int POINT_LEAVE = 4;

    /**
     * Position and corrected state of the last emitted point, used to drop exact repeats and to
     * fix up the next state.
     */
    private int lastX = -1;
    private int lastY = -1;
    private int lastState = POINT_NONE;

    /**
     * Target width for scaled dots; onReceiveDot derives the height from the device's aspect
     * ratio.
     */
    private int width = 768;

    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECT_SUCCESS = 2;
    private static final int STATE_CONNECT_FAIL = 3;
    private static final int STATE_DISCONNECTED = 4;

    /**
     * Dots are dropped unless JS turns this on with setEnable; it is false by default.
     */
    private boolean enable;

    private RCTRobotPenModule(ReactApplicationContext context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns the one shared instance, creating it on the first call. Later calls only swap in the
     * given context, so the adapter, scanner and point state survive a React reload while events
     * go to the newest context.
     */
    static RCTRobotPenModule getInstance(ReactApplicationContext context){
        if(module == null){
            module = new RCTRobotPenModule(context);
        }
        else{
            module.context = context;
        }

        return module;
    }

    @Override
    public String getName() {
        return "RCTRobotPenManager";
    }

    @ReactMethod
    public void initSDK(Callback callback){

        // After a successful init, repeated calls report success without creating a second
        // adapter.
        if(adapter == null){

            try {

                // Only the connection-listener callbacks implemented on this class are used; the
                // pressure, module-update and sleep-time hooks are left empty.
                adapter = new RobotPenAdapter<RCTRobotPenModule, String>(getCurrentActivity(),this) {
                    @Override
                    public void onSupportPenPressureCheck(boolean support) {

                    }

                    @Override
                    public void onCheckPressurePen() {

                    }

                    @Override
                    public void onCheckPressureFinish(int result) {

                    }

                    @Override
                    public void onCheckPressureing() {

                    }

                    @Override
                    public void onCheckModuleUpdate() {

                    }

                    @Override
                    public void onCheckModuleUpdateFinish(byte[] data) {

                    }

                    @Override
                    public void requetSleepTimeCallBack(int minutes) {

                    }
                };
                // The callback follows (error, result). Success passes null and true; failure
                // passes a map with code -1 and a message, and the adapter is dropped so a later
                // call retries.
                boolean isInit = adapter.init(null);
                if(isInit){
                    callback.invoke(null,true);
                }
                else{
                    adapter = null;
                    WritableMap map = Arguments.createMap();
                    map.putInt("code",-1);
                    map.putString("message","init fail");
                    callback.invoke(map);
                }

            }
            catch (Exception e){
                // As when init reports failure, the next initSDK call tries again.
                adapter = null;
                WritableMap map = Arguments.createMap();
                map.putInt("code",-1);
                map.putString("message",e.getMessage());
                callback.invoke(map);
            }

        }
        else{
            callback.invoke(null,true);
        }

    }

    @ReactMethod
    public void releaseSDK(){

        try {

            if( adapter != null ){
                adapter.disConnect();
                adapter.release();
                adapter = null;
            }

            if( compat != null){
                compat.stopScan();
                compat = null;
            }


        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @ReactMethod
    public void getSdkVersion(Callback callback){

        callback.invoke("1.6.16");


    }

    @ReactMethod
    public void setEnable(boolean enable){

        this.enable = enable;
    }

    @ReactMethod
    public void setWidth(int width){
        this.width = width;
    }

    @ReactMethod
    public void checkBlueTooth(Callback callback){

        Activity activity = getCurrentActivity();

        // Without a current activity the callback is never invoked.
        if(activity == null) return;

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if(bluetoothAdapter == null){
            WritableMap error = Arguments.createMap();
            error.putInt("code",-1);
            error.putString("message","Device does not support Bluetooth");
            callback.invoke(error);
        }
        else{
            // When Bluetooth is off, JS gets false at once and the system enable prompt starts
            // with a fixed request code; the permission check below is skipped in that case.
            if(!bluetoothAdapter.isEnabled()){
                callback.invoke(null,false);
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(intent,11);
                return;
            }
            else {
                callback.invoke(null,true);
            }

        }

        // Reached when Bluetooth is on or the device has no adapter. It requests both permissions
        // together if either is missing, and the outcome is not reported to JS.
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.BLUETOOTH_ADMIN)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION},
                    0);

        }

    }

    @ReactMethod
    public void scanDevice(){

        // Stopping first clears the old results and halts any earlier scanner before it is
        // replaced.
        stopScan();
        compat = new RobotScannerCompat(new RobotScanCallback("YOUR_ROBOTPEN_APP_KEY") {
            @Override
            public void onResult(BluetoothDevice device, int rssi, boolean uuidOk) {
                DeviceEntity entity = new DeviceEntity(device);
                // contains relies on DeviceEntity.equals, so a device seen again with the same
                // address is not added twice.
                if(!devices.contains(entity)){
                    devices.add(entity);
                }
            }

            @Override
            public void onFailed(int code) {
            }
        });
        compat.startScan();


    }

    @ReactMethod
    public void stopScan(){

        devices.clear();
        if( compat != null ){
            compat.stopScan();
        }
    }

    @ReactMethod
    public void getDeviceList(Callback callback){
        // Serialized on each call, so JS gets a snapshot of the results found so far; after
        // stopScan the list is empty.
        callback.invoke(JSON.toJSONString(devices));
    }


    @ReactMethod
    public void connectDevice(String address){

        if(adapter != null){
            try {
                // Connection results arrive later through onConnected or onConnectFailed;
                // exceptions from connect are only logged.
                adapter.connect(address);
            } catch (Exception e) {
                Log.e(TAG,e.toString());
            }
        }
    }

    @ReactMethod
    public void disConnect(){

        if(adapter!= null){
            adapter.disConnect();
        }
    }

    @ReactMethod
    public void getConnectedDevice(Callback callback){

        String json = null;

        if(adapter != null){

            try {

                // Any exception, including one from a null binder or a null connected device, ends
                // in a no-argument callback, the same as when no adapter exists.
                RobotDevice connectedDevice = adapter.getRobotServiceBinder().getConnectedDevice();
                json = JSON.toJSONString(new DeviceEntity(connectedDevice));

                callback.invoke(json);
            } catch (Exception e) {
                callback.invoke();
            }
        }
        else{
            callback.invoke();
        }

    }

    @ReactMethod
    public void getDeviceHistory(Callback callback){

        // The local list shadows the scan-results field; history entries become entities whose
        // firmware stays null.
        List<DeviceDescriptor> devices = PairedRecoder.getPairedHistory();

        List<DeviceEntity> list = new ArrayList<>();

        for (DeviceDescriptor d:
             devices) {

            list.add(new DeviceEntity(d));
        }

        callback.invoke(JSON.toJSONString(list));
    }

    @Override
    public void onPenServiceStarted() {

    }

    @Override
    public void onConnected(int deviceType) {
        // The type is kept for decoding later dots, then JS is told the connection succeeded.
        this.deviceType = deviceType;
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_STATE,STATE_CONNECT_SUCCESS);
    }

    @Override
    public void onConnectFailed(int reason) {
        deviceType = 0;
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_STATE,STATE_CONNECT_FAIL);
    }

    @Override
    public void onConnectFailedAdr(int reason, String address) {

    }

    @Override
    public void onDisconnected() {
        deviceType = 0;
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_STATE,STATE_DISCONNECTED);
    }

    @Override
    public void onReceiveDot(long timeStamp, int x, int y, int force, int state) {
        // Disabled input is dropped before any state changes, so lastX, lastY and lastState still
        // hold the last point sent while enabled.
        if(!enable) return;
        DevicePoint point = DevicePoint.obtain(deviceType, x, y, force, (byte) state);
        point.setWindowWidth(width);
        // Keeps the device's aspect ratio at the chosen width. For example, a device 9000 wide and
        // 6000 high with width 768 gives a window height of 6000 * 768 / 9000 = 512.
        point.setWindowHeight(point.getHeight() * width / point.getWidth());
        int px = (int) point.getWindowX();
        int py = (int) point.getWindowY();
        int pState = point.getStateValue();
        int rs = resetState(pState);

        Log.d("onReceiveDot",String.format("%d %d %d %d", px, py,state,rs));

        // Unknown raw states are dropped before the correction and repeat checks, so they do not
        // disturb the sequence.
        if(rs == POINT_NONE) return;

        // Each state is judged against the corrected previous one. For example, raw states 0x11,
        // 0x11, 0x11, 0x10 first map to BEGIN, BEGIN, BEGIN, FLOAT and leave here as BEGIN, MOVE,
        // MOVE, END.
        if((lastState == POINT_TOUCH_BEGIN && rs == POINT_TOUCH_BEGIN) ||
                (lastState == POINT_TOUCH_MOVE && rs == POINT_TOUCH_BEGIN)){  //连续点始终都是开始点有误 需要重置为moving
            rs = POINT_TOUCH_MOVE;
        }else if(lastState == POINT_TOUCH_MOVE && rs == POINT_FLOAT){  //虚拟点前是moving点有误  需要重置为touch_end
            rs = POINT_TOUCH_END;
        }else if(lastState == POINT_TOUCH_MOVE && rs == POINT_LEAVE){  //虚拟点前是moving点有误  需要补充touch_end
            // A leave right after a move first gets a synthetic END at the same position, then the
            // LEAVE itself is sent below; lastState is never set to END in between.
            WritableMap map = Arguments.createMap();
            map.putDouble("x",px);
            map.putDouble("y",py);
            map.putInt("state",POINT_TOUCH_END);
            // The assist flag is computed from the raw state, not the corrected one.
            map.putBoolean("assist",state == 33 || state == 32);
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_POINT,map);
        }

        // Only exact repeats of position and corrected state are dropped; a new state at the same
        // spot is still sent.
        if(lastX == px && lastY == py && lastState == rs) return;

        WritableMap map = Arguments.createMap();
        map.putDouble("x",px);
        map.putDouble("y",py);
        map.putInt("state",rs);
        map.putBoolean("assist",state == 33 || state == 32);
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_POINT,map);
        lastX = px;
        lastY = py;
        lastState = rs;
    }

    private int resetState(int state){

        // Only the listed raw codes survive, and none maps to MOVE; moves arise only from the
        // correction in onReceiveDot.
        switch (state){
            case 0x10:
            case 0x20:
                return POINT_FLOAT;
            case 0x11:
            case 0x21:
                return POINT_TOUCH_BEGIN;
            case 0:
                //leave
                return POINT_LEAVE;
            default:
                return POINT_NONE;
        }

    }

    /**
     * The page, offline-sync, memory and battery callbacks below are left empty, so none of that
     * data reaches JS.
     */
    @Override
    public void onReportPageNumberOnly(int page) {

    }

    @Override
    public void onReportPageNumberAndOther(int page, int other) {

    }

    @Override
    public void onCloseUploadDataCallBack(int result) {

    }

    @Override
    public void onStartUploadDataCallback(int result) {

    }

    @Override
    public void onCleanDataCallback(int result) {

    }

    @Override
    public void onStartSyncNoteWithPassWord(int result) {

    }

    @Override
    public void onSetSyncPwdCallback(int result) {

    }

    @Override
    public void onOffLineNoteSyncFinished(String json, byte[] data) {

    }

    @Override
    public void onOfflineDataReceived(byte[] data, boolean finished) {

    }

    @Override
    public void onOfflineSyncStart(String json) {

    }

    @Override
    public void onOfflienSyncProgress(String key, int total, int progress) {

    }

    @Override
    public void onMemoryFillLevel(int level) {

    }

    @Override
    public void onRemainBattery(int percent) {

    }

    /**
     * JSON-facing description of a pen, built from a scan result, a connected device or a history
     * entry; fields left unset stay null or 0.
     */
    private class DeviceEntity implements Serializable{

        private String name;
        private String address;
        private int deviceType;
        private String firmware;

        /**
         * Scan results carry only name and address, so deviceType stays 0 and firmware stays null.
         */
        DeviceEntity(BluetoothDevice device){
            this.name = device.getName();
            this.address = device.getAddress();
        }

        DeviceEntity(RobotDevice device){
            this.name = device.getName();
            this.address = device.getAddress();
            this.deviceType = device.getDeviceVersion();
            this.firmware = device.getMcuFirmwareVerStr() + device.getBleFirmwareVerStr();
        }

        DeviceEntity(DeviceDescriptor d){

            this.name = d.getDeviceName();
            this.address = d.getMac();
            this.deviceType = d.getDeviceType();

        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public String getFirmware() {
            return firmware;
        }

        public void setFirmware(String firmware) {
            this.firmware = firmware;
        }

        /**
         * Two entities are equal when their addresses match; for anything that is not a
         * DeviceEntity it falls back to Object identity, so such an object is never equal.
         */
        @Override
        public boolean equals(Object o) {

            if(o instanceof DeviceEntity){

                DeviceEntity e = (DeviceEntity)o;

                return this.address.equals(e.address);

            }
            return super.equals(o);
        }

    }

}
