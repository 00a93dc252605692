package com.qihoo.adsdk.report.abtest;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.adsdk.report.AbTestProvider;

/**
 * The set-up of an A/B client: whose tests (appKey, configId), the user's channel, id and custom
 * labels, options, and who hears of changes. Listeners and the host's A/B API do not travel in a
 * parcel.
 */
public class ABTestConfig implements Parcelable {
    public String appKey;
    public String channel;
    public String userId;
    public String configId;
    public Bundle customLabels;
    public Bundle options;
    public boolean debugMode;
    public boolean urlCallbackEnabled;
    /** Test updates are off: only a callback URL fetches tests, and nothing is counted. */
    public boolean b;
    /** The key under which the delivery of a test update is kept (the config id). */
    public String c;
    /** Hears of changes on the side of the caller (AbTestClientImpl). */
    public ABTestListener listener;
    /** Hears of changes where the tests are fetched (AbTestManager). */
    public ABTestListener testConfig;
    public AbTestProvider abTestApi;

    public ABTestConfig() {
    }

    protected ABTestConfig(Parcel in) {
        appKey = in.readString();
        channel = in.readString();
        userId = in.readString();
        configId = in.readString();
        customLabels = in.readBundle(getClass().getClassLoader());
        options = in.readBundle(getClass().getClassLoader());
        debugMode = in.readInt() != 0;
        urlCallbackEnabled = in.readInt() != 0;
        b = in.readInt() != 0;
        c = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(appKey);
        out.writeString(channel);
        out.writeString(userId);
        out.writeString(configId);
        out.writeBundle(customLabels);
        out.writeBundle(options);
        out.writeInt(debugMode ? 1 : 0);
        out.writeInt(urlCallbackEnabled ? 1 : 0);
        out.writeInt(b ? 1 : 0);
        out.writeString(c);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ABTestConfig{appKey=" + appKey + ", configId=" + configId + ", channel=" + channel + ", userId=" + userId + "}";
    }

    public static final Creator<ABTestConfig> CREATOR = new Creator<ABTestConfig>() {
        @Override
        public ABTestConfig createFromParcel(Parcel in) {
            return new ABTestConfig(in);
        }

        @Override
        public ABTestConfig[] newArray(int size) {
            return new ABTestConfig[size];
        }
    };
}
