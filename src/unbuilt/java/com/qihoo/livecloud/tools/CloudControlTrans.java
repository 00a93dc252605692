/*
 * Holds the SDK's common settings as public int fields with built-in defaults; fromJsonString
 * fills them from the common object of a cloud-control JSON. Unknown keys are counted and logged
 * but otherwise ignored. A common.enable of 0 returns the defaults untouched. getVarCount counts
 * the '=' signs in toString to give the field total for the log line that compares parsed keys
 * with fields.
 */
package com.qihoo.livecloud.tools;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudControlTrans{
    final static String TAG = "NewCloudControl";
    /**
     * These defaults stay in force whenever the JSON is empty or malformed, lacks a common object,
     * or disables cloud control.
     */
    public int dns_cache_enable = 1;
    public int dns_cache_seconds = 300000;
    public int time_adjust_threshold = 200;
    public int no_stats_upload = 0;
    @Deprecated
    public int upload_dump = 0;
    public int write_file_log = 0;
    public int upload_java_crash = 0;
    public int upload_c_crash = 0;
    public int enable_authenticate = 0;
    public int authenticate_delay = 120;
    public int enable = 1;

    /**
     * Counts fields by counting '=' in toString; the nine name=value pairs give 9. Returns 0 if
     * anything throws.
     */
    public int getVarCount() {
        try {
            String toString = toString();
            // 统计 toString 中 "=" 的个数
            int count = 0;
            Pattern pattern = Pattern.compile("=");
            Matcher matcher = pattern.matcher(toString);
            while (matcher.find())
                ++count;
            return count;
        } catch (Throwable e) {
        }
        return 0;
    }


    @Override
    public String toString() {
        return "CloudControlTrans{" +
                "dns_cache_enable=" + dns_cache_enable +
                ", dns_cache_seconds=" + dns_cache_seconds +
                ", time_adjust_threshold=" + time_adjust_threshold +
                ", no_stats_upload=" + no_stats_upload +
                ", upload_dump=" + upload_dump +
                ", write_file_log=" + write_file_log +
                ", upload_java_crash=" + upload_java_crash +
                ", upload_c_crash=" + upload_c_crash +
                ", enable=" + enable +
                '}';
    }

    /**
     * Never returns null. Empty input or a disabled config gives pure defaults; if a value is not
     * an int, getInt throws and the object returns with only the keys read before it applied.
     */
    public static CloudControlTrans fromJsonString(String jsonString) {

        CloudControlTrans config = new CloudControlTrans();
        if (TextUtils.isEmpty(jsonString))
            return config;
        try {
            JSONObject json = new JSONObject(jsonString);
            JSONObject commObject = json.optJSONObject("common");
            if (commObject != null) {
                int all = 0;
                int count = 0;
                int notMatchCount = 0;
                // A common.enable of 0 short-circuits before any key is copied, so no other
                // setting in that JSON takes effect.
                if (commObject.has("enable") && commObject.getInt("enable") == 0) {
                    Logger.i(TAG, "CloudControlTrans enable = 0 return " + config.toString());
                    return config;
                }
                // Maps server key names onto fields; use_dns_cache and dns_cache_timeout feed
                // fields with different names.
                for (Iterator iterator = commObject.keys(); iterator.hasNext(); ) {
                    all++;
                    String item = (String) iterator.next();
                    if (item.equals("use_dns_cache")) {
                        config.dns_cache_enable = commObject.getInt(item);
                    } else if (item.equals("dns_cache_timeout")) {
                        config.dns_cache_seconds = commObject.getInt(item);
                    } else if (item.equals("time_adjust_threshold")) {
                        config.time_adjust_threshold = commObject.getInt(item);
                    } else if (item.equals("no_stats_upload")) {
                        config.no_stats_upload = commObject.getInt(item);
                    } else if (item.equals("upload_dump")) {
                        config.upload_dump = commObject.getInt(item);
                    } else if (item.equals("upload_java_crash")) {
                        config.upload_java_crash = commObject.getInt(item);
                    }else if (item.equals("upload_c_crash")) {
                        config.upload_c_crash = commObject.getInt(item);
                    } else if (item.equals("write_file_log")) {
                        config.write_file_log = commObject.getInt(item);
                    } else if(item.equals("enable_authenticate")) {
                        config.enable_authenticate = commObject.getInt(item);
                    } else if(item.equals("authenticate_delay")) {
                        config.authenticate_delay = commObject.getInt(item);
                    } else if (item.equals("enable")) {
                        config.enable = commObject.getInt(item);
                    }  else {
                        // continue skips count++, so count tallies only recognised keys and all
                        // equals count plus notMatchCount.
                        notMatchCount++;
                        Logger.v(TAG, "not match key =  " + item);
                        continue;
                    }
                    count++;
                }
                Logger.v(TAG, "comm json all obj count " + all + " var count " + config.getVarCount() + " match count " + count + " not match count " + notMatchCount);
                Logger.v(TAG, config.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config;
    }
}
