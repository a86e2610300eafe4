/*
 * A titled header entry whose apply always yields the adapter_config_header layout id, ignoring
 * its argument; the no-argument constructor leaves the title null.
 */
package com.ellaren.domain.model;

import app.functional.IntTransform;

import com.ellaren.global.R;

public class ConfigHeader implements IntTransform {
    public ConfigHeader(){}

    public ConfigHeader(String title) {
        this.title = title;
    }

    @Override
    public int apply(int value) {
        return R.layout.adapter_config_header;
    }

    public String getTitle() {
        return title;
    }

    private String title;
}
