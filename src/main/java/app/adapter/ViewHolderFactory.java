package app.adapter;

/**
 * Builds the row holders of a list.
 */
public interface ViewHolderFactory {
}
