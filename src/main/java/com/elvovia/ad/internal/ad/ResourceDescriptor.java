/*
 * Immutable description of a resource: a name, an optional value, x and y coordinates and a
 * persistent flag, compared by value so it works as a hash key. The two static factories create
 * non-persistent descriptors at 0,0. The full constructor sets every field and derives hasValue
 * from whether value is null.
 */
package com.elvovia.ad.internal.ad;

/**
 * Equality and hash cover all six fields. name must be non-null for both.
 */
public class ResourceDescriptor {
    final public String name;
    final public String value;
    final public boolean hasValue;
    final public int x;
    final public int y;
    // kept in the permanent part of the cache rather than the temporary one
    final public boolean persistent;

    /**
     * x and y default to 0, hasValue and persistent are false.
     */
    public static ResourceDescriptor withName(final String name) {
        return new ResourceDescriptor(name, null, 0, 0, false);
    }

    /**
     * Same as withName except that it stores a value, so hasValue is true whenever that value is
     * non-null.
     */
    public static ResourceDescriptor withValue(final String name, final String value) {
        return new ResourceDescriptor(name, value, 0, 0, false);
    }

    public ResourceDescriptor(final String name, final String value, final int x, final int y, final boolean persistent) {
        this.name = name;
        this.value = value;
        // hasValue is derived here and never passed in, so it always agrees with whether value is
        // non-null.
        this.hasValue = (value != null);
        this.x = x;
        this.y = y;
        this.persistent = persistent;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) return false;

        if (!(obj instanceof ResourceDescriptor)) {
            return false;
        }

        final ResourceDescriptor other = (ResourceDescriptor) obj;
        // Values match when both are null or when they are equal strings; hasValue follows from
        // that match but is still compared.
        return name.equals(other.name)
                && (value == null && other.value == null || value != null && value.equals(other.value))
                && hasValue == other.hasValue
                && x == other.x
                && y == other.y
                && persistent == other.persistent;
    }

    @Override
    public int hashCode() {
        // Uses a 31-multiplier hash over the same six fields that equals compares, so equal
        // descriptors hash alike; a null value adds 0, and each boolean adds 1 or 0.
        int result = 1;
        result = result * 31 + name.hashCode();
        result = result * 31 + (value == null ? 0 : value.hashCode());
        result = result * 31 + (hasValue ? 1 : 0);
        result = result * 31 + x;
        result = result * 31 + y;
        result = result * 31 + (persistent ? 1 : 0);
        return result;
    }
}
