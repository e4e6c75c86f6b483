package com.teltenia.upload.modules;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.upyun.library.listener.UpCompleteListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RCTUploadModule extends ReactContextBaseJavaModule {

	public RCTUploadModule(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@Override
	public String getName() {
		// JavaScript reaches these methods under this name, not under the class name.
		return "RCTUploadManager";
	}

	@ReactMethod
	public void qiNiuYun(String localUri, String token, final Callback callback) {
		File data = new File(fixPath(localUri));
		if (data.exists()) {
			UploadManager uploadManager = new UploadManager();
			uploadManager.put(data, null, token, new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo info, JSONObject response) {
					try {
						callback(callback, "key", info.isOK() ? response.getString("key") : null);
					} catch (JSONException e) {
						callback(callback, "key", null);
					}
				}
			}, null);

		} else {
			callback(callback, "key", null);
		}
	}


	// 又拍云服务
	@ReactMethod
	public void upYun(String localUri, String token, String bucket, final Callback callback) {
		File data = new File(fixPath(localUri));
		if (data.exists()) {
			// 创建上传所需参数结构体
			Map<String, Object> paramsMap = new HashMap<>();
			// 上传空间
			paramsMap.put("bucket", bucket);
			// 保存路径
			paramsMap.put("save-key", localUri);
			com.upyun.library.common.UploadManager.getInstance().formUpload(data, paramsMap, token, new UpCompleteListener() {
				@Override
				public void onComplete(boolean isSuccess, String result) {
					// On success the result text is parsed with fastjson, and its "url" field is
					// returned.
					callback(callback, "key", isSuccess ? com.alibaba.fastjson.JSONObject.parseObject(result).getString("url") : null);
				}
			}, null);
		} else {
			callback(callback, "key", null);
		}
	}


	/**
	 * Uses temporary STS credentials (key id, secret and security token) and builds a new
	 * OSSClient on every call. The object is stored under fileName in bucket.
	 */
	@ReactMethod
	public void aliYun(String localUri, String fileName, String accessKeyId, String accessKeySecret,
			String securityToken, String endpoint, final String bucket, final Callback callback) {
		File data = new File(fixPath(localUri));
		if (data.exists()) {
			OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId,
					accessKeySecret, securityToken);

			// 如果想查看调试日志，可以使用OSSLog.enableLog()方法开启
			OSSLog.enableLog();// 打开sdk
			// debug模式
			final OSS oss = new OSSClient(getReactApplicationContext(), endpoint, credentialProvider);

			PutObjectRequest put = new PutObjectRequest(bucket, fileName, data.getAbsolutePath());

			oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
				@Override
				public void onSuccess(PutObjectRequest request, PutObjectResult result) {
					// Only HTTP status 200 counts as success. The returned URL is built from the
					// bucket and object name by presignPublicObjectURL.
					callback(callback, "url", result.getStatusCode()==200?oss.presignPublicObjectURL(bucket, fileName):null);
				}

				@Override
				public void onFailure(PutObjectRequest request, ClientException clientException,
						ServiceException serviceException) {
					callback(callback, "url", null);
				}
			});
		} else {
			callback(callback, "url", null);
		}
	}

	/**
	 * A null callback is ignored. Otherwise the callback is invoked once with a one-entry map,
	 * whose value may be null.
	 */
	private void callback(Callback callback, String key, String value) {
		if (callback != null) {
			WritableMap map = Arguments.createMap();
			map.putString(key, value);
			callback.invoke(map);
		}
	}

	private String fixPath(String localPath) {
		if (localPath != null && localPath.startsWith("file://")) {
			return localPath.replaceFirst("file://", "");
		}
		return localPath;
	}

}
