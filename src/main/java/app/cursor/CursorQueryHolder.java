/*
 * Holds one process-wide query hook, set once at class load to the cancellable implementation.
 */
package app.cursor;

//cursor  querry holder
public class CursorQueryHolder {

    private static CursorQueryHook queryHook;
    static {
        queryHook = new CancellableCursorQuery();
    }

    public static CursorQueryHook getQueryHook() {
        return queryHook;
    }
}
