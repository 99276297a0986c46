/*
 * Packs a payload string and an optional session id into one encrypted string and unpacks it
 * again. encode writes the payload length, the payload and a small JSON object, encrypts them with
 * Triple DES and adds the @@ prefix. decode reverses this and treats any other input as a plain
 * payload.
 */
package com.valnezo.store.session;

import com.valnezo.sdk.util.JsonReader;
import com.valnezo.sdk.codec.tripledes.TripleDesUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Define the format of data in the session:
 * | prefix | content_length | content | session_info |
 */
public class SessionCodec {

    public final String payload;

    public final String sessionId;

    private static final String TAG_ENCRYPTED = "@@";

    /**
     * text must not be null. Input without the @@ prefix, or input that fails to decrypt or parse,
     * comes back as the payload with a null session id.
     */
    public static SessionCodec decode(String text) {
        if (text.startsWith(TAG_ENCRYPTED)) {
            try {
                String ciphertext = text.substring(2);
                String plaintext = TripleDesUtil.decrypt(ciphertext);

                int idx = 0;

                // the payload length is written as three hex digits
                int payload_len = Integer.parseInt(plaintext.substring(idx, idx + 3), 16);
                idx = idx + 3;
                String payload = plaintext.substring(idx, idx + payload_len);
                String json = plaintext.substring(idx + payload_len);
                JsonReader reader = JsonReader.fromString(json);
                if (reader != null) {
                    return new SessionCodec(payload, reader.getString("session_id"));
                }

                // Reached when the trailing text yields no JSON reader; the payload is still kept.
                return new SessionCodec(payload, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new SessionCodec(text, null);
    }

    public String encode() {
        try {
            // %03X pads the length to at least three uppercase hex digits, matching what decode
            // reads; a payload of length 26 is written as 01A.
            String content = String.format(Locale.ENGLISH, "%03X%s%s",
                    payload.length(), payload, buildSessionJson());
            return TAG_ENCRYPTED + TripleDesUtil.encrypt(content);
        } catch (Exception e) {
            e.printStackTrace();
            // If encryption fails, the plain payload is returned and the session id is lost.
            return payload;
        }
    }

    public SessionCodec(String payload, String sessionId) {
        this.payload = payload;
        this.sessionId = sessionId;
    }

    private JSONObject buildSessionJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null session id leaves the key out, producing an empty object.
            jsonObject.put("session_id", sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
