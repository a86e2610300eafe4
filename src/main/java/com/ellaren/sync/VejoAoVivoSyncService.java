/*
 * Keeps one process-wide SyncAdapter, created under a lock on the first onCreate, and returns its
 * binder from onBind, so onBind relies on onCreate having already run.
 */
package com.ellaren.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.sync.SyncAdapter;

public class VejoAoVivoSyncService extends Service {

    private static SyncAdapter syncAdapter;
    private static final Object LOCK = new Object();

    @Override
    public IBinder onBind(Intent intent){
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate(){
        synchronized (LOCK){
            if(syncAdapter == null){
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

}
