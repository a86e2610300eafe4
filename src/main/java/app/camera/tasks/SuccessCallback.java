/*
 * Adds a success callback carrying an untyped result to BaseListener.
 */
package app.camera.tasks;

import app.contract.BaseListener;

public interface SuccessCallback extends BaseListener {
    void onSuccess(Object result);
}
