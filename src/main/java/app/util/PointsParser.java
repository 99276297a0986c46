/*
 * Loads lists of android Points from JSON resources on the class path, reusing results kept in
 * PointsCache by path. loadPoints runs readStream and then parsePoints only when the cache has
 * nothing for that path.
 */
package app.util;

import android.content.Context;
import android.graphics.Point;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PointsParser {

    /**
     * Reads in 4096-byte chunks, decoding each one with the platform default charset, and closes
     * the stream even when reading fails. A null stream gives null.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        String result = null;
        if (null != inputStream) {
            StringBuilder outputStream = new StringBuilder();
            byte[] buffer = new byte[4096];
            int readBytes = 0;
            try {
                while ((readBytes = inputStream.read(buffer)) != -1) {
                    outputStream.append(new String(buffer, 0, readBytes));
                }
            } finally {
                inputStream.close();
            }
            result = outputStream.toString();
        }
        return result;
    }

    /**
     * Expects {"points":{"point":[{"x":1,"y":2}]}}. A null string or any JSON error, such as a
     * missing key, returns null rather than a partial list.
     */
    public static List parsePoints(String jsonStr) {
        if (null != jsonStr) {
            try {
                List points = new ArrayList<>();
                JSONObject object = new JSONObject(jsonStr);
                object = object.getJSONObject("points");
                JSONArray array = object.getJSONArray("point");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    object = array.getJSONObject(i);
                    points.add(new Point(object.getInt("x"), object.getInt("y")));
                }
                return points;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static List loadPoints(Context context, String path) throws IOException {
        List result = PointsCache.get(path);
        if (result == null) {
            result = parsePoints(readStream(context.getClassLoader().getResourceAsStream(path)));
            // A null parse result is also passed to the cache under this path.
            PointsCache.put(result, path);
        }
        return result;
    }
}
