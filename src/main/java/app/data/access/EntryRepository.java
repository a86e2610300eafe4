/*
 * Static pass-through helpers for Video storage with no caching: each call goes straight to a
 * Video instance, and exceptions are swallowed.
 */
package app.data.access;

import android.content.Context;

import com.ellaren.EllarenApplication;
import com.ellaren.domain.model.Video;

import java.util.List;

public class EntryRepository {

    /**
     * Result of deleteAll is discarded and failures are swallowed, so callers get no signal.
     */
    public static void deleteAllEntries(Context context) {
        Video data = new Video();
        try {
            data.deleteAll(context);
        } catch (Exception ignored) {

        }
    }

    public static void deleteEntry(Context context, Video info) {
        try {
            info.deleteSelf(context);
        } catch (Exception e) {
        }
    }

    public static boolean saveEntries(Context context, List<Video> items) {
        boolean saveFlag = false;
        try {
            int result = new Video().createAll(context, items);
            // A count of zero created rows still counts as success here; only a negative count or
            // an exception gives false.
            saveFlag = result >= 0;
        } catch (Exception e) {
            return false;
        }
        return saveFlag;
    }

    public static List<Video> getAllEntries(Context context) {
        try {
            EllarenApplication.ensureInitialized();
            return new Video().getAll(context);
        } catch (Exception e) {
        }
        // This line is reached only when loading throws, so null marks a failure rather than an
        // empty table.
        return null;
    }
}
