package com.ixlalix.operations.bundle.instance;

import com.ixlalix.operations.component.ComponentInstance;
import com.ixlalix.operations.component2.BundleType;
import com.ixlalix.operations.component2.ComponentType;
import com.ixlalix.operations.component2.SyncListener;
import com.ixlalix.operations.core.ActivityHooks;
import com.ixlalix.operations.core.BackPressHandler;
import com.ixlalix.operations.core.EventRecorder;

/**
 * Synchronizable bundle instance. Each instance bound to a specific component configuration (applicationId, bundleName + instance number).
 *
 */
public abstract class BundleInstance extends ComponentInstance implements SyncListener, ActivityHooks, BackPressHandler, EventRecorder {
  /**
   * Name of the bundle constructing this instance
   */
  protected final String bundleName;

  /**
   * Type of the bundle constructing this instance
   */
  protected final BundleType bundleType;
  /**
   * Version of the bundle constructing this instance
   */
  protected final String version;
  /**
   * Detailed version information of the bundle
   */
  protected final String versionInfo;

  /**
   * Create a new instance of a bundle.
   *
   * @param applicationId the id of the application this instance was created for
   * @param bundleName the bundle this instance was created for
   * @param componentInstanceKey the key of the current component
   * @param bundleType  Type of the bundle constructing this instance
   */
  public BundleInstance( Integer applicationId, String bundleName, String componentInstanceKey, BundleType bundleType, String version, String versionInfo ) {
    // The component type is always BUNDLE, whatever the bundleType.
    super( applicationId, bundleName, componentInstanceKey, ComponentType.BUNDLE );
    // The name is kept here as well as passed to the superclass, and getBundleName returns this
    // copy.
    this.bundleName = bundleName;
    this.bundleType = bundleType;
    // Version strings are stored as given, without checks, and may be null.
    this.version = version;
    this.versionInfo = versionInfo;
  }

  public String getBundleName() {
    return bundleName;
  }

  /**
   * Get the version string of the bundle
   *
   * @return version string
   */
  public String getVersion() {
    return version;
  }

  /**
   * Get the version information string of the bundle
   *
   * @return version information
   */
  public String getVersionInfo() {
    return versionInfo;
  }

  @Override
  public String toString() {
    // This lists inherited fields as well. It throws if componentType is null, because name() is
    // called on it directly.
    return "BundleInstance:[" +
        "applicationId=" + applicationId +
        ", bundlename=" + bundleName +
        ", bundleType=" + bundleType +
        ", componentKey=" + componentKey +
        ", componentInstanceKey=" + componentInstanceKey +
        ", componentType=" + componentType.name() +
        ", callingTrigger=" + callingTrigger +
        ", callingListener=" + callingListener +
        ", tags=" + tags +
        ", version=" + version +
        ", versionInfo=" + versionInfo +
        "]";
  }
}
