/*
 * A BroadcastReceiver that passes every Intent it receives to the listener given at construction,
 * and does nothing when that listener is null.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IntentListenerReceiver extends BroadcastReceiver {

    private IntentListener listener;

    public interface IntentListener {
        void onIntent(Intent intent);
    }

    public IntentListenerReceiver(IntentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null )listener.onIntent(intent);
    }
}
