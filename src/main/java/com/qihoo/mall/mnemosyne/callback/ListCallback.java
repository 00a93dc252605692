/*
 * Callback that receives two lists together in one onResult call: a list of Uris and a list of
 * path strings.
 */
package com.qihoo.mall.mnemosyne.callback;

import android.net.Uri;

import java.util.List;

public interface ListCallback {

    void onResult(List<? extends Uri> uris, List<String> paths);
}
