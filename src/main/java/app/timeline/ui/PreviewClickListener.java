/*
 * Interface through which a tapped timeline preview reports its record, thumbnail and drawable.
 */
package app.timeline.ui;

import android.graphics.drawable.Drawable;

import records.Record;
import records.RecordKind;

public interface PreviewClickListener {
    void onPreviewClick(Record record, RecordKind recordKind, Drawable drawable);
}
