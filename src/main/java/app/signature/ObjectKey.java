package app.signature;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

/**
 * A {@link com.bumptech.glide.load.Key} that generates keys for arbitrary {@link java.lang.Object}
 * instances for use in caching.
 */
public final class ObjectKey implements Key {
    private final Object object;

    /**
     * Constructs an ObjectKey for the given Object.
     *
     * @param object The Object that will be used to uniquely identify some data.
     */
    public ObjectKey(Object object) {
        // Null is rejected here, so equals, hashCode and toString never see a null object.
        this.object = Preconditions.checkNotNull(object);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The disk digest depends only on the object's toString text, encoded with Key.CHARSET.
        // In-memory equality uses equals and hashCode instead.
        messageDigest.update(object.toString().getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return object.equals(other.object);
        }
        return false;
    }

    /**
     * Consistent with equals: both delegate to the wrapped object.
     */
    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{"
                + "object=" + object
                + '}';
    }
}
