package com.qihoo360.accounts.config.model;

/** One themed resource: its name, the kind of value ("color", "drawable", ...) and the value; empty when not themed. */
public class ResourceItem {
    private final String mId;
    private final String mType;
    private final String mValue;

    public ResourceItem(String id, String type, String value) {
        mId = id;
        mType = type;
        mValue = value;
    }

    public String getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }
}
