/*
 * A city with an id, a state id and a name, filled by Jackson from id, state_id and nome; its
 * equality and hash depend only on the name.
 */
package com.ellaren.domain.model;

import app.functional.IntTransform;

import com.fasterxml.jackson.annotation.JsonProperty;

public class City implements IntTransform {
    @JsonProperty("id")
    public int id;

    @JsonProperty("state_id")
    public int stateId;

    @JsonProperty("nome")
    public String name;

    public City() {
        this.name = "";
    }

    public City(int id, int stateId, String name) {
        this.id = id;
        this.stateId = stateId;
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
     * Two cities with the same name but different ids or states are equal, so a HashSet such as
     * the one SelectionLists holds keeps just one of them.
     */
    @Override
    public boolean equals(Object other){
        City otherItem = (City)other;
        return this.getName().equals(otherItem.getName());
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }
}
