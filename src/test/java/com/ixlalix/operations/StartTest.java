package com.ixlalix.operations;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JSRecord;
import com.ixlalix.operations.core.AppManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs 1-3: the start, the JS bridge and the AppManager API. */
public class StartTest extends AppTestBase {

    @Test
    public void startBuildsServicesAndShowsTheMainBundle() {
        AppManager app = AppManager.getInstance();
        assertNotNull(app.getDataHolder());
        assertNotNull(app.getSessionState());
        assertNotNull(app.getFeatureManager());
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof ReactRootView);
        assertTrue(JSRecord.entries().stream().anyMatch(e -> "runApplication".equals(e.method)
                && "OperationsMainBundle".equals(e.args.get(0))));
    }

    @Test
    public void unknownManagerOrMethodAnswersTheErrorJson() {
        assertTrue(callError("NoSuchManager", 1, "getClientVersion").contains("UnsupportedMethodError"));
        assertTrue(callError("AppManager", 1, "noSuchMethod").contains("UnsupportedMethodError"));
    }

    @Test
    public void appManagerApi() {
        assertEquals("Test Cloud", call("AppManager", 2, "getCloudName"));
        assertTrue(call("AppManager", 2, "getClientVersion").matches("\\d+\\.\\d+\\.\\d+"));
        assertTrue(callError("AppManager", 2, "setCloud", "cloudName", "Elsewhere").contains("AppManagerCloudSettingsInitForCloudNameError"));
    }
}
