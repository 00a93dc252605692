/*
 * Keeps one process-wide map of request parameters for network calls: account tokens, version,
 * channel, an app flag and a device id, plus optional tracking fields. The singleton is built
 * lazily and filled on first access. After that, refresh must be called again after login or
 * logout so that getParams and toQueryString reflect the new account. getParams hands out the live
 * map itself, so later refreshes and tracking updates show through to anyone holding it.
 */
package com.qihoo.mall.common.network.simple

import com.qihoo.frame.utils.util.AppInfo
import com.qihoo.mall.common.storage.AccountStorage
import java.util.HashMap

class CommonParams private constructor() {
    private val params: HashMap<String, String> = HashMap()

    companion object {
        @Volatile
        private var instance: CommonParams? = null
        fun getInstance(): CommonParams? {
            if (null == instance) {
                synchronized(CommonParams::class.java) {
                    if (null == instance) {
                        instance = CommonParams()
                    }
                }
                instance?.apply { refresh() }
            }
            return instance
        }

        /**
         * The shared params, refreshed from the current account, version, channel and device.
         */
        fun refresh(): CommonParams? {
            return getInstance()?.apply { refresh() }
        }
    }

    /**
     * Account entries are blanked before being re-read, so after logout qid, Q and T become empty
     * strings instead of keeping old values; utm_source and track are left as they were.
     */
    fun refresh() {
        clearAccountParams()
        putAccountParams()
        putVersionInfo()
        putChannelInfo()
        putAppFlag()
        putMid()
    }

    private fun setUtmSource(utmSource: String) {
        params["utm_source"] = utmSource
    }

    private fun setTrack(track: String) {
        params["track"] = track
    }

    /**
     * A null argument keeps the previous value, so passing ("a", null) updates only utm_source.
     */
    fun setTrackSource(utmSource: String?, track: String?) {
        utmSource?.also { setUtmSource(it) }
        track?.also { setTrack(it) }
    }

    fun putAccountParams() {
        val account = AccountStorage.getAccount()
        if (null != account) {
            params["qid"] = account.mQID
            params["Q"] = account.mQ
            params["T"] = account.mT
        }
    }

    fun putMid() {
        params["mid"] = AppInfo.deviceId
    }

    fun clearAccountParams() {
        params["qid"] = ""
        params["Q"] = ""
        params["T"] = ""
    }

    fun getParams(): HashMap<String, String> {
        return this.params
    }

    /*网址添加cookie*/
    fun toQueryString(): String {
        // Builds name=value; pairs in the fixed order Q, T, utm_source, track, skipping missing or
        // empty entries; for example Q=a, an empty T and track=x give "Q=a;track=x;".
        val ret = StringBuffer()
        var Q = params["Q"]
        if (!Q.isNullOrEmpty()) ret.append("Q=$Q;")
        var t = params["T"]
        if (!t.isNullOrEmpty()) ret.append("T=$t;")
        var utm_source = params["utm_source"]
        if (!utm_source.isNullOrEmpty()) ret.append("utm_source=$utm_source;")
        val track = params["track"]
        if (!track.isNullOrEmpty()) ret.append("track=$track;")
        return ret.toString()
    }

    /*app version*/
    private fun putVersionInfo() {
        // The version code is written twice, under version_code and ver, both as decimal strings.
        params["version_code"] = AppInfo.versionCode.toString()
        params["version_name"] = AppInfo.versionName
        params["ver"] = "" + AppInfo.versionCode
    }

    /*渠道*/
    private fun putChannelInfo() {
        // The channel is likewise written under two keys.
        params["channel_name"] = AppInfo.channel
        params["dist"] = AppInfo.channel
    }

    private fun putAppFlag() {
        params["qikooapp"] = "1"
    }
}
