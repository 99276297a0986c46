/*
 * Round-trips sticker payloads through SessionCodec. An encoded string starts with @@, hides the
 * payload text and decodes back to the payload and session id. Plain or damaged input decodes to a
 * payload with a null session id.
 */
package com.valnezo.store.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The sticker payload encoding that travels in messages and collection requests. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SessionCodecTest {

    @Test
    public void anEncodedPayloadDecodesToItsPayloadAndSession() {
        // The payload mixes bracketed ASCII with non-ASCII characters, so the round trip covers
        // more than plain ASCII.
        String payload = "[sticker:abc123]\u4f60\u597d";
        String wire = new SessionCodec(payload, "s-42").encode();
        assertTrue(wire.startsWith("@@"));
        assertTrue("the payload does not travel in plain text", !wire.contains("abc123"));
        SessionCodec back = SessionCodec.decode(wire);
        assertEquals(payload, back.payload);
        assertEquals("s-42", back.sessionId);
    }

    @Test
    public void plainOrDamagedTextIsTheWholePayloadWithNoSession() {
        SessionCodec plain = SessionCodec.decode("hello");
        assertEquals("hello", plain.payload);
        assertNull(plain.sessionId);
        String wire = new SessionCodec("abcdef", "s1").encode();
        // Replaces the last four characters with AAAA, or with BBBB when they already are AAAA, so
        // the tail always changes.
        String damaged = wire.substring(0, wire.length() - 4) + (wire.endsWith("AAAA") ? "BBBB" : "AAAA");
        SessionCodec broken = SessionCodec.decode(damaged);
        assertNotEquals("abcdef", broken.payload);
        assertNull(broken.sessionId);
    }
}
