package com.ixlalix.operations.component2;

/**
 * The descriptor for a bundle.
 */
public class BundleDescriptor extends Component {

    // extended information for bundle
    private final String title; // title
    private final String version; // the version of the bundle
    private final String versionInfo; // information on the version
    private final BundleType bundleType; // the type of the bundle
    private Boolean autoStart; // the autostart setting for bundle
    private Boolean showInMainMenu; // whether the bundle is shown in the main menu

    /**
     * No module name is passed to Component, and the component type is derived from the bundle
     * type before it is stored here.
     */
    public BundleDescriptor(String bundleName, Integer applicationId, BundleType bundletype, String bundleListenerName, Boolean showInMainMenu, Integer bundlePriority, Boolean autoStart, String title, String version, String versionInfo) {
        super(applicationId, bundleName, null, bundleListenerName, toComponentType(bundletype), bundlePriority);
        this.bundleType = bundletype;
        this.showInMainMenu = showInMainMenu;
        this.autoStart = autoStart;
        this.title = title;
        this.version = version;
        this.versionInfo = versionInfo;
    }

    /**
     * BUNDLE maps to BUNDLE and FLOWBUNDLE to BUNDLEFLOW; any other constant falls back to BUNDLE.
     * A null type throws NullPointerException at the switch.
     */
    static private ComponentType toComponentType(BundleType type) {
        switch (type) {
            case BUNDLE:
                return ComponentType.BUNDLE;
            case FLOWBUNDLE:
                return ComponentType.BUNDLEFLOW;
        }
        return ComponentType.BUNDLE;
    }

    public BundleType getBundleType() {
        return bundleType;
    }

    public String getTitle() {
        return title;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionInfo() {
        return versionInfo;
    }


    /**
     * @return the autostart property of the bundle component
     */
    public Boolean getAutoStart() {
        return autoStart;
    }

    public Boolean getShowInMainMenu() {
        return showInMainMenu;
    }


    @Override
    public String toString() {
        String s = "";
        s += "applicationId=" + id;
        s += ", bundlename=" + bundleName;
        s += ", bundleType=" + bundleType;
        s += ", showInMainMenu=" + showInMainMenu;
        s += ", title=" + title;
        s += ", componentKey=" + key;
        s += ", componentType=" + type.name();
        s += ", parentName=" + parentName;
        s += ", priority=" + priority;
        s += ", autoStart=" + autoStart;
        s += ", version=" + version;
        s += ", versionInfo=" + versionInfo;

        return "Bundle:[" + s + "]";
    }

}
