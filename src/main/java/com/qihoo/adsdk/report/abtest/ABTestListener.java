package com.qihoo.adsdk.report.abtest;

/**
 * Told when the A/B tests of an app key changed.
 */
public interface ABTestListener {
    void onTestUpdated();
}
