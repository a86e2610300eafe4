/*
 * Static helpers over NotificationHistory storage for bulk and single saves, deletes, listing and
 * counting, with no caching. Each storage exception is caught and mapped to a neutral result:
 * false, an empty list or zero. As a result, a failure looks the same as nothing being stored.
 */
package app.data.access;

import android.content.Context;

import com.ellaren.EllarenApplication;
import com.ellaren.domain.model.NotificationHistory;

import java.util.ArrayList;
import java.util.List;

public class RecordRepository {

    public static boolean saveRecords(Context context, List<NotificationHistory> infos) {
        boolean saveFlag = false;
        int result = 0;
        try {
            result = new NotificationHistory().createAll(context, infos);
            // Success needs a positive created-row count; a count of zero reports false.
            saveFlag = (result > 0);
        } catch (Exception e) {
            saveFlag = false;
        }
        return saveFlag;
    }

    /**
     * Result comes from createOrUpdateSelf; a thrown exception becomes false.
     */
    public static boolean saveRecord(Context context, NotificationHistory info) {
        boolean saveFlag = false;
        try {
            saveFlag = info.createOrUpdateSelf(context);
        } catch (Exception e) {
            saveFlag = false;
        }
        return saveFlag;
    }

    public static boolean deleteAllRecords(Context context) {
        NotificationHistory data = new NotificationHistory();
        boolean saveFlag = false;
        try {
            saveFlag = data.deleteAll(context);
        } catch (Exception ignored) {

        }
        return saveFlag;
    }

    public static boolean deleteRecord(Context context, NotificationHistory item) {
        boolean saveFlag = false;
        try {
            // A null item throws inside the try block and reports false.
            saveFlag = item.deleteSelf(context);
        } catch (Exception ignored) {
        }
        return saveFlag;
    }

    public static List<NotificationHistory> getAllRecords(Context context) {
        try {
            EllarenApplication.ensureInitialized();
            return new NotificationHistory().getAll(context);
        } catch (Exception ignored) {
        }
        // Callers get an empty list on failure, unlike the Video helper, which returns null.
        return new ArrayList();
    }

    public static int countRecords(Context context) {
        try {
            return new NotificationHistory().countAll(context);
        } catch (Exception ignored) {
        }
        // Zero here cannot be told apart from an empty table.
        return 0;
    }
}
