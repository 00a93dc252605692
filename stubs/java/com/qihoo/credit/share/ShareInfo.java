/*
 * Stand-in for the wallet SDK's share types (com.qihoo.credit.share): what the wallet plugin asks
 * the host to share (QPWalletCallback.share), with the fields the host reads.
 */
package com.qihoo.credit.share;

public class ShareInfo {
    public String title;
    public String desc;
    public String webUrl;
    public PlatformType platform;
    /** "text", "image" or "h5". */
    public String type;
    public String shareImgPath;
    public String thumb;
}
