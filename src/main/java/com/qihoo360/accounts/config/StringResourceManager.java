package com.qihoo360.accounts.config;

/** Texts that replace the packaged strings of the account pages, by name. The app sets none. */
public class StringResourceManager {
    private static final StringResourceManager INSTANCE = new StringResourceManager();

    public static StringResourceManager getInstance() {
        return INSTANCE;
    }

    /** The replacement text, or null to keep the packaged string. */
    public String getString(String name) {
        return null;
    }
}
