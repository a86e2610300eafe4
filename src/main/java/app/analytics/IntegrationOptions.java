package app.analytics;

import com.segment.analytics.ValueMap;

public abstract class IntegrationOptions extends ValueMap {

    public ValueMap integrations() {
        return e("integrations");
    }

    /**
     * Returns this type instead of the base type, so chained calls stay on IntegrationOptions.
     */
    @Override
    public IntegrationOptions h(String key, Object value) {
        super.h(key, value);
        return this;
    }
}
