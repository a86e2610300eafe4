/*
 * Exposes Camera2 storage through static helpers for deleting, saving, looking up by id or title,
 * listing titles and running filtered queries. Title lookups go through findItems, which fixes the
 * comparison to OREQUALS and hands off to findItemsWhere. findItemsWhere checks the arrays before
 * Camera2 queryFiltered runs. Exceptions from the storage calls are caught and become false, null,
 * an empty list or an empty Camera2, depending on the method.
 */
package app.data.access;

import android.content.Context;

import app.database.GenericDao;

import com.ellaren.EllarenApplication;
import com.ellaren.domain.model.Camera2;

import java.util.ArrayList;
import java.util.List;

public class ItemRepository {

    /**
     * Returns whatever deleteAll reports; any exception is swallowed and yields false.
     */
    public static boolean deleteAllItems(Context context) {
        Camera2 data = new Camera2();
        boolean saveFlag = false;
        try {
            saveFlag = data.deleteAll(context);
        } catch (Exception ignored) {

        }
        return saveFlag;
    }

    public static boolean deleteItem(Context context, Camera2 item) {
        boolean saveFlag = false;
        try {
            saveFlag = item.deleteSelf(context);
        } catch (Exception ignored) {
        }
        return saveFlag;
    }

    public static boolean updateItemsWhere(Context context, String[] columnNames, Object[] values, GenericDao.Comparison[] comparison) {
        EllarenApplication.ensureInitialized();

        // Null arrays are rejected. A length mismatch is rejected only when the column count
        // differs from both the value count and the comparison count; for example, three columns,
        // three values and one comparison pass.
        if(columnNames == null || values == null || comparison == null ||
                (columnNames.length != values.length && columnNames.length != comparison.length))
            return false;

        int result = 0;
        try {
            // Rows matching the column, value and comparison triples are removed through
            // deleteWhere. Success means at least one row was affected, and an exception counts as
            // zero.
            result = new Camera2().deleteWhere(context, columnNames, values, comparison);
        } catch (Exception e) {
            result = 0;
        }
        return result > 0;
    }

    /**
     * Result comes from createOrUpdateSelf; a thrown exception becomes false.
     */
    public static boolean saveItem(Context context, Camera2 info) {
        boolean saveFlag = false;
        try {
            saveFlag = info.createOrUpdateSelf(context);
        } catch (Exception e) {
            saveFlag = false;
        }
        return saveFlag;
    }

    public static boolean saveItems(Context context, List<Camera2> infos) {
        boolean saveFlag = false;
        int result = 0;
        // A null or empty list skips storage entirely and reports false.
        if (infos != null && !infos.isEmpty()) {
            try {
                result = new Camera2().createAll(context, infos);
            } catch (Exception ignored) {
            }
        }
        saveFlag = result > 0;
        return saveFlag;
    }

    public static Camera2 getItemById(Context context, int id) {
        try {
            return new Camera2().getById(context, id);
        } catch (Exception ignored) {
        }
        return null;
    }

    public static Camera2 getItemByTitle(Context context, String title) {
        try {
            EllarenApplication.ensureInitialized();
            List<Camera2> items = findItems(context, new String[]{"title"}, new String[]{title});
            if (items != null && items.size() > 0) {
                return items.get(0);
            }
        } catch (Exception ignored) {
        }
        // With no match, or on failure, an empty Camera2 is returned instead of null, so callers
        // can read it without a null check.
        return new Camera2();
    }

    public static List<String> getAllTitles(Context context) {
        try {
            EllarenApplication.ensureInitialized();
            List<Camera2> items = new Camera2().getAll(context);

            List<String> titles = new ArrayList();
            for (Camera2 item : items) {
                // Null entries are skipped, but a null title from an item that is present is still
                // added.
                if (item != null) {
                    titles.add(item.getTitle());
                }
            }
            return titles;
        } catch (Exception ignored) {
        }
        // If loading fails, including when getAll yields null and the loop throws, callers get an
        // empty list.
        return new ArrayList();
    }

    public static List<Camera2> findItems(Context context, String[] columnNames, Object[] attrValues) {
        // A single OREQUALS comparison is passed whatever the column count; findItemsWhere accepts
        // it as long as the column and value counts match.
        return findItemsWhere(context, columnNames, attrValues, new GenericDao.Comparison[]{GenericDao.Comparison.OREQUALS});
    }

    public static List<Camera2> findItemsWhere(Context context, String[] columnNames, Object[] attrValues, GenericDao.Comparison[] comparison) {
        EllarenApplication.ensureInitialized();

        if(columnNames == null || attrValues == null || comparison == null)
            return new ArrayList<>();

        if(columnNames.length != attrValues.length && columnNames.length != comparison.length)
            return new ArrayList<>();

        List<Camera2> result = new ArrayList<>();
        try {
            result = new Camera2().queryFiltered(context, columnNames, attrValues, new String[]{"title"}, comparison);
        } catch (Exception e) {
            result = new ArrayList<>();
        }
        return result;
    }
}
