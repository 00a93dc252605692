/*
 * Remembers the IDs of recently received messages so repeats can be detected, keeping the most
 * recent fifty and persisting them through SharePreferenceUtils. isDuplicate checks membership
 * and, on a miss, appends the ID, drops the oldest once the list passes fifty and saves the list's
 * text form. loadIds restores that text by parsing it as a JSON array. IDs from a previous run are
 * only recognized after loadIds has been called on the shared instance.
 */
package com.qihoo.pushsdk.message;

import android.content.Context;

import com.qihoo.pushsdk.utils.AppContext;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class MessageIdCache {

    private ArrayList<Long> messageIds;
    /**
     * Capacity of the cache; the trim in addId holds the list at this size.
     */
    private static int MAX_CACHED_IDS = 50;
    private static MessageIdCache instance;

    public MessageIdCache() {
        messageIds = new ArrayList<Long>(MAX_CACHED_IDS);
    }

    public static MessageIdCache getInstance() {
        if (instance == null) {
            synchronized (MessageIdCache.class) {
                if (instance == null) {
                    instance = new MessageIdCache();
                }
            }
        }
        return instance;
    }

    private void saveIds(ArrayList<Long> ids) {

        Context context = AppContext.getContext();

        if (context != null && ids != null) {
            SharePreferenceUtils sp = SharePreferenceUtils.getInstance(context);
            // ArrayList.toString yields text like "[1, 2, 3]", which is also a valid JSON array,
            // so loadIds can parse it back.
            sp.setMessagesId(ids.toString());
        }
    }

    private void addId(Long id) {

        // An ID of zero is never stored, so zero is never reported as a duplicate; a null ID
        // throws on unboxing here, which isDuplicate swallows.
        if (id == 0 || messageIds == null) {
            return;
        }
        synchronized (this) {
            messageIds.add(id);
        }

        //如果队列中数目超过指定的阈值，就删掉第一个元素
        if (messageIds.size() == MAX_CACHED_IDS + 1) {
            Long first = null;
            Iterator<Long> iterator = messageIds.iterator();
            first = iterator.next();
            messageIds.remove(first);
        }

        //保存到磁盘中,保证apk重启的时候，之前的cache可读

        saveIds(messageIds);
    }

    /**
     * Returns true only if the ID is already cached; otherwise records it, ignoring any error, and
     * returns false, so the first call for an ID gives false and later calls give true while it
     * stays among the last fifty.
     */
    public boolean isDuplicate(Long id) {
        if (messageIds.contains(id)) {
            return true;
        } else {
            try {
                addId(id);
            } catch (Throwable e) {
            }
            return false;
        }
    }

    public void loadIds() {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }

        if (messageIds == null) {
            return;
        }

        SharePreferenceUtils sp = SharePreferenceUtils.getInstance(context);
        String messageId = sp.getMessagesId();
        JSONArray jsonArray = null;
        // Cleared before parsing, so an absent or malformed stored value leaves the cache empty,
        // while a bad element partway through keeps the IDs read before it.
        messageIds.clear();
        try {
            jsonArray = new JSONArray(messageId);
            for (int i = 0; i < jsonArray.length(); i++) {
                messageIds.add(jsonArray.getLong(i));
            }
        } catch (JSONException e) {
        }
    }
}
