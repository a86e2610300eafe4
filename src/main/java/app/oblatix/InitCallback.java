package app.oblatix;

/**
 * Passed to EZGlobalSDK.init; callers give it no members.
 */
public interface InitCallback {
}
