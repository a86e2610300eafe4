/*
 * Outcomes of a session check: unauthorized, any other error, or onEmpty when the account settings
 * check passes.
 */
package com.ellaren.domain.interactors;

public interface SessionListener {
    void onUnauthorized();

    void onError(Object error);

    void onEmpty();
}
