package com.ixlalix.operations.services.extevents;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.facebook.react.bridge.JSRecord;
import com.facebook.react.bridge.ReadableMap;
import com.ixlalix.operations.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** External events: a message sent to the bound ExtEventService becomes the JS event extEvt. */
public class ExtEventServiceTest extends AppTestBase {

    @Test
    public void barcodeValueBecomesTheExtEvtEvent() throws Exception {
        Messenger service = new Messenger(Robolectric.buildService(ExtEventService.class).create().get().onBind(new Intent()));
        List<Message> replies = new ArrayList<>();
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        data.putString("barcodeValue", "4006381333931");
        msg.setData(data);
        msg.replyTo = new Messenger(new Handler(Looper.getMainLooper(), reply -> replies.add(reply)));
        service.send(msg);
        shadowOf(Looper.getMainLooper()).idle();
        JSRecord.Entry event = JSRecord.entries().stream().filter(e -> "extEvt".equals(e.args.get(0))).findFirst().get();
        assertEquals("emit", event.method);
        assertEquals("4006381333931", ((ReadableMap) event.args.get(1)).toHashMap().get("value"));
        assertEquals(1, replies.size());
    }
}
