package app.stream;

/**
 * A source of data at a URL; appCache tells whether it may be kept in the app's cache.
 */
public abstract class BaseSource {
    protected final String url;
    protected final boolean appCache;

    public BaseSource(String url, boolean appCache) {
        this.url = url;
        this.appCache = appCache;
    }

    /** Length in bytes, or -1 when unknown. */
    public abstract long contentLength();
}
