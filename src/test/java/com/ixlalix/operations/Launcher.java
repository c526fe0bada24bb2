package com.ixlalix.operations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.facebook.react.bridge.JSRecord;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixlalix.operations.core.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would (no test): not in the normal suite; run it with
 * mvn -B -q test -Dtest=Launcher [-Dcloud=URL] [-DcloudName=NAME] [-Dcalls=FILE_OR_JSON] [-Dpng=FILE].
 * It points the stored cloud settings at -Dcloud, starts MainActivity, writes a PNG of the window, hands each call
 * ({"manager","version","methodname","methodparams"}, one object or an array) to ClientApiModule as JavaScript
 * would, and prints each answer and each event the app sent to JavaScript.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    private int printed;

    @Test
    public void launch() throws Exception {
        String cloud = System.getProperty("cloud");
        if (cloud != null) {
            AppManager app = AppManager.getInstance();
            app.initBackground(RuntimeEnvironment.getApplication());
            app.getCloudSettings().setCloudName(System.getProperty("cloudName", cloud));
            app.getCloudSettings().setCloudHosts(cloud.split(","));
            app.release();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png", "target/window.png"));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window: " + png.getAbsolutePath());
        printEvents();
        String calls = System.getProperty("calls");
        if (calls == null) return;
        if (new File(calls).isFile()) calls = new String(Files.readAllBytes(new File(calls).toPath()), "UTF-8");
        JsonElement parsed = JsonParser.parseString(calls);
        for (JsonElement call : parsed.isJsonArray() ? parsed.getAsJsonArray() : List.of(parsed)) {
            System.out.println("call: " + call);
            Object[] answer = AppTestBase.await(AppTestBase.send(call.toString()), call.toString());
            System.out.println(answer[0] != null ? "answer: " + answer[0] : "error: " + answer[1]);
            printEvents();
        }
    }

    /** Prints what the app sent to JavaScript since the last time, except the call answers printed above. */
    private void printEvents() {
        shadowOf(Looper.getMainLooper()).idle();
        List<JSRecord.Entry> entries = JSRecord.entries();
        for (JSRecord.Entry e : entries.subList(printed, entries.size())) {
            if (!"Callback".equals(e.module)) System.out.println("event: " + e);
        }
        printed = entries.size();
    }
}
