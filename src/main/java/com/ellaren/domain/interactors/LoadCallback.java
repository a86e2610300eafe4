/*
 * Completion callback: onComplete on success, onError with the failure object.
 */
package com.ellaren.domain.interactors;

public interface LoadCallback {
    void onComplete();
    void onError(Object error);
}
