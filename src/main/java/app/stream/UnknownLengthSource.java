/*
 * A BaseSource whose contentLength runs the delegate Action on each call and then returns -1,
 * which by convention means the length is unknown.
 */
package app.stream;

import app.function.Action;

public final class UnknownLengthSource extends BaseSource {
    final Action delegate;
    final String label;
    final boolean enabled;

    public UnknownLengthSource(Action delegate, String label, boolean enabled, String url, boolean appCache) {
        super(url, appCache);
        this.delegate = delegate;
        this.label = label;
        this.enabled = enabled;
    }

    @Override
    public long contentLength() {
        delegate.invoke();
        return -1;
    }
}
