package com.ixlalix.operations.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlalix.operations.component2.ContextScope;
import com.ixlalix.operations.component2.LogLevel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The error JSON JS receives, and the code mappings the shared enums carry. */
public class ClientExceptionTest {

    @Test
    public void clientApiJsonCarriesCodeNameAndCall() {
        ClientException e = new ClientException(ClientExceptionCode.UnsupportedMethodError, "no such method",
                LogTags.of("ClientAPI"), null);
        Map<String, Object> params = new HashMap<>();
        params.put("key", "v");
        JsonObject json = JsonParser.parseString(e.getAdditionalAsJsonStringClientApi((short) 2, "DataManager", "getX", params)).getAsJsonObject();
        assertEquals("UnsupportedMethodError", json.get("ErrorCode").getAsString());
        assertEquals("no such method", json.get("ErrorMessage").getAsString());
        assertEquals(2, json.get("Client API Version").getAsInt());
        assertEquals("DataManager", json.get("API").getAsString());
        assertEquals("v", json.getAsJsonObject("MethodParams").get("key").getAsString());
        assertEquals(Arrays.asList("ClientAPI"), e.getTags());
    }

    @Test
    public void plainJsonCarriesCodeAndMessage() {
        JsonObject json = JsonParser.parseString(new ClientException(ClientExceptionCode.FileUtilsError, "gone").getAdditionalAsJsonString()).getAsJsonObject();
        assertEquals("FileUtilsError", json.get("ErrorCode").getAsString());
        assertEquals("gone", json.get("Message").getAsString());
    }

    @Test
    public void codesMapBackAndUnknownFallsBack() {
        assertEquals(LogLevel.WARNING, LogLevel.fromCode(LogLevel.WARNING.code));
        assertNull(LogLevel.fromCode(-1));
        assertEquals(ContextScope.CURRENTUSER, ContextScope.fromCode(ContextScope.CURRENTUSER.code, ContextScope.CURRENTAPPLICATION));
        assertEquals(ContextScope.CURRENTAPPLICATION, ContextScope.fromCode(null, ContextScope.CURRENTAPPLICATION));
    }
}
