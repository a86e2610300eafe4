/*
 * Declares a plugin base type whose Factory builds a plugin from a settings map and an Analytics
 * instance.
 */
package app.analytics;

import com.segment.analytics.Analytics;
import com.segment.analytics.ValueMap;

public abstract class Plugin<T> {

  public interface Factory {
    Plugin<?> create(ValueMap settings, Analytics analytics);
  }

}
