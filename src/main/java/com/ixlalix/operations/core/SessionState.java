package com.ixlalix.operations.core;

import com.ixlalix.operations.component2.Blob;
import com.ixlalix.operations.component.ComponentCallable;
import com.ixlalix.operations.utils.ClientException;

import java.util.List;

/**
 * Combines lifecycle, back press, event and profile roles. AppManager creates it as a
 * BundleManager and calls restart on login and logout.
 */
public interface SessionState extends ComponentCallable, ActivityHooks, BackPressHandler, EventRecorder, UserProfileProvider {

    /**
     * Zero marks that no application is current.
     */
    public static Integer NO_APP_ID = 0;

    public void startBundle(Integer applicationId, String bundleName);

    public void preloadBundle(Integer applicationId, String bundleName);

    public void stop();

    public void refresh();

    public Blob takeBundleUpdateNotification();

    public boolean isOnCallStack(Integer appId, String bundleName);

    public boolean startAutoStartBundle();

    public void setBundleUpdateNotifications(List<Blob> notifications);

    public void restart() throws ClientException;
}
