/*
 * Five A/B test tags; QHStatAgent's session and page reports always pass A.
 */
package com.qihoo.adsdk.report;

public enum AbTestTag {
    A,
    B,
    C,
    D,
    E
}
