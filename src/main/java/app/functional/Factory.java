/*
 * Produces a ViewHolderFactory for a given integer offset.
 */
package app.functional;

import app.adapter.ViewHolderFactory;

public interface Factory {
    ViewHolderFactory create(int offset);
}
