/*
 * Abstract base storing an item's label and float weight, both fixed at construction.
 */
package app.model;

public abstract class LabeledItem {

    private final CharSequence label;
    private final float weight;

    protected LabeledItem(CharSequence label, float weight) {
        this.label = label;
        this.weight = weight;
    }

    public CharSequence getLabel() {
        return label;
    }
}
