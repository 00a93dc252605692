/*
 * Derives a per-app key string from embedded encoded constants and the app's uid, caching each
 * result in a static map by its input key. buildKey joins a decoded fixed prefix with twelve
 * characters of the MD5Util result for the input key followed by the uid. decodeKey is the shared
 * decoder: Base64 to UTF-8 text, then the first and last 16 characters are dropped.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.base.utils.Base64;
import com.qihoo360.accounts.base.utils.MD5Util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class SaverKeyTool {


    private static Map<String, String> mKeyMaps = new HashMap<String, String>();

    private static String DEFAULT_KEY = "dmRKe0FbcmpjLEZYSEEyeGRtUktlMEZiY21wakxFWllTRUV5ZUdOdmJuUmxiblE2THk5emJYTXZkRVUwWG05TGN6bEJXVE5XZVhFamF0RTReb0tzOUFZM1Z5cSNp";
    private static String RANDOM_STRING = "ZjM0WFprUlZVd1dHMDVUR081ZmE0eGJPVW82MXhWZFBMcHlHfXY2Ry9mQTM4";
    private static String DEFUALT_OTHER = "ZjM0WFprUlZVd1dHMDVUR283VzR4VW82MXhWZFBMcHlHfXY2Ry9mQTM4";

    public static final String buildKey(Context ctx){
        // The one-argument form uses the decoded RANDOM_STRING as the input key.
        return buildKey(ctx, decodeKey(RANDOM_STRING));
    }

    public static final String buildKey(Context ctx, String key) {
        // The cache is keyed by the input key alone, so within a process the first result for a
        // key is returned for every later context.
        String cachekey = mKeyMaps.get(key);
        if (!TextUtils.isEmpty(cachekey)) {
            return cachekey;
        }

        String defaultString = decodeKey(DEFAULT_KEY);

        String packageName = key + ctx.getApplicationInfo().uid;

        String md5code = MD5Util.getMD5code(packageName);

        if (md5code.length() >= 14) {
            // Characters 2 through 13 inclusive: a 32-character result yields 12 characters; a
            // result shorter than 14 characters takes the decoded DEFUALT_OTHER instead.
            md5code = md5code.substring(2, 14); // 取12位
        } else {
            md5code = decodeKey(DEFUALT_OTHER);
        }

        cachekey = defaultString + md5code;

        mKeyMaps.put(key, cachekey);

        return cachekey;
    }

    public static String decodeKey(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        String result = "";
        try {
            result = new String(Base64.decode(str, Base64.NO_WRAP), "UTF-8");
            // Keeps only the middle of the decoded text; if UTF-8 is reported unsupported, the
            // exception is printed and the empty result is returned.
            result = result.substring(16, result.length() - 16);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
