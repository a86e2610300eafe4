/*
 * Holds one camera event entry as a set of display flags plus a title, a description, an index and
 * an untyped payload. The constructors differ in which flags they fix. The one taking a
 * description marks the event unscheduled, the two shorter pinned variants mark it scheduled, and
 * the six-argument one leaves it unscheduled but lets the caller choose hidden. Index and payload
 * are only ever set through their setters after construction.
 */
package com.ellaren.domain.model;

public class CameraEvent {

    private int id;
    private String title;
    private String description;
    private boolean active;
    /**
     * No constructor or setter sets this to true, so it stays false on every instance.
     */
    private boolean locked;
    private boolean hidden;
    private boolean scheduled;
    private boolean muted;
    private boolean pinned;

    private Object payload;
    private int index;

    /**
     * Leaves every flag false, the index 0 and all references null.
     */
    public CameraEvent() {
    }

    public CameraEvent(int id, String title, String description, boolean muted) {
        this.id = id;
        this.title = title;
        this.description = description;

        this.active = true;
        this.locked = false;
        this.hidden = false;
        this.muted = muted;
        this.scheduled = false;
    }

    /**
     * Used when the event carries a pin state instead of a description, which stays null; active
     * is forced on.
     */
    public CameraEvent(int id, String title, boolean pinned, boolean muted) {
        this.id = id;
        this.title = title;
        this.pinned = pinned;

        this.scheduled = true;
        this.active = true;
        this.locked = false;
        this.hidden = false;
        this.muted = muted;
    }

    /**
     * Same as the four-argument form except that active comes from the caller, so passing false
     * yields a scheduled but inactive event.
     */
    public CameraEvent(int id, String title, boolean pinned, boolean active, boolean muted) {
        this.id = id;
        this.title = title;
        this.pinned = pinned;

        this.scheduled = true;
        this.active = active;
        this.locked = false;
        this.hidden = false;
        this.muted = muted;
    }

    public CameraEvent(int id, String title, boolean pinned, boolean active, boolean hidden, boolean muted) {
        this.id = id;
        this.title = title;
        this.pinned = pinned;

        this.scheduled = false;
        this.active = active;
        this.locked = false;
        this.hidden = hidden;
        this.muted = muted;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getIndex() {
        return index;
    }

    public Object getPayload() {
        return payload;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }
}
