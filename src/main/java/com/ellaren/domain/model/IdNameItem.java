/*
 * Pairs an id with a name read from the JSON keys id and nome, and implements IntTransform.
 */
package com.ellaren.domain.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import app.functional.IntTransform;

public class IdNameItem implements IntTransform {
    @JsonProperty("id")
    int id;

    @JsonProperty("nome")
    String name = "";

    public IdNameItem() {
    }

    public IdNameItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int apply(int value) {
        return 0;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        // The id plays no part, so two items with different ids but the same name are equal and
        // hash alike.
        return getName().equals(((IdNameItem) obj).getName());
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }
}
