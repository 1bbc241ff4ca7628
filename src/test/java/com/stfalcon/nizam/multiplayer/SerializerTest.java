/*
 * Checks Serializer against Deserializer without a libGDX app. A step serialized for a row or a
 * column, with a sign added, reads back as the same index, direction and sign. md5 renders its
 * digest as hex with two digits per byte.
 */
package com.stfalcon.nizam.multiplayer;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

public class SerializerTest {

    /**
     * A move sent with serializeStep comes back from the relayed event as the same move; columns
     * flip the direction's sign on both sides.
     */
    @Test
    public void aSerializedStepDeserializesToTheSameMove() throws Exception {
        for (boolean isRow : new boolean[]{true, false}) {
            // The event is written out and parsed again, so getMotion reads it as it would arrive
            // from the connection.
            JSONObject event = new JSONObject(Serializer.serializeStep(isRow, 3, -1)).put("sign", "s");
            HashMap<String, Object> motion = Deserializer.getMotion(new JSONObject(event.toString()));
            assertEquals(isRow, motion.get("isRow"));
            assertEquals(3, motion.get("index"));
            assertEquals(-1, motion.get("direction"));
            assertEquals("s", motion.get("sign"));
        }
    }

    /** md5 writes each digest byte as two hex digits ("" hashes to bytes 0x00, 0x04, 0x09, ...). */
    @Test
    public void md5WritesTwoHexDigitsPerByte() {
        // A 16-byte digest must give 32 characters; a byte below 0x10 written without its leading
        // zero would make the string shorter.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Serializer.md5(""));
    }
}
