/*
 * Wraps ChatGroup storage calls in static methods and keeps one shared in-memory list of every
 * ChatGroup. getCachedEntries loads that list on first read, and each delete or save drops it so
 * the next read reloads from storage. Failures are swallowed and turned into false or null
 * results, so callers learn of them only from return values.
 */
package app.data.access;

import android.content.Context;

import com.ellaren.EllarenApplication;
import com.ellaren.domain.model.ChatGroup;

import java.sql.SQLException;
import java.util.List;

public class CachedListRepository {

    /**
     * Null means not loaded. Callers receive this same list instance, so any changes they make are
     * seen by later readers.
     */
    private static List<ChatGroup> cachedEntries = null;

    public static boolean deleteAllEntries(Context context) {
        ChatGroup data = new ChatGroup();
        boolean saveFlag = false;
        try {
            // The cache is cleared before the delete, so even a failed delete forces a reload on
            // the next read.
            cachedEntries = null;
            saveFlag = data.deleteAll(context);
        } catch (Exception ignored) {

        }
        return saveFlag;
    }

    public static boolean deleteEntry(Context context, ChatGroup info) {
        boolean saveFlag = false;
        try {
            cachedEntries = null;
            saveFlag = info.deleteSelf(context);
        } catch (Exception ignored) {
        }
        return saveFlag;
    }

    public static boolean saveEntries(Context context, List<ChatGroup> items) {
        boolean saveFlag = false;
        int result = 0;
        try {
            cachedEntries = null;
            result = new ChatGroup().createAll(context, items);
            saveFlag = (result > 0);
        } catch (Exception e) {
            saveFlag = false;
        }
        return saveFlag;
    }

    public static List<ChatGroup> getCachedEntries(Context context) {

        try {
            EllarenApplication.ensureInitialized();

            if (cachedEntries == null) {
                ChatGroup profile = new ChatGroup();
                cachedEntries = profile.getAll(context);
            }
        } catch (Exception ignored) {
        }
        return cachedEntries;
    }

    public static ChatGroup getEntryById(Context context, int id) {
        try {
            return new ChatGroup().getById(context, id);
        } catch (SQLException ignored) {
        }
        return null;
    }
}
