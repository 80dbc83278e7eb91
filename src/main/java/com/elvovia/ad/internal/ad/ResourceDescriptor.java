package com.elvovia.ad.internal.ad;

/**
 * Equality and hash cover all five fields. name must be non-null for both.
 */
public class ResourceDescriptor {
    final public String name;
    final public String value;
    final public boolean hasValue;
    final public int x;
    final public int y;

    /**
     * x and y default to 0, and hasValue is false.
     */
    public static ResourceDescriptor withName(final String name) {
        return new ResourceDescriptor(name, null, 0, 0);
    }

    public static ResourceDescriptor withValue(final String name, final String value) {
        return new ResourceDescriptor(name, value, 0, 0);
    }

    public ResourceDescriptor(final String name, final String value, final int x, final int y) {
        this.name = name;
        this.value = value;
        // hasValue always mirrors whether value is non-null.
        this.hasValue = (value != null);
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) return false;

        if (!(obj instanceof ResourceDescriptor)) {
            return false;
        }

        final ResourceDescriptor other = (ResourceDescriptor) obj;
        // value is compared null-safely, so two null values count as equal.
        return name.equals(other.name)
                && (value == null && other.value == null || value != null && value.equals(other.value))
                && hasValue == other.hasValue
                && x == other.x
                && y == other.y;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + name.hashCode();
        result = result * 31 + (value == null ? 0 : value.hashCode());
        result = result * 31 + (hasValue ? 1 : 0);
        result = result * 31 + x;
        result = result * 31 + y;
        return result;
    }
}
