// Stand-in for Firebase's heartbeat send job, which can't be had here: stores today's heartbeat through the controller.
package com.google.firebase.heartbeat;

import java.util.concurrent.Callable;

public final class HeartBeatSendTask implements Callable<Void> {
    private final HeartBeatController controller;

    public HeartBeatSendTask(HeartBeatController controller) {
        this.controller = controller;
    }

    @Override
    public Void call() {
        return controller.storeHeartBeatSync();
    }
}
