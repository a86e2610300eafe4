/*
 * Defines how raw SQL queries run, with an optional opaque token that a caller creates first and
 * then passes in.
 */
package app.cursor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface CursorQueryHook {
    interface CancelToken {
    }
    Cursor query(SQLiteDatabase db, String str, String[] strArr, CancelToken cancelToken);
    CancelToken createCancelToken();
}
