/*
 * Parses a server reply into error code, message, expiry and a payload. A pluggable Parser reads
 * the payload from the same JsonReader, either as a single "data" object or as a keyed map from
 * "data_list". Instances are created only through the static parse method.
 */
package com.valnezo.store.network;

import java.util.HashMap;

import com.valnezo.sdk.model.Parsable;
import com.valnezo.sdk.data.parser.ArrayParser;
import com.valnezo.sdk.config.json.JsonConstructor;
import com.valnezo.sdk.util.JsonReader;

public class ServerResult<T> {

    /**
     * Implementations read their payload from the already-opened JsonReader, so the body is parsed
     * once for both header fields and data.
     */
    public interface Parser<T> {
        T parse(JsonReader jsonReader);
    }

    //////

    public static class ObjectParser<T> implements Parser<T> {

        /**
         * Converts the "data" object of the response into T.
         */
        private final JsonConstructor<T> elementParser;

        public ObjectParser(JsonConstructor<T> elementParser) {
            this.elementParser = elementParser;
        }

        @Override
        public T parse(JsonReader jsonReader) {
            return jsonReader.getObject("data", elementParser);
        }
    }

    //////

    public static class MapParser<K, V extends Parsable<K>> implements Parser {

        /**
         * The map is built from the "data_list" array through this element parser. The raw Parser
         * type means the parse method returns the map as Object.
         */
        private final ArrayParser<V> elementParser;

        public MapParser(ArrayParser<V> elementParser) {
            this.elementParser = elementParser;
        }

        @Override
        public Object parse(JsonReader jsonReader) {
            return parseMap(jsonReader);
        }

        public HashMap<K, V> parseMap(JsonReader jsonReader) {
            return jsonReader.getMap("data_list", elementParser);
        }
    }

    //////
    
    public final T data;
    public final int errorCode;
    public final String message;
    public final long expiresIn;
    
    private ServerResult(JsonReader jsonReader, Parser<T> dataParser) {
        // Uses the keys "error_code" and "message", with -1 as the default for both error code and
        // expiry when a key is absent.
        errorCode = jsonReader.getInt("error_code", -1);
        message = jsonReader.getString("message");
        expiresIn = jsonReader.getLong("expires_in", -1);
        if (null != dataParser) {
            data = dataParser.parse(jsonReader);
        } else {
            data = null;
        }
    }

    //////

    public static <T> ServerResult<T> parse(String jsonStr, Parser<T> dataParser) {
        // Returns null rather than a result object when the string is not readable JSON. Callers
        // must check for null before reading fields.
        JsonReader jsonReader = JsonReader.fromString(jsonStr);
        if (null != jsonReader) {
            return new ServerResult<>(jsonReader, dataParser);
        } else {
            return null;
        }
    }
}
