/*
 * Holds one A/B test's fields and moves them through an Android Parcel. writeToParcel writes them
 * in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same order.
 */
package com.qihoo.adsdk.report.abtest;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One A/B test as the client holds it: the test, the plan the user is in, its variables and
 * metrics, and whether the user joined it.
 */
public class TestInfo implements Parcelable {
    public String testId;
    public String testName;
    public String planId;
    public int planIndex;
    public String planName;
    public Bundle vars;
    public String[] metrics;
    public boolean joined;

    public TestInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field.
     */
    protected TestInfo(Parcel in) {
        testId = in.readString();
        testName = in.readString();
        planId = in.readString();
        planIndex = in.readInt();
        planName = in.readString();
        // Uses this class's loader to restore the bundle's values.
        vars = in.readBundle(getClass().getClassLoader());
        metrics = in.createStringArray();
        // Booleans travel as an int, 1 for true and 0 for false; any nonzero value reads back as
        // true.
        joined = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(testId);
        out.writeString(testName);
        out.writeString(planId);
        out.writeInt(planIndex);
        out.writeString(planName);
        out.writeBundle(vars);
        out.writeStringArray(metrics);
        out.writeInt(joined ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TestInfo> CREATOR = new Creator<TestInfo>() {
        @Override
        public TestInfo createFromParcel(Parcel in) {
            return new TestInfo(in);
        }

        @Override
        public TestInfo[] newArray(int size) {
            return new TestInfo[size];
        }
    };
}
