package com.qihoo360.accounts.config;

import android.content.Context;

import com.qihoo360.accounts.config.model.ResourceItem;

/**
 * The theme of the account pages: colours and pictures that replace the packaged ones, by resource
 * name. The app sets no theme, so every resource answers with an empty item and the packaged
 * resource is used.
 */
public class StyleResourceManager {
    private static final StyleResourceManager INSTANCE = new StyleResourceManager();

    public static StyleResourceManager getImpl() {
        return INSTANCE;
    }

    /** "package:type/name" gives "name". */
    public static String readName(String resourceName) {
        if (resourceName == null) {
            return null;
        }
        return resourceName.substring(resourceName.lastIndexOf('/') + 1);
    }

    public ResourceItem getResourceItem(String id) {
        return new ResourceItem(id, "", "");
    }

    public ResourceItem getResourceItem(Context context, int resourceId) {
        return getResourceItem(readName(context.getResources().getResourceName(resourceId)));
    }
}
