package app.signature;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * A Signature that adds no additional data.
 *
 * @see com.bumptech.glide.load.Key
 */
public final class EmptySignature implements Key {
    /**
     * The single shared instance. The private constructor forces every caller onto it, so the
     * default identity equality always matches.
     */
    private static final EmptySignature EMPTY = new EmptySignature();

    private EmptySignature() {
    }

    /**
     * Returns the instance of {@link EmptySignature}.
     */
    public static EmptySignature getInstance() {
        return EMPTY;
    }

    /**
     * Writes nothing, so this key leaves the disk cache digest unchanged.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
