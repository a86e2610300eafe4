/*
 * Runs on the layout's queue: it resolves the owner's string, shows it as the layout's error and
 * moves focus there.
 */
package com.ellaren.utils;

class ErrorPostRunnable implements Runnable{

    final ErrorMessageRunnable owner;

    ErrorPostRunnable(ErrorMessageRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.layout.setError(owner.activity.getResources().getString(owner.messageRes));
        owner.layout.requestFocus();
    }
}
