/*
 * A name-only item filled by Jackson from the name key, with equality and hash based on the name
 * alone.
 */
package com.ellaren.domain.model;

import app.functional.IntTransform;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NamedItem implements IntTransform {
    @JsonProperty("name")
    public String name;

    public NamedItem() {

    }

    public NamedItem(String name) {
        this.name = name;
    }

    @Override
    public int apply(int value) {
        return 0;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Items with equal names collapse to one entry in a HashSet, such as the namedItems set in
     * SelectionLists.
     */
    @Override
    public boolean equals(Object other){
        NamedItem otherItem = (NamedItem)other;
        return this.getName().equals(otherItem.getName());
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }
}
