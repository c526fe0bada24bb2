package com.ixlalix.operations.services.firebase;

import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.JSRecord;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.ixlalix.operations.AppTestBase;
import com.ixlalix.operations.core.AppManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** Issue 13: push messages. */
public class FCMMessagingServiceTest extends AppTestBase {

    private void deliver(String... extras) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        intent.putExtra("google.sent_time", 1700000000000L);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        Robolectric.buildService(FCMMessagingService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void explore() {
        call("LoginManager", 2, "login", "username", "demo", "password", "demo123");
        call("SyncManager", 2, "startSync");
        call("BundleManager", 2, "startMainMenuBundle", "applicationId", 1, "bundlename", "main");
        call("AppManager", 2, "registerForPushDataMessageEvents");
        System.out.println("CUR " + AppManager.getInstance().getCurrentAppId() + " token " + AppManager.getInstance().getCloudSettings().getFirebaseToken());
        deliver("#appid", "1", "order", "42");
        JSRecord.entries().forEach(e -> System.out.println("JS " + e));
    }
}
