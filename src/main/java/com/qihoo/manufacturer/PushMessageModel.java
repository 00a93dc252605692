package com.qihoo.manufacturer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** One push event for the app: a message, a notification, a token, an alias or a connection change. */
public class PushMessageModel implements Serializable {
    public String messageId;
    /** The receiver's key_message_type: key_on_connected, key_receive_through_message, ... */
    public String messageType;
    /** Who delivered it: qihoo, huawei, ... */
    public String messageSource;
    public String title;
    public String description;
    public String content;
    /** The app's jump data: a JSON array of objects with a jump URL. */
    public String jumpData;
    /** Where a tap leads: an intent URI, a screen's class name or a web page. */
    public String jumpTo;
    /** What a tap does: 1 open the app, 2 a screen of it, 3 a web page, 4 nothing more. */
    public int laterAction;
    /** 1 a pass-through message, 0 a notification. */
    public int passThrough;
    public String alias;
    public boolean aliasSuccess;
    public String token;

    /** Reads a notification's fields, as the push server sends them (the HMS names). */
    public void parseNotification(String notification) throws JSONException {
        JSONObject json = new JSONObject(notification);
        title = json.optString("title");
        description = json.optString("description");
        jumpData = json.optString("jump_data");
        laterAction = json.optInt("later_action");
        jumpTo = json.optString("jump_to");
    }
}
