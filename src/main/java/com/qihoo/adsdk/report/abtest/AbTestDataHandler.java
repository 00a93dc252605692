package com.qihoo.adsdk.report.abtest;

/**
 * What the A/B client tells of fetched tests: onSuccess when they changed, save when a change was
 * never marked delivered.
 */
public interface AbTestDataHandler {
    void onSuccess();

    void save();
}
