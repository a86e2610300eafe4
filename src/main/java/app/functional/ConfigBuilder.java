/*
 * Fluent builder that takes an offset and exposes its ViewHolderFactory.
 */
package app.functional;

import app.adapter.ViewHolderFactory;

public interface ConfigBuilder {
    ConfigBuilder withOffset(int offset);
    ViewHolderFactory getSource();
}
