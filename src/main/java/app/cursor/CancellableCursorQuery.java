/*
 * Runs raw SQL queries that can be cancelled. It hands out tokens that wrap a cancellation signal,
 * and when a token is given it passes that signal to the database.
 */
package app.cursor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CancellationSignal;

public class CancellableCursorQuery extends DefaultCursorQuery {
    @Override
    public Cursor query(SQLiteDatabase db, String str, String[] strArr, CancelToken cancelToken) {
        if (cancelToken == null) {
            return db.rawQuery(str, strArr);
        }
        // The token must come from createCancelToken on this class, because any other CancelToken
        // type throws ClassCastException here.
        return db.rawQuery(str, strArr, ((CancelSignalHolder) cancelToken).signal);
    }

    @Override
    public CancelToken createCancelToken() {
        return new CancelSignalHolder();
    }

    protected static class CancelSignalHolder implements CancelToken {
        private final CancellationSignal signal;

        public CancelSignalHolder() {
            this.signal = new CancellationSignal();
        }
    }
}
