/*
 * Holds an app promotion read from JSON and written back with toJson.
 */
package com.valnezo.promotion;

import com.valnezo.sdk.model.JsonModel;
import com.valnezo.sdk.util.JsonReader;
import com.valnezo.sdk.util.JsonWriter;

import org.json.JSONObject;

/** An app promotion: deep link, package, and where to get it. */
public class AppInfo implements JsonModel, java.io.Serializable {
    public final String packageName;
    public final String deepLink;
    public final String downloadUrl;

    public AppInfo(JSONObject json) {
        // Reads the same three keys toJson writes, so the fields map one-to-one to the JSON form.
        JsonReader jr = new JsonReader(json);
        packageName = jr.getString("package_name");
        deepLink = jr.getString("deep_link");
        downloadUrl = jr.getString("download_url");
    }

    @Override
    public JSONObject toJson() {
        JsonWriter jw = new JsonWriter();
        jw.put("package_name", packageName);
        jw.put("deep_link", deepLink);
        jw.put("download_url", downloadUrl);
        return jw.json;
    }
}
