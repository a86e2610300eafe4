/*
 * Walks a recording list on an AsyncTask worker from the last index to the first. For each
 * recording it hands a preview address to the player's setTitleText: every thumbnail URL when the
 * recording has any, otherwise a file name built from the device name and the start time. It
 * pauses for one second after every 150 recordings and reports the end through CompletionListener.
 */
package com.alvobex.controller;

import android.os.AsyncTask;

import app.subscription.SubscriptionUtils;

import com.alvobex.player.EllarenPlayer;

import java.util.List;

import records.Record;
import records.RecordKind;

/**
 * Asynchronous task that preloads the preview images of recordings
 */
public class PreviewPreloadTask extends AsyncTask<Object, Object, Void> {

    private final int batchSize = 150;
    private final String tag = "PreLoadPreviewAsynctask";

    private CompletionListener listener;
    private boolean cancelled;
    private CameraConfig settings;

    public PreviewPreloadTask(CompletionListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Object... params) {

        cancelled = false;

        EllarenPlayer mPlayer = (EllarenPlayer) params[0];
        // The three arguments are cast without checks, so passing them in another order or type
        // throws ClassCastException. A null list, player or config makes the task end at once.
        settings = (CameraConfig) params[1];
        List<Record> recordList = (List<Record>) params[2];

        if ((recordList != null) && (mPlayer != null) && (settings != null)) {
            // index counts the records handled since the last pause and is checked before each
            // record. With 400 records the task handles 150, sleeps, handles 150, sleeps and then
            // handles the last 100. Null records are skipped but still counted.
            int index = 0;

            for (int k = recordList.size() - 1; k >= 0; k--) {
                if (cancelled) {
                    break;
                }

                // Pause for a second after each batch
                if (index == batchSize) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    index = 0;
                }
                Record record = recordList.get(k);

                if (record != null) {
                    onProgressUpdate(record, mPlayer);
                }

                index++;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (listener != null) {
            listener.onComplete();
        }
        super.onPostExecute(aVoid);
    }

    @Override
    protected void onCancelled() {
        // Dropping the listener means onComplete is not called once the task has been cancelled.
        cancelled = true;
        listener = null;
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        Record record = (Record) values[0];
        EllarenPlayer mPlayer = (EllarenPlayer) values[1];

        if (record.getThumbnails() != null && record.getThumbnails().size() > 0) {
            for (RecordKind frame : record.getThumbnails()) {
                mPlayer.setTitleText(frame.getUrl());
            }
        } else {
            String timestamp = SubscriptionUtils.formatTimestamp((long) record.getStartTime());
            // Removes every ".stream" from the device name, then appends ".stream_", the formatted
            // start time and ".jpg". A device named cam.stream therefore gives cam.stream_, then
            // the time, then .jpg.
            mPlayer.setTitleText(settings.getDevice().getName().replace(".stream", "") + ".stream_" + timestamp + ".jpg");
        }
    }

    public interface CompletionListener {
        void onComplete();
    }
}
