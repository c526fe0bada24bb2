/*
 * Receives messages from other components through a bound Messenger and re-emits each message's
 * "barcodeValue" to the React Native JavaScript layer as an "extEvt" device event. After emitting,
 * it sends an empty reply to the sender as an acknowledgement.
 */
package com.ixlalix.operations.services.extevents;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ixlalix.operations.core.AppManager;

public class ExtEventService extends Service {
    private final String tag = ExtEventService.class.getSimpleName();
    /**
     * Handler() with no argument binds to the looper of the thread that creates the service, so
     * handleMessage runs on that thread. Every client that binds through onBind talks to this
     * single handler.
     */
    private final Messenger messenger = new Messenger(new IncomingHandler());

    @Override
    public void onCreate() {}
    @Override
    public void onDestroy() {}

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Without a React context the message is dropped and no reply is sent, so a sender
            // waiting for the acknowledgement gets nothing.
            ReactContext reactContext = AppManager.getInstance().getReactContext();
            if (reactContext != null) {
                final WritableMap event = Arguments.createMap();
                // The "" + concatenation turns a missing value into text: if "barcodeValue" is
                // absent, getString returns null and JavaScript receives the string "null".
                event.putString("value", "" + msg.getData().getString("barcodeValue"));
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("extEvt", event);

                // The empty reply is sent only after emit returns, so it confirms that the event
                // was handed to JavaScript.
                Messenger replyTo = msg.replyTo;
                if (null != replyTo) {
                    try {
                        replyTo.send(Message.obtain());
                    } catch (RemoteException remoteException) {
                        remoteException.printStackTrace();
                    }
                }
            }
        }
    }
}
