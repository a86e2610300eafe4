/*
 * A ValueMap whose integrations() reads the nested "integrations" map, and whose putValue returns
 * this same object so calls can be chained.
 */
package app.analytics;

import com.segment.analytics.ValueMap;

public abstract class IntegrationOptions extends ValueMap {

    public ValueMap integrations() {
        return getValueMap("integrations");
    }

    @Override
    public IntegrationOptions putValue(String key, Object value) {
        super.putValue(key, value);
        return this;
    }
}
