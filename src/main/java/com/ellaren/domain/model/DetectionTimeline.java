/*
 * Turns a JSON object of numeric-string keys and long values into a list of threshold and value
 * samples. It then maps an amount to a value by scanning that list, and keeps the last answer for
 * getCurrentValue.
 */
package com.ellaren.domain.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class DetectionTimeline {
    public DetectionTimeline(JSONObject samplesJson) {
        if(samplesJson != null) {
            try {
                Iterator<String> keys = samplesJson.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    Sample sample = null;
                    try {
                        // A key that is not a number, or a value that is not a long, is printed
                        // and skipped.
                        double threshold = Double.parseDouble(key);
                        long value = samplesJson.getLong(key);
                        sample = new Sample(threshold, value);
                    }
                    catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    if(sample != null) {
                        samples.add(sample);
                    }
                }

                // The list is never sorted, only reversed from the order keys() returned. If the
                // keys came as 10, 50, 100, the list becomes 100, 50, 10, so the highest threshold
                // is tried first.
                Collections.reverse(samples);
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public long getCurrentValue() {
        return currentValue;
    }

    /**
     * Returns the first sample whose threshold is at or below amount. With samples 100→3, 50→2,
     * 10→1, an amount of 60 gives 2. An amount of 5 matches none and falls back to the last
     * sample, 1. With no samples the result is 0.
     */
    public long lookupValue(long amount) {
        long result = 0;
        if(samples != null) {
            boolean found = false;
            for (Sample sample : samples) {
                if (amount >= sample.getThreshold()) {
                    result = sample.getValue();
                    found = true;
                    break;
                }
            }

            // no threshold reached: fall back to the last sample
            if(!found && !samples.isEmpty()) {
                result = samples.get(samples.size() - 1).getValue();
            }

            currentValue = result;
        }

        return result;
    }

    public class Sample {
        public Sample(double threshold, long value) {
            this.threshold = threshold;
            this.value = value;
        }

        public long getValue() {
            return value;
        }

        public double getThreshold() {
            return threshold;
        }

        private double threshold;
        private long value;
    }

    private List<Sample> samples = new ArrayList<>();
    /**
     * Zero until lookupValue first runs.
     */
    private long currentValue;
}
