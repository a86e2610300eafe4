/*
 * Runs raw SQL queries without cancellation. It ignores any token passed in and returns null
 * instead of creating one.
 */
package app.cursor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DefaultCursorQuery implements CursorQueryHook {
    @Override
    public Cursor query(SQLiteDatabase db, String str, String[] strArr, CancelToken cancelToken) {
        return db.rawQuery(str, strArr);
    }

    @Override
    public CancelToken createCancelToken() {
        return null;
    }
}
