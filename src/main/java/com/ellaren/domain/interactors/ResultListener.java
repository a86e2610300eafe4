/*
 * Completion callback with a single error path that carries an untyped error object.
 */
package com.ellaren.domain.interactors;

public interface ResultListener {
    void onComplete();

    void onError(Object error);
}
