package com.calvafen.mobile.consumer.variants;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * One selectable value of a variant attribute plus its availability, which the selector rewrites
 * on each change.
 */
public class VariantOption {
    private String value;
    private String label = null;
    private boolean available;

    /**
     * Create a new variant option
     * @param value Value of this variant option
     * @param label Label of this variant option
     * @param available Whether this option is available to choose
     */
    public VariantOption(String value, String label, boolean available) {
        super();
        this.value = value;
        this.available = available;
        this.label = label;
    }

    /**
     * Create a new variant option
     * @param value Value of this variant option
     * @param available Whether this option is available to choose
     */
    public VariantOption(String value, boolean available) {
        super();
        this.value = value;
        this.available = available;
    }

    /**
     * Equality and hash depend on available, which is mutable, so an option whose availability
     * changes can be lost from hash-based collections. The label is not compared.
     */
    @Override
    public boolean equals(Object other) {
        // Null or an object of another type is never equal to a VariantOption.
        if (!(other instanceof VariantOption)) {
            return false;
        }
        VariantOption vo = (VariantOption) other;
        return Objects.equal(vo.available, available) && Objects.equal(vo.value, value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(available, value);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("Available", available)
                .add("Value", value)
                .toString();
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getValue() {
        return this.value;
    }

    public String getLabel() {
        return this.label;
    }
}
