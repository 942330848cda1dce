package com.ixlazo.rnocrsmear;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.baidu.ocr.sdk.CloudServer;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.ixlazo.wtapp.ReactHost;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The RctOCRDemo module as JavaScript calls it; its https calls reach the cloud stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class RNOcrSmearModuleTest {
    // One for the JVM: a URL stream handler factory can be set only once.
    private static CloudServer server;
    /**
     * Holds the first argument of every callback invocation, in order.
     */
    private final List<Object> calls = new ArrayList<>();
    private final Callback callback = args -> calls.add(args[0]);
    private ReactHost host;
    private RNOcrSmearModule module;
    private String text;

    @Before
    public void setUp() throws Exception {
        // The static server and the factory are set up by the first test only. Later tests reuse
        // them, because setURLStreamHandlerFactory throws on a second call.
        if (server == null) {
            server = new CloudServer("test-api-key", "test-secret-key");
            // Returning null for other protocols leaves them with their default handlers.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    // getFile keeps the path and query, so only the scheme, host and port change.
                    return new URL("http", "127.0.0.1", server.getPort(), u.getFile()).openConnection();
                }
            });
        }
        // The app's keys, as its manifest's meta-data gives them.
        Context app = RuntimeEnvironment.getApplication();
        Bundle keys = new Bundle();
        keys.putString(app.getPackageName() + "-ocr-appkey", "test-api-key");
        keys.putString(app.getPackageName() + "-ocr-secretkey", "test-secret-key");
        // The keys go into the application info's meta-data, where the module looks them up by
        // package name.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = keys;
        host = new ReactHost();
        module = host.module("RctOCRDemo");
        // The path of a test image on the test classpath.
        text = new File(getClass().getResource("/ocr_text.png").toURI()).getPath();
    }

    /** The camera screen the call opened, run by the steps; its result handed back as the host does. */
    private Intent camera(Consumer<CameraActivity> steps) {
        // Each call is expected to start the camera screen for result with request code 105.
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(105, started.requestCode);
        // setup() runs create, start and resume before the steps act on the screen.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        steps.accept(camera);
        // Passes the screen's result code and intent to the React context, as the host activity
        // would.
        host.context.onActivityResult(host.activity, 105, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        return started.intent;
    }

    @Test
    public void ocrScanEmitsLoadingThenTheWords() throws Exception {
        byte[] picture = Files.readAllBytes(Paths.get(text));
        module.ocrScan(new WritableNativeArray(), callback);
        // The picture bytes are handed in as if the camera had taken them.
        Intent started = camera(c -> c.onPictureTaken(picture, null));
        assertEquals("general", started.getStringExtra("contentType"));
        // Two events are expected: a loading notice first, then the result.
        ReactHost.idleUntil(() -> host.events("OcrScanEvent").size() == 2);
        ReadableMap loading = (ReadableMap) host.events("OcrScanEvent").get(0);
        assertEquals("1", loading.getString("loading"));
        assertEquals("", loading.getString("result"));
        // The two recognized lines arrive run together, with nothing between them.
        assertEquals("HELLO 2026SCAN TEXT", host.events("OcrScanEvent").get(1));

        module.ocrScan(new WritableNativeArray(), callback);
        // An empty picture yields an empty result event rather than an error.
        camera(c -> c.onPictureTaken(new byte[0], null));
        ReactHost.idleUntil(() -> host.events("OcrScanEvent").size() == 4);
        assertEquals("", host.events("OcrScanEvent").get(3));
        // ocrScan reports only through events, never through the callback.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void autoSmearCallsBackThePictureOfTheScreen() throws Exception {
        WritableNativeArray params = new WritableNativeArray();
        params.pushString("a");
        params.pushString("b");
        module.autoSmear(params, callback);
        // With two params, backing out of the screen produces no callback.
        camera(Activity::onBackPressed);
        assertTrue(calls.isEmpty());

        // The third param is the image path that the screen receives as imgPath.
        params.pushString(text);
        module.autoSmear(params, callback);
        Intent started = camera(c -> { });
        assertEquals(text, started.getStringExtra("imgPath"));
        // The callback receives the outputFilePath the screen was given, and that file holds the
        // input's bytes unchanged.
        assertEquals(started.getStringExtra("outputFilePath"), calls.get(0));
        assertArrayEquals(Files.readAllBytes(Paths.get(text)), Files.readAllBytes(Paths.get((String) calls.get(0))));
    }

    @Test
    public void ocrRecognizeFetchesATokenOnceAndCallsBackTheLines() throws Exception {
        int tokens = server.tokensIssued();
        module.ocrRecognize("file://" + text, callback);
        module.ocrRecognize(text, callback);
        // Two recognitions cost only one token: the second reuses the one cached from the first.
        assertEquals(tokens + 1, server.tokensIssued());
        assertEquals(2, calls.size());
        // The result is a JSON array with one object per line, each with a word field.
        JSONArray ret = new JSONArray((String) calls.get(1));
        assertEquals("HELLO 2026", ret.getJSONObject(0).getString("word"));
        assertEquals("SCAN TEXT", ret.getJSONObject(1).getString("word"));
        SharedPreferences lock = host.context.getSharedPreferences("lock", Context.MODE_PRIVATE);
        // The cached token sits in the lock preferences under access_token.
        assertEquals(36, lock.getString("access_token", "").length());

        // With a token the server never issued, recognition produces no callback.
        lock.edit().putString("access_token", "not-issued").commit();
        module.ocrRecognize(text, callback);
        assertEquals(2, calls.size());
    }

    @Test
    public void setBadgeStartsTheBadgeServiceOnce() throws Exception {
        module.setBadge(3, callback);
        module.setBadge(3, callback);
        // Two identical calls give exactly one callback argument, so a repeated count does not
        // report again.
        assertEquals(List.of("成功"), calls);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BadgeIntentService.class.getName(), service.getComponent().getClassName());
        assertEquals(3, service.getIntExtra("badgeCount", 0));
        // As the system starts it: onStartCommand, then onHandleIntent on the service's own thread.
        Robolectric.buildIntentService(BadgeIntentService.class, service).create().get().onStartCommand(service, 0, 1);
        // Waits until the service has posted its notification on its own thread.
        NotificationManager notifications = (NotificationManager) host.context.getSystemService(Context.NOTIFICATION_SERVICE);
        ReactHost.idleUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1);

        host.context.onHostDestroy(); // no activity in front: the service is still started
        // After the host is destroyed, a new count still starts the service, carrying 4.
        module.setBadge(4, callback);
        assertEquals(4, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getIntExtra("badgeCount", 0));
    }

    @Test
    public void readFileAsStringKeepsCharactersAcrossItsChunks() throws Exception {
        // 10239 one-byte characters come before two three-byte ones, so the first multi-byte
        // character spans bytes 10239 to 10241. A chunk boundary at 10240 or 10241 would split it.
        String content = "a".repeat(10239) + "成功";
        File file = File.createTempFile("text", ".txt");
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        assertEquals(content, FileUtil.readFileAsString(file.getPath()));
    }
}
