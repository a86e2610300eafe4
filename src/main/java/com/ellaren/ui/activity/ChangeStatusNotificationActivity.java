/*
 * Works as a launch point: if its intent has an action, it runs SyncStatusTask on itself;
 * otherwise it opens AuthActivity and finishes. On destroy it reports the "status" shortcut as
 * used.
 */
package com.ellaren.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Bundle;

import app.camera.tasks.SyncStatusTask;

public class ChangeStatusNotificationActivity extends Activity {

    @Override
    protected void onDestroy() {
        try {
            // Any exception from the shortcut service is swallowed, so super.onDestroy still runs.
            ShortcutManager manager = getSystemService(ShortcutManager.class);
            if (manager != null) {
                manager.reportShortcutUsed("status");
            }
        }catch (Exception e){
            // ignore
        }
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if(getIntent() != null && getIntent().getAction() != null) {
            SyncStatusTask syncTask = new SyncStatusTask();
            syncTask.execute(this);
        }else{
            Intent mainIntent = new Intent(this,AuthActivity.class);
            startActivity(mainIntent);
            finish();
        }
    }
}
