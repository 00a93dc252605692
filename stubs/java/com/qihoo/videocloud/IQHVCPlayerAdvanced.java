package com.qihoo.videocloud;

import android.view.Surface;

/**
 * Stand-in for the video cloud SDK's advanced player interface (com.qihoo.videocloud.IQHVCPlayerAdvanced:
 * not in the tree, not served): rendering on or off, and the surface its view hands it.
 */
public interface IQHVCPlayerAdvanced extends IQHVCPlayer {

    void disableRender(boolean disable);

    /** The view's surface to draw into, or null when it is gone. */
    void setSurface(Surface surface);
}
