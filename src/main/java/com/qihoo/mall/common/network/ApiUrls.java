/*
 * Builds four mall endpoint URLs once, when the class first loads, by appending fixed paths to the
 * main host from HostConfig; getters on the single INSTANCE return them.
 */
package com.qihoo.mall.common.network;

public final class ApiUrls {
    
    public static final ApiUrls INSTANCE = new ApiUrls();
    
    private static final String myInfoUrl;
    private static final String addFavoriteUrl;
    private static final String delFavoriteUrl;
    private static final String vipJoinUrl;

    static {
        // Each value is the host followed by its path, so a host H yields H/mcenter/myinfo. This
        // block runs only once, so HostConfig must already return the right host by then, and
        // later host changes are not seen.
        StringBuilder sb= new StringBuilder();
        myInfoUrl = sb.append(HostConfig.instance.getMallMainHost()).append("/mcenter/myinfo").toString();
        
        StringBuilder sb2= new StringBuilder();
        addFavoriteUrl = sb2.append(HostConfig.instance.getMallMainHost()).append("/favo/add").toString();
        
        StringBuilder sb3= new StringBuilder();
        delFavoriteUrl = sb3.append(HostConfig.instance.getMallMainHost()).append("/favo/del").toString();
        
        StringBuilder sb4= new StringBuilder();
        vipJoinUrl = sb4.append(HostConfig.instance.getMallMainHost()).append("/shop/vipjoin").toString();
    }
    private ApiUrls(){}

    public  final String getMyInfoUrl() {
        return myInfoUrl;
    }

    public  final String getAddFavoriteUrl() {
        return addFavoriteUrl;
    }

    public  final String getDelFavoriteUrl() {
        return delFavoriteUrl;
    }

    public  final String getVipJoinUrl() {
        return vipJoinUrl;
    }

}
