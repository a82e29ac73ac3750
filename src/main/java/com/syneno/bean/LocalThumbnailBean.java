/*
 * Turns a vault record into a JSON string and back; fromJson returns null instead of throwing when
 * the text is not a JSON object.
 */
package com.syneno.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The vault's record of one hidden file: where it came from, its album, its file-type code
 * (4 = video), its time and its Uri. Stored as JSON.
 */
public class LocalThumbnailBean {
    public String originalPath;
    public String album;
    public int type;
    public long time;
    public String uri;

    public String toJson() {
        try {
            // put leaves a null String field out, and fromJson's optString with a null fallback
            // reads the missing key back as null.
            return new JSONObject()
                    .put("originalPath", originalPath)
                    .put("album", album)
                    .put("type", type)
                    .put("time", time)
                    .put("uri", uri)
                    .toString();
        } catch (JSONException e) {
            // put fails only on a null key or a non-finite number, which these literal keys and
            // int, long and String values cannot produce.
            throw new IllegalStateException(e);
        }
    }

    /** null when json is null or not a record. */
    public static LocalThumbnailBean fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            LocalThumbnailBean bean = new LocalThumbnailBean();
            bean.originalPath = o.optString("originalPath", null);
            bean.album = o.optString("album", null);
            // A missing type or time reads as 0.
            bean.type = o.optInt("type");
            bean.time = o.optLong("time");
            bean.uri = o.optString("uri", null);
            return bean;
        } catch (JSONException e) {
            return null;
        }
    }
}
