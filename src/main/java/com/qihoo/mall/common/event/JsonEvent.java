/*
 * Event wrapping one JSONObject; the getter returns that same reference, not a copy.
 */
package com.qihoo.mall.common.event;

import org.json.JSONObject;

public final class JsonEvent {
    private JSONObject json;

    public JsonEvent(JSONObject json) {
        this.json = json;
    }

    public final JSONObject getJson() {
        return this.json;
    }
}
