// Stand-in for Firebase's platform user-agent publisher, which can't be had here: the text a heartbeat is stored under.
package com.google.firebase.versioninfo;

public interface PlatformInfo {
    String getPlatformInfo();
}
