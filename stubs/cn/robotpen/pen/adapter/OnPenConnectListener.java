package cn.robotpen.pen.adapter;

/*
 * Plain stand-in for the robot pen's SDK (cn.robotpen), a Bluetooth device whose SDK is not served. Only the members this project calls.
 */

public interface OnPenConnectListener<T> {
    void onPenServiceStarted();

    void onConnected(int deviceType);

    void onConnectFailed(int reason);

    void onConnectFailedAdr(int reason, String address);

    void onDisconnected();

    void onReceiveDot(long timeStamp, int x, int y, int force, int state);

    void onReportPageNumberOnly(int page);

    void onReportPageNumberAndOther(int page, int other);

    void onCloseUploadDataCallBack(int result);

    void onStartUploadDataCallback(int result);

    void onCleanDataCallback(int result);

    void onStartSyncNoteWithPassWord(int result);

    void onSetSyncPwdCallback(int result);

    void onOffLineNoteSyncFinished(String json, byte[] data);

    void onOfflineDataReceived(byte[] data, boolean finished);

    void onOfflineSyncStart(String json);

    void onOfflienSyncProgress(String key, int total, int progress);

    void onMemoryFillLevel(int level);

    void onRemainBattery(int percent);
}
