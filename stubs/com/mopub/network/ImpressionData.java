/*
 * Stand-in for the MoPub SDK (com.mopub.*, 5.13.1), whose ad servers cannot be reached here.
 * It has only the members the project calls and serves plain placeholder ads on this device.
 */
package com.mopub.network;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** What is known of one impression: a new id, its ad unit and the ad's format. */
public class ImpressionData {
    private final JSONObject json;

    public ImpressionData(String adUnitId, String adUnitFormat) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("id", UUID.randomUUID().toString());
        fields.put("adunit_id", adUnitId);
        fields.put("adunit_format", adUnitFormat);
        json = new JSONObject(fields);
    }

    public JSONObject getJsonRepresentation() {
        return json;
    }
}
