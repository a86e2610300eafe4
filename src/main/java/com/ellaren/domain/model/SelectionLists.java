/*
 * Holds camera choices sorted by title in both directions, together with sets of named items,
 * devices and cities.
 */
package com.ellaren.domain.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class SelectionLists {
    public SelectionLists(HashSet<Camera2> ascendingItems,
                          HashSet<Camera2> descendingItems,
                          HashSet<NamedItem> namedItems,
                          HashSet<IdNameItem> deviceItems,
                          HashSet<City> cities) {
        // The two camera sets are copied into new lists. The other three sets are kept by
        // reference, so later changes the caller makes to them show here.
        this.ascendingItems.addAll(ascendingItems);
        this.descendingItems.addAll(descendingItems);
        this.namedItems = namedItems;
        this.deviceItems = deviceItems;
        this.cities = cities;

        // String.compareTo is case-sensitive, so titles B, a, C sort ascending as B, C, a, because
        // capital letters come before lowercase.
        Collections.sort(this.ascendingItems, new Comparator<Camera2>() {
            @Override
            public int compare(Camera2 o, Camera2 t1) {
                return o.getTitle().compareTo(t1.getTitle());
            }
        });

        Collections.sort(this.descendingItems, new Comparator<Camera2>() {
            @Override
            public int compare(Camera2 o, Camera2 t1) {
                return t1.getTitle().compareTo(o.getTitle());
            }
        });
    }

    List<Camera2> ascendingItems = new ArrayList<>();
    List<Camera2> descendingItems = new ArrayList<>();
    HashSet<NamedItem> namedItems;
    HashSet<IdNameItem> deviceItems;
    HashSet<City> cities;
}
