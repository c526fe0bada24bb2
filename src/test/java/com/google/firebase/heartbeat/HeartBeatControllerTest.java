/*
 * Builds a HeartBeatController through its component factory with a hand-written
 * ComponentContainer, then checks what it stores and hands out. The container supplies the
 * application Context, a FirebaseApp, an inline executor for @Background work, one HeartBeatAgent
 * and a PlatformInfo whose user agent is fire-core/20.0.0. One test records heartbeats, decodes
 * the header twice and expects the second to be empty. The other asks for the usage level twice
 * with the same name.
 */
package com.google.firebase.heartbeat;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.annotations.concurrent.Background;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Qualified;
import com.google.firebase.inject.Provider;
import com.google.firebase.versioninfo.PlatformInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The heartbeat copy, built as its component says, stores heartbeats and sends them as a header once. */
@RunWith(RobolectricTestRunner.class)
public class HeartBeatControllerTest {

    private final HeartBeatController controller = HeartBeatController.createComponent().getFactory().create(new ComponentContainer() {
        @SuppressWarnings("unchecked")
        public <T> T get(Class<T> type) {
            // Any class other than Context gets a new FirebaseApp here, so every other lookup by
            // class receives one.
            return (T) (type == Context.class ? RuntimeEnvironment.getApplication() : new FirebaseApp("app", "1:2:android:3"));
        }

        @SuppressWarnings("unchecked")
        public <T> T get(Qualified<T> type) {
            // Runnable::run runs background work on the calling thread, so the controller's tasks
            // finish without a thread pool; any other qualified lookup gets null.
            return type.equals(Qualified.qualified(Background.class, Executor.class)) ? (T) (Executor) Runnable::run : null;
        }

        @SuppressWarnings("unchecked")
        public <T> Set<T> setOf(Class<T> type) {
            return (Set<T>) Collections.singleton(new HeartBeatAgent() {});
        }

        @SuppressWarnings("unchecked")
        public <T> Provider<T> getProvider(Class<T> type) {
            // The PlatformInfo returns one fixed user agent, which the first test later expects as
            // the heartbeat's agent.
            return () -> (T) (PlatformInfo) () -> "fire-core/20.0.0";
        }
    });

    private JSONObject header() throws Exception {
        Task<String> task = controller.getHeartBeatsHeader();
        // Idling the main looper runs anything posted there before getResult, which throws unless
        // the task has completed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Decoding reverses the header's encoding: URL-safe Base64 without wrapping or padding,
        // over gzip-compressed UTF-8 JSON.
        byte[] gz = Base64.decode(task.getResult(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        return new JSONObject(new String(new GZIPInputStream(new ByteArrayInputStream(gz)).readAllBytes(), "UTF-8"));
    }

    @Test
    public void storedHeartBeatsAreSentOnceAsAGzippedHeader() throws Exception {
        controller.sendHeartBeats();
        JSONObject first = header();
        assertEquals("2", first.getString("version"));
        assertEquals("fire-core/20.0.0", first.getJSONArray("heartbeats").getJSONObject(0).getString("agent"));
        assertTrue(first.getJSONArray("heartbeats").getJSONObject(0).getJSONArray("dates").getString(0).matches("\\d{4}-\\d\\d-\\d\\d"));
        // Fetching the header consumes the stored heartbeats, so a second fetch right after
        // returns an empty array.
        assertEquals(0, header().getJSONArray("heartbeats").length());
    }

    @Test
    public void usageIsGlobalOncePerDay() {
        assertEquals(UsageChecker.UsageLevel.GLOBAL, controller.getUsageLevel("fire-core"));
        // A repeat query for the same name on the same day reports NONE after the first reported
        // GLOBAL.
        assertEquals(UsageChecker.UsageLevel.NONE, controller.getUsageLevel("fire-core"));
    }
}
