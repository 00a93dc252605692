/*
 * Represents one protocol packet (version, message type, text params and message items) and turns
 * it into wire bytes. The type is kept both in messageType and as a param under a reserved key,
 * and toBytes reads it back from that param. Type 0 encodes only version and type; other types add
 * a 2-byte params length, the params as newline-joined key:value text, and when items exist a
 * 4-byte items length plus the concatenated PushMessage encodings. parseMessageType separately
 * classifies a JSON payload's type field.
 */
package com.qihoo.pushsdk.message;

import android.text.TextUtils;

import com.qihoo.pushsdk.utils.QFormatUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushPacket {
    private short version;
    private Map<String, String> params;
    private List<PushMessage> items;
    private int messageType;

    /**
     * Does not set the type param, which toBytes requires; it must be added with putParam before
     * encoding.
     */
    public PushPacket() {
        version = 5;
        params = new HashMap<String, String>();
        items = new ArrayList<PushMessage>();
    }

    public PushPacket(short version, int messageType) {
        this.version = version;
        this.messageType = messageType;
        params = new HashMap<String, String>();
        items = new ArrayList<PushMessage>();

        // toBytes takes the type from this param, not from the messageType field.
        params.put("", String.valueOf(messageType));
    }

    public static String parseMessageType(String data) {

        if (TextUtils.isEmpty(data)) {
            return "unknown";
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (!jsonObject.has("")) {
                return "unknown";
            }
            // 1 maps to notification, 0 to transmission and anything else to unknown; a value
            // optInt cannot convert to an int reads as 0.
            int dataType = jsonObject.optInt("");
            if (dataType == 1) {
                return "notification";
            } else if (dataType == 0) {
                return "transmission";
            }

        } catch (JSONException e) {
        }
        return "unknown";
    }

    private byte[] encodeParams() {
        String data = "";

        // HashMap iteration order decides line order, so {"b":"x","ack":"7"} may encode as
        // "b:x\nack:7" or the reverse.
        for (String key : params.keySet()) {
            if (key.equals("")) {//消息类型不需要编码
                continue;
            }
            if (data != "") {
                data += "\n";
            }
            data += key + ":" + params.get(key);
        }

        // Only the type param present means an empty params section.
        if (data == "") {
            return new byte[]{};
        }

        // Encoded with the platform default charset.
        return data.getBytes();
    }

    private byte[] encodeItems() {
        int size = 0;

        // The first pass sums item encodings to size the buffer; the second copies each encoding
        // in list order.
        for (int i = 0; i < items.size(); i++) {
            size += items.get(i).encode().length;
        }

        byte[] bytes = new byte[size];
        size = 0;
        for (int i = 0; i < items.size(); i++) {
            for (int j = 0; j < items.get(i).encode().length; j++) {
                bytes[size++] = items.get(i).encode()[j];
            }
        }

        return bytes;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getParam(String key) {
        return params.get(key);
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public void addItem(PushMessage item) {
        items.add(item);
    }

    public List<PushMessage> getItems() {
        return items;
    }

    public byte[] toBytes() {

        // A missing or non-numeric type param makes Short.valueOf throw NumberFormatException.
        int data_type = Short.valueOf(getParam(""));

        if (data_type == 0x00) {
            byte[] data = new byte[4];
            byte[] vt = QFormatUtil.short2Stream(version);
            for (int i = 0; i < 2; i++) {
                data[0 + i] = vt[i];
            }
            byte[] mt = QFormatUtil.short2Stream((short) data_type);
            for (int i = 0; i < 2; i++) {
                data[2 + i] = mt[i];
            }
            return data;
        }

        byte[] buffer = encodeParams();
        byte[] items = encodeItems();

        // Header is 6 bytes (version, type, params length), plus 4 for the items length when items
        // exist; e.g. params "ack:7" with no items give 11 bytes, and with one 15-byte item give
        // 30.
        int size = 10;
        if (items.length == 0) {
            size = 6;
        }

        size = size + buffer.length + items.length;

        byte[] data = new byte[size];
        int i = 0;

        byte[] vt = QFormatUtil.short2Stream(version);

        for (i = 0; i < 2; i++) {
            data[0 + i] = vt[i];
        }

        byte[] mt = QFormatUtil.short2Stream((short) data_type);

        for (i = 0; i < 2; i++) {
            data[2 + i] = mt[i];
        }

        // The params length is written as a 16-bit value, after version and type.
        byte[] dl = QFormatUtil.short2Stream((short) buffer.length);

        for (i = 0; i < 2; i++) {
            data[4 + i] = dl[i];
        }

        for (i = 0; i < buffer.length; i++) {
            data[6 + i] = buffer[i];
        }

        // Points just past the params, where the items length begins.
        i = 6 + buffer.length;

        if (items.length == 0) {
            return data;
        }

        byte[] il = QFormatUtil.int2Stream(items.length);

        for (int j = 0; j < 4; j++) {
            data[i + j] = il[j];
        }

        i = i + 4;

        for (int j = 0; j < items.length; j++) {
            data[i + j] = items[j];
        }

        return data;
    }

    public ByteBuffer toByteBuffer() {
        // Each call encodes afresh and wraps a new array positioned at 0.
        return ByteBuffer.wrap(toBytes());
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("version:" + version);

        builder.append(" ");
        for (Map.Entry<String, String> item : params.entrySet()) {
            builder.append(" " + item.getKey() + ":" + item.getValue());
        }

        builder.append("]\n");

        for (PushMessage message : items) {
            builder.append("[" + message.toString() + "]");
        }

        return builder.toString();
    }
}
