/*
 * Plugs into AbstractThreadedSyncAdapter, which runs onPerformSync on its own thread; here that
 * pass returns at once and cancellation defers to the base class.
 */
package app.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

/**
 * Sync adapter whose sync pass does nothing.
 */
@Deprecated
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private boolean syncEnabled = true;

    public SyncAdapter(Context context, boolean autoInitialize) {
        // With autoInitialize true, the base class handles initialize-only sync requests by
        // marking the account and authority syncable.
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
    }

    @Override
    public void onSyncCanceled() {
        // The base implementation interrupts the thread running the current sync.
        super.onSyncCanceled();
    }
}
