/*
 * Callback contract for a social login, where each outcome carries the platform name and a numeric
 * action code.
 */
package com.qihoo.socialize;

import java.util.Map;

public interface SocializeListener {
    void onComplete(String platform,int action,Map<String,String> map);
    void onError(String platform,int action,SocializeException e);
    void onCancel(String platform,int action);
}
