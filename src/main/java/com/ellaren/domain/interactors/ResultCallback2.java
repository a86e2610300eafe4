package com.ellaren.domain.interactors;

/**
 * Reports either a result object or a failure that carries no details.
 */
public interface ResultCallback2 {
  void onResult(Object data);
  void onFailure();
}
