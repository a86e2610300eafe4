/*
 * Signalled once a menu has been fully built and tinted.
 */
package com.ellaren.domain.interactors;

public interface MenuCallback {

  void onMenuReady();

}
