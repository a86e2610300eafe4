/*
 * Base listener with a no-op onChanged; subclasses override as needed.
 */
package com.ellaren.domain.interactors;

public abstract class ValueListener {
    public void onChanged(int newValue) {
    }
}
