package com.ellaren.domain.interactors;

/**
 * Reports the outcome of a password reset: a failure carrying the error, or a success that
 * carries no details.
 */
public interface ResultCallback2 {
  void onFailure(Object error);
  void onSuccess();
}
