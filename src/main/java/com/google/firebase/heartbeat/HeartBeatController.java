/*
 * Collects usage heartbeats and turns them into a compact request header. storeHeartBeatSync
 * writes the current time and platform info to HeartBeatStorage, getUsageLevel asks the same
 * storage whether a global heartbeat is due, and getHeartBeatsHeader drains every stored record
 * into gzipped, Base64-encoded JSON on the background executor. encodeHeartBeats, storeHeartBeat
 * and getUsageLevel all lock the controller itself, so their storage reads and writes never
 * interleave. While the device user is locked, sendHeartBeats and getHeartBeatsHeader return an
 * already-completed task instead of scheduling work.
 */
package com.google.firebase.heartbeat;

import android.content.Context;
import android.util.Base64;
import android.util.Base64OutputStream;

import androidx.core.os.UserManagerCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.annotations.concurrent.Background;
import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Qualified;
import com.google.firebase.inject.Provider;
import com.google.firebase.versioninfo.PlatformInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeatController implements HeartBeatHeaderProvider, UsageChecker {

  /**
   * Each get() on the provider built by the private constructor creates a new HeartBeatStorage
   * over the same persistence key, so no storage object is cached between calls.
   */
  private final Provider<HeartBeatStorage> storageProvider;
  /**
   * Only the size of this set is read: when it is empty, sendHeartBeats does nothing.
   */
  private final Set<HeartBeatAgent> registeredComponents;
  private final Executor executor;
  private final Provider<PlatformInfo> platformInfoProvider;
  private final Context context;

  private HeartBeatController(
      Context applicationContext,
      String persistenceKey,
      Set<HeartBeatAgent> registeredComponents,
      Provider<PlatformInfo> platformInfoProvider,
      Executor executor) {

    this(
        () -> new HeartBeatStorage(applicationContext, persistenceKey),
        registeredComponents,
        executor,
        platformInfoProvider,
        applicationContext);
  }

  HeartBeatController(
      Provider<HeartBeatStorage> storageProvider,
      Set<HeartBeatAgent> registeredComponents,
      Executor executor,
      Provider<PlatformInfo> platformInfoProvider,
      Context applicationContext) {
    this.storageProvider = storageProvider;
    this.registeredComponents = registeredComponents;
    this.executor = executor;
    this.platformInfoProvider = platformInfoProvider;
    this.context = applicationContext;
  }

  public static Component<HeartBeatController> createComponent() {

    Qualified<Executor> executorDep = Qualified.qualified(Background.class, Executor.class);
    // Registers the controller under its own class and both interfaces, so code asking for either
    // interface receives this instance; the executor used is the one qualified with Background.
    return Component.builder(HeartBeatController.class, HeartBeatHeaderProvider.class, UsageChecker.class)
        .add(Dependency.required(Context.class))
        .add(Dependency.required(FirebaseApp.class))
        .add(Dependency.setOf(HeartBeatAgent.class))
        .add(Dependency.requiredProvider(PlatformInfo.class))
        .add(Dependency.required(executorDep))
        .factory(
            c ->
                new HeartBeatController(
                    c.get(Context.class),
                    c.get(FirebaseApp.class).getPersistenceKey(),
                    c.setOf(HeartBeatAgent.class),
                    c.getProvider(PlatformInfo.class),
                    (Executor) c.get(executorDep)))
        .build();
  }

  private String encodeHeartBeats() throws IOException, JSONException {
    synchronized (this) {
      HeartBeatStorage storage = storageProvider.get();
      List<HeartBeatRecord> storedHeartBeats = storage.getStoredRecords();
      // Records are cleared right after being read, so a stored heartbeat appears in at most one
      // header.
      storage.clearRecords();
      // Encode to a JSON string
      JSONArray jsonHeartBeats = new JSONArray();
      for (int i = 0; i < storedHeartBeats.size(); i++) {
        HeartBeatRecord storedHeartBeat = storedHeartBeats.get(i);
        JSONObject jsonHeartBeat = new JSONObject();
        jsonHeartBeat.put("agent", storedHeartBeat.getAgent());
        jsonHeartBeat.put("dates", new JSONArray(storedHeartBeat.getDates()));
        jsonHeartBeats.put(jsonHeartBeat);
      }
      // For one record the payload becomes
      // {"heartbeats":[{"agent":...,"dates":[...]}],"version":"2"}; with no records the heartbeats
      // array is empty but the payload is still built and encoded.
      JSONObject heartBeatsPayload = new JSONObject();
      heartBeatsPayload.put("heartbeats", jsonHeartBeats);
      heartBeatsPayload.put("version", "2");
      String heartBeatsString = heartBeatsPayload.toString();
      byte[] heartBeatsPayloadBytes = heartBeatsString.getBytes("UTF-8");

      // Gzip the payload and write it as unpadded, URL-safe Base64 on a single line
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      try (Base64OutputStream base64OutputStream =
          new Base64OutputStream(
              byteArrayOutputStream, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING)) {
        // The inner try closes the gzip stream first, writing its trailer into the Base64 stream;
        // the outer close then flushes the last Base64 group, so reversing the nesting would cut
        // off the end of the output.
        try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(base64OutputStream)) {
          gzipOutputStream.write(heartBeatsPayloadBytes);
        }
      }
      // Base64 output is plain ASCII, so reading the bytes back as UTF-8 yields the header text
      // unchanged.
      String headerValue = byteArrayOutputStream.toString("UTF-8");
      return headerValue;
    }
  }

  private Void storeHeartBeat() {
    // HeartBeatController.this is the same monitor as this, shared with encodeHeartBeats and the
    // synchronized getUsageLevel.
    synchronized (HeartBeatController.this) {
      HeartBeatStorage storage = storageProvider.get();
      long timestamp = System.currentTimeMillis();
      storage.saveHeartBeat(timestamp, platformInfoProvider.get().getPlatformInfo());
      return null;
    }
  }

  @Override
  public Task<String> getHeartBeatsHeader() {
    // In the locked case the empty header is returned without touching storage or the executor.
    if (!UserManagerCompat.isUserUnlocked(context)) {
      // Nothing is read from storage before the user is unlocked.
      return Tasks.forResult("");
    }

    return Tasks.call(executor, () -> HeartBeatController.this.encodeHeartBeats());
  }

  @Override
  public synchronized UsageLevel getUsageLevel(String agent) {
    long timestamp = System.currentTimeMillis();
    HeartBeatStorage storage = storageProvider.get();
    // The check and markGlobalLogged run under one lock, so two callers on this controller cannot
    // both get GLOBAL from the same check; only NONE or GLOBAL is ever returned.
    boolean shouldLogGlobal = storage.shouldLogGlobal(timestamp);

    if (shouldLogGlobal) {
      storage.markGlobalLogged();
      return UsageLevel.GLOBAL;
    } else {

      return UsageLevel.NONE;
    }
  }

  public Void storeHeartBeatSync() {
    // Runs on the calling thread rather than the executor, and blocks while another storage call
    // holds the controller lock.
    storeHeartBeat();
    return null;
  }

  public Task<Void> sendHeartBeats() {
    // With no registered agents the result is an already-completed task holding null.
    if (registeredComponents.size() <= 0) {
      return Tasks.forResult(null);
    }
    if (!UserManagerCompat.isUserUnlocked(context)) {
      // Nothing is written to storage before the user is unlocked.
      return Tasks.forResult(null);
    }

    // The task is given this controller, and the returned Task completes once it has run on the
    // background executor.
    return Tasks.call(executor, new HeartBeatSendTask(this));
  }
}
