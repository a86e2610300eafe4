/*
 * Value holder for a stream's CameraBrand profile, title, url, position and quality. Every field
 * is assigned only in the constructor and read through getters, so an instance does not change
 * after creation.
 */
package com.ellaren.domain.model;

import com.ellaren.domain.interactors.CameraBrand;

public class StreamConfig {
    public StreamConfig(CameraBrand profile, String title, String url, int position, int quality) {
        this.profile = profile;
        this.title = title;
        this.url = url;
        this.position = position;
        this.quality = quality;
    }

    public CameraBrand getProfile() {
        return profile;
    }

    public int getQuality() {
        return quality;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    private String title;
    private String url;
    private CameraBrand profile;
    private int position;
    private int quality;
}
