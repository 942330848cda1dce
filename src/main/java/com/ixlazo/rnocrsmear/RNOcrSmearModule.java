/*
 * Connects a React Native app to the Baidu OCR SDK's camera screen, to a web OCR recognise
 * endpoint and to app-icon badges. autoSmear and ocrScan launch the camera activity with the
 * manifest keys. Each records its mode in type and stores the callback, and onActivityResult reads
 * both to decide whether to return the image path or run general recognition and emit
 * OcrScanEvent. ocrRecognize reuses a cached access token from the "lock" preferences or fetches a
 * new one, then recognize posts the image and replies through the same callback. Every JS method
 * overwrites callback, so a later call replaces the pending one.
 */
package com.ixlazo.rnocrsmear;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RNOcrSmearModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    private static final String TAG = "RNOcrSmearModule";
    /**
     * One request code serves both camera launches, so onActivityResult can tell them apart only
     * through type.
     */
    private static final int REQUEST_CODE_GENERAL = 105;
    private ProgressDialog progressDialog;
    private Context mContext;
    /**
     * Holds the callback from the most recent JS call; onActivityResult, recognize and setBadge
     * invoke whichever one was stored last.
     */
    private Callback callback;
    /**
     * Mode of the pending camera launch, "smear" or "scan". It starts empty, so a result that
     * arrives before either launch matches neither branch.
     */
    private String type = "";
    /**
     * Last badge count applied. It starts at -1, so the first call with any non-negative count
     * goes through.
     */
    private int curCount = -1;
    public String secretKey;
    public String appkey;

    public RNOcrSmearModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        // This registration is what routes camera results to onActivityResult below.
        reactContext.addActivityEventListener(this);
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // Keys come from manifest meta-data named by package name plus a suffix. If they are
            // missing, a warning is logged and both stay null.
            appkey = appInfo.metaData.getString(mContext.getPackageName()+"-ocr-appkey");
            secretKey = appInfo.metaData.getString(mContext.getPackageName()+"-ocr-secretkey");
        } catch (Exception n) {
            // A null metaData bundle throws NullPointerException on the getString call and also
            // lands here.
            Log.w(TAG, "OCR keys missing from the manifest's meta-data", n);
        }
    }

    @Override
    public void initialize() {
        super.initialize();
    }


    @ReactMethod
    public void autoSmear(ReadableArray params, Callback callback) {
        Activity activity = getCurrentActivity();
        this.callback = callback;
        type = "smear";
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("apiKey", appkey);
        // Only a three-element array supplies an image path, taken from index 2; entries 0 and 1
        // are not read here.
        if (params.size() == 3) {
        intent.putExtra("imgPath", params.getString(2));
        }
        intent.putExtra("secretKey", secretKey);
        // The output file goes in the external cache directory and is named after the current time
        // in milliseconds plus ".jpg".
        intent.putExtra("outputFilePath",
                new File(mContext.getExternalCacheDir(), System.currentTimeMillis() + ".jpg").getPath());
        // CameraActivity receives "generalAutoSmear" here and "general" from ocrScan.
        intent.putExtra("contentType", "generalAutoSmear");
        activity.startActivityForResult(intent, REQUEST_CODE_GENERAL);
    }

    @ReactMethod
    public void ocrScan(ReadableArray params, Callback callback) {
        Activity activity = getCurrentActivity();
        this.callback = callback;
        type = "scan";
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("apiKey", appkey);
        intent.putExtra("secretKey", secretKey);
        // The output path comes from the OCR UI library's FileUtil rather than from a timestamped
        // cache file.
        intent.putExtra("outputFilePath",
                com.baidu.ocr.ui.util.FileUtil.getSaveFile(mContext).getAbsolutePath());
        intent.putExtra("contentType", "general");
        activity.startActivityForResult(intent, REQUEST_CODE_GENERAL);
    }




    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Cancelled or failed captures return before any callback or event, so JS gets no answer
        // for them.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_GENERAL:
                // Scan mode first emits a map with loading "1" and an empty result so JS can show
                // progress. Any failure to emit is silently ignored.
                if (type.equals("scan")) {
                    try {
                        WritableMap writablemap = new WritableNativeMap();
                        writablemap.putString("loading", "1");
                        writablemap.putString("result", "");
                        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit("OcrScanEvent", writablemap);
                    } catch (Exception e) {
                    }
                }
                if (requestCode == REQUEST_CODE_GENERAL) {
                    // The image path is read back from the imgPath extra of the result Intent.
                    String filePath = data.getStringExtra("imgPath");
                    if (type.equals("scan")) {
                        final GeneralBasicParams param = new GeneralBasicParams();
                        param.setDetectDirection(true);
                        param.setImageFile(new File(filePath));
                        // Handler() binds to the calling thread's Looper, so the recognition
                        // request starts on a later turn of that thread's loop.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                OCR.getInstance().recognizeGeneralBasic(param, new OnResultListener<GeneralResult>() {
                                    @Override
                                    public void onResult(GeneralResult result) {
                                        // Words are joined with no separator. For example, the
                                        // lines "ab" and "cd" become "abcd".
                                        StringBuilder sb = new StringBuilder();
                                        for (WordSimple wordSimple : result.getWordList()) {
                                            sb.append(wordSimple.getWords());
                                        }
                                        // Unlike the loading event, this payload is a plain
                                        // string, not a map.
                                        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("OcrScanEvent", sb.toString());
                                    }

                                    @Override
                                    public void onError(OCRError error) {
                                        // Errors emit an empty string, so JS cannot tell a failure
                                        // from an image with no text.
                                        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("OcrScanEvent", "");
                                    }
                                });
                            }
                        });
                    } else if (type.equals("smear")) {
                        // Smear results go to the stored callback instead of an event. An empty
                        // path leaves the callback uninvoked.
                        if (!TextUtils.isEmpty(filePath)) {
                            callback.invoke(filePath);
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    public static String imageToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        path = path.replace("file://","");
        InputStream is = null;
        byte[] data = null;
        String result = null;
        try {
            is = new FileInputStream(path);
            //创建一个字符流大小的数组。
            data = new byte[is.available()];
            //写入数组
            is.read(data);
            //用默认的编码格式进行编码
            result = Base64.encodeToString(data,Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null !=is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    /**
     * Posts the image as a form field along with classifierId 1, puts the token in the query
     * string, and answers through callback with the data.ret array as JSON text. Nothing is
     * invoked on a non-200 status, a non-zero error_code, unparsable JSON or an IOException.
     */
    public void recognize(String path, String access_token) {
        // 请求url
        String url = "https://aip.baidubce.com/rest/2.0/solution/v1/iocr/recognise";
        try {
            byte[] imgData = FileUtil.readFileByBytes(path.replace("file://", ""));
            String imgStr = Base64Util.encode(imgData);
            // The Base64 text is URL-encoded because '+', '/' and '=' are reserved characters in
            // form bodies.
            String params = URLEncoder.encode("image", "UTF-8") + "=" + URLEncoder.encode(imgStr, "UTF-8");
            params += "&" + "classifierId=" + "1";

            url += "?access_token=" + access_token;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(params.getBytes("UTF-8"));
            connection.connect();
            if (connection.getResponseCode() == 200) {
                InputStream responseStream = connection.getInputStream();
                String response = changeInputStream(responseStream, "utf-8");
                //将Json串转换为JSONObject对象，并解析
                try {
                    JSONObject resultJson = new JSONObject(response);
                    // optInt returns 0 when error_code is absent, so a response without that field
                    // is treated as success.
                    int errorCode = resultJson.optInt("error_code");
                    if (errorCode == 0) {
                        JSONObject data = resultJson.optJSONObject("data");
                        JSONArray jsonArray = data.optJSONArray("ret");
                        callback.invoke(jsonArray.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the cached token while it is still inside its lifetime. Otherwise it fetches a new
     * one with the manifest keys, stores it with its save time, and then calls recognize. Both
     * paths do network I/O on whichever thread invokes this method.
     */
    @ReactMethod
    public void ocrRecognize(String filePath, Callback callback) {
        this.callback = callback;
        SharedPreferences preferences = mContext.getSharedPreferences("lock", Context.MODE_PRIVATE);
        String access_token = preferences.getString("access_token", "");
        long save_time = preferences.getLong("save_time", 0);
        long expires_in = preferences.getLong("expires_in", 0);
        // Example: with save_time 1000, expires_in 5000 and now 3000, the sum is 3000 - 1000 + 10
        // - 5000 = -2990, so the cached token is reused. At now 5991 the sum is 1 and a new token
        // is fetched. The +10 makes the token count as expired slightly early.
        if(((System.currentTimeMillis() - save_time + 10) - expires_in <= 0) && access_token != ""){
            recognize(filePath, access_token);
        } else {
            try {
                // 请求url
                String tokenUrl = "https://aip.baidubce.com/oauth/2.0/token?grant_type=client_credentials&client_id=" + appkey + "&client_secret=" + secretKey;
                URL objUrl = new URL(tokenUrl);
                try {
                    HttpURLConnection connection = (HttpURLConnection) objUrl.openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setDoInput(true);
                    connection.setRequestMethod("GET");
                    if (connection.getResponseCode() == 200) {
                        InputStream responseStream = connection.getInputStream();
                        String response = changeInputStream(responseStream, "utf-8");
                        //将Json串转换为JSONObject对象，并解析
                        try {
                            JSONObject resultJson = new JSONObject(response);
                            String access_token_new = resultJson.optString("access_token");
                            if (access_token_new != "") {
                                long expires_in_new = resultJson.optLong("expires_in");
                                preferences = mContext.getSharedPreferences("lock", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("access_token", access_token_new);
                                editor.putLong("expires_in", expires_in_new);
                                // save_time is stamped with the local clock at storage time, and
                                // the lifetime check above subtracts from it.
                                editor.putLong("save_time", System.currentTimeMillis());
                                // commit writes synchronously, so the token is persisted before
                                // recognize runs.
                                editor.commit();
                                recognize(filePath, access_token_new);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 流转换成字符串
     */
    private static String changeInputStream(InputStream is, String charsetName) {
        // Reads in 1024-byte chunks until end of stream, then decodes all the bytes at once, so
        // multibyte characters split across chunks stay intact. It returns an empty string for a
        // null stream or on IOException.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len = -1;
        byte[] buf = new byte[1024];
        String result = "";
        if (is != null) {
            try {
                while ((len = is.read(buf)) != -1) {
                    baos.write(buf, 0, len);
                }
                result = new String(baos.toByteArray(), charsetName);
            } catch (IOException e) {
                e.printStackTrace();
                result = "";
            }
        }
        return result;
    }

    @ReactMethod
    public void setBadge(int badgeCount, Callback callback) {
        this.callback = callback;
        // Repeating the current count returns early without invoking callback.
        if (badgeCount == curCount){
            return;
        }
        // When applyCount returns false, the count is sent to BadgeIntentService under the
        // badgeCount extra instead.
        if (!ShortcutBadger.applyCount(this.mContext, badgeCount)) {
            //处理 非Launcher使用角标的情况
            Context context = this.mContext;
            if (context != null) {
                Intent badgeIntentService = new Intent(context, BadgeIntentService.class);
                badgeIntentService.putExtra("badgeCount", badgeCount);
                context.startService(badgeIntentService);//启动一个IntentService
                curCount = badgeCount;
                // Both branches record the count and reply with the same success string.
                callback.invoke("成功");
            }
        } else {
            //处理 Launcher使用角标的情况
            curCount = badgeCount;
            callback.invoke("成功");
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public String getName() {
        // JS looks up the module under this name, not under the class name.
        return "RctOCRDemo";
    }
}
