package app.core;

/**
 * The configuration AppManager holds.
 */
class ConfigHolder {
}
