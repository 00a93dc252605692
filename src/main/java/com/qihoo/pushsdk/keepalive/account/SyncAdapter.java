/*
 * Sync adapter whose onPerformSync only calls PushService.checkConnection with its context; the
 * account, extras, authority, provider and sync result are ignored, so no data moves and nothing
 * is reported back.
 */
package com.qihoo.pushsdk.keepalive.account;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.qihoo.pushsdk.cx.PushService;

/** The push account's sync: each sync the system runs checks the push connection. */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        PushService.checkConnection(getContext());
    }
}
