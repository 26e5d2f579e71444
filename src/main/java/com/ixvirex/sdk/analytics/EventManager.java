/*
 * Packages one analytics event into an "m05" message and sends it through DataSender. The event's
 * id, type, count and optional string pairs are given at construction. postEvent takes the firing
 * time and builds the payload with buildEventJson, which turns the pairs into an array with
 * buildKeyValues. It then wraps the payload under "mc" with "mt" set to "m05". An instance holds
 * one event's data and can be posted more than once with different times.
 */
package com.ixvirex.sdk.analytics;

import android.content.Context;

import com.ixvirex.sdk.core.AnalyticsCoreHelper;
import com.ixvirex.sdk.internal.DroiLog;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle datas of event and send to server
 *
 */
class EventManager {
    private Context context;

    private String eventId; // event ID
    private int count; // count number
    private int eventType;
    private Map<String, String> keyValues;

    EventManager(final Context context, final String eventId, final int eventType, final Map<String, String> keyValues, final int count) {
        this.context = context;
        this.eventId = eventId;
        this.count = count;
        this.eventType = eventType;
        this.keyValues = keyValues;
    }

    /**
     * Gives one single-key object per map entry, so {a=1, b=2} becomes [{"a":"1"},{"b":"2"}] in
     * the map's iteration order. It returns null for a null or empty map, and also when any entry
     * fails to be put, which discards the entries already added.
     */
    private JSONArray buildKeyValues() {
        JSONArray json = new JSONArray();
        if (keyValues == null || keyValues.size() == 0) {
            json = null;
        } else {
            Iterator it = keyValues.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                JSONObject obj = new JSONObject();
                try {
                    obj.put((String) entry.getKey(), (String) entry.getValue());
                } catch (JSONException e) {
                    DroiLog.e("EventManager", e);
                    return null;
                }
                if (obj != null) {
                    json.put(obj);
                }
            }
        }
        return json;
    }

    /**
     * Create json object
     *
     * @return Json object
     * @throws JSONException
     */
    private JSONObject buildEventJson(long fireTime) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("did", AnalyticsCoreHelper.getDeviceId());
        json.put("ty", eventType);
        json.put("t", fireTime);
        json.put("eid", eventId);
        json.put("num", count);
        json.put("ac", CommonUtils.getAppInfo(context));
        // When no pairs are available, "kv" holds an empty string rather than an array, so
        // receivers see two possible types for that key.
        if (buildKeyValues() != null) {
            json.put("kv", buildKeyValues());
        } else {
            json.put("kv", "");
        }
        json.put("a03", DeviceInfo.getInfoA03());
        json.put("a04", DeviceInfo.getInfoA04());
        json.put("a05", DeviceInfo.getInfoA05());
        return json;
    }

    protected void postEvent(long fireTime) {
        DroiLog.i("EventManager", "Call postEventInfo()");
        JSONObject request = new JSONObject();
        JSONObject json = null;
        try {
            json = buildEventJson(fireTime);
            if (json != null) {
                request.put("mt", "m05");
                request.put("mc", json);

                DataSender.send(new MessageHeader(1, 0, 3, "m05").toString(),
                        request.toString());
            }
        } catch (JSONException e) {
            DroiLog.e("EventManager", e);
        }
    }
}
