package com.ixlalix.operations.services.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.JSRecord;
import com.facebook.react.bridge.ReadableMap;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.ixlalix.operations.AppTestBase;
import com.ixlalix.operations.MainActivity;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.eudr.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, delivered to FCMMessagingService as Firebase delivers them. */
public class FCMMessagingServiceTest extends AppTestBase {

    private static Intent message(long sentTime, String... extras) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        intent.putExtra("google.sent_time", sentTime);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    private static void deliver(Intent intent) {
        Robolectric.buildService(FCMMessagingService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    /** The intent a tap on the notification starts. */
    private Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** The bodies of the JS events of this name, as maps. */
    private static List<Map<String, Object>> events(String name) {
        return JSRecord.entries().stream().filter(e -> "emit".equals(e.method) && name.equals(e.args.get(0)))
                .map(e -> ((ReadableMap) e.args.get(1)).toHashMap()).collect(Collectors.toList());
    }

    private void loginAndStartApp1(boolean remember) {
        loginAndSync("deviceId", "d", "isRemember", remember, "isAutoLogin", remember);
        startMain();
    }

    /** Starts app 1's main bundle and answers the start props JS got. */
    private String startMain() {
        call("BundleManager", 2, "startMainMenuBundle", "applicationId", 1, "bundlename", "main");
        shadowOf(Looper.getMainLooper()).idle();
        return JSRecord.entries().stream().filter(e -> "runApplication".equals(e.method) && "main".equals(e.args.get(0)))
                .reduce((a, b) -> b).get().args.get(1).toString();
    }

    @Test
    public void titleAndBodyShowANotificationOnTheAppChannelWhoseTapCarriesItsData() {
        deliver(message(1000L, "gcm.notification.title", "Order", "gcm.notification.body", "Ready", "#appid", "1", "order", "42"));
        deliver(message(2000L, "gcm.notification.title", "Order", "gcm.notification.body", "Sent", "#appid", "1", "order", "43"));
        List<Notification> shown = notifications().getAllNotifications();
        assertEquals(2, shown.size());
        String channel = activity.getString(R.string.default_notification_channel_id);
        for (int i = 0; i < 2; i++) {
            Notification n = shown.get(i);
            assertEquals(channel, n.getChannelId());
            assertEquals(R.drawable.ic_stat_notification, n.getSmallIcon().getResId());
            String body = n.extras.getString(Notification.EXTRA_TEXT);
            assertEquals("Ready".equals(body) ? "42" : "43", tap(n).getStringExtra("order"));
            assertEquals(MainActivity.class.getName(), tap(n).getComponent().getClassName());
        }
        assertTrue(events("onPushDataMessage").isEmpty());
    }

    @Test
    public void aDataMessageForTheCurrentRegisteredAppReachesJs() {
        loginAndStartApp1(false);
        call("AppManager", 2, "registerForPushDataMessageEvents");
        deliver(message(1700000000000L, "#appid", "1", "#user", "demo", "order", "42"));
        Map<String, Object> event = events("onPushDataMessage").get(0);
        assertEquals("demo", event.get("applicationname"));
        assertEquals(1.7e12, (Double) event.get("timestamp"), 0);
        assertEquals(Map.of("order", "42"), event.get("data"));
        assertEquals("[]", dm("getPushMessages"));
    }

    @Test
    public void dataMessagesOfAnUnregisteredAppAreStoredForDataManager() {
        loginAndStartApp1(false);
        deliver(message(1000L, "#appid", "1", "order", "42"));
        deliver(message(2000L, "#appid", "1", "order", "43"));
        deliver(message(3000L, "order", "44"));
        assertTrue(events("onPushDataMessage").isEmpty());
        String both = dm("getPushMessages");
        assertTrue(both, both.contains("42") && both.contains("43") && !both.contains("44"));
        dm("deletePushMessage", "timestamp", "1000");
        String popped = dm("popPushMessages");
        assertTrue(popped, popped.contains("43") && !popped.contains("42"));
        assertEquals("[]", dm("getPushMessages"));
        deliver(message(4000L, "#appid", "1", "order", "45"));
        dm("deletePushMessages");
        assertEquals("[]", dm("getPushMessages"));
    }

    @Test
    public void whileTheAppIsNotRunningADataMessageIsStoredForTheNextStart() throws Exception {
        loginAndStartApp1(true);
        endProcess();
        deliver(message(1000L, "#appid", "1", "order", "42"));
        assertNull(AppManager.getInstance().getDataAccess());
        launch(null);
        assertTrue(startMain().contains("numPendingPushDataMessages=1"));
        assertTrue(dm("getPushMessages").contains("42"));
    }

    @Test
    public void theTokenIsFetchedAtStartReplacedWhenNewAndRemovedWhenTheUserChanges() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String fetched = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(fetched, AppManager.getInstance().getCloudSettings().getFirebaseToken());
        Intent refresh = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-2");
        deliver(refresh);
        assertEquals("token-2", AppManager.getInstance().getCloudSettings().getFirebaseToken());

        login("deviceId", "d");
        restartApp();
        File users = new File(cloudData, "users.json");
        Files.write(users.toPath(), new String(Files.readAllBytes(users.toPath())).replaceFirst("\\{", "{\"other\": {\"password\": \"pw\", \"apps\": [1]}, ").getBytes());
        call("LoginManager", 2, "login", "username", "other", "password", "pw", "deviceId", "d");
        assertNull(AppManager.getInstance().getCloudSettings().getFirebaseToken());
        assertNotEquals(fetched, FirebaseMessaging.getInstance().getToken().getResult());
    }

    @Test
    public void aTappedNotificationBecomesTheJsEventOnlyForRegisteredApps() {
        loginAndStartApp1(false);
        deliver(message(1000L, "gcm.notification.title", "Order", "#appid", "1", "order", "42"));
        Intent tapped = tap(notifications().getAllNotifications().get(0));
        controller.newIntent(tapped);
        assertTrue(events("onPushNotificationTap").isEmpty());
        call("AppManager", 2, "registerForPushNotificationTappedEvents", "applicationNames", "[]");
        controller.newIntent(tapped);
        Map<String, Object> event = events("onPushNotificationTap").get(0);
        assertEquals("demo", event.get("applicationname"));
        assertEquals(Map.of("order", "42"), event.get("data"));
    }

    @Test
    public void aNotificationTappedAtLaunchIsHandedToTheStartBundle() throws Exception {
        loginAndStartApp1(true);
        deliver(message(1000L, "gcm.notification.title", "Order", "#appid", "1", "order", "42"));
        Intent tapped = tap(notifications().getAllNotifications().get(0));
        endProcess();
        launch(tapped);
        String props = startMain();
        assertTrue(props, props.contains("appStartPushData={") && props.contains("applicationname=demo") && props.contains("data={order=42}"));
    }
}
