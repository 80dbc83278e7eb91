/*
 * Immutable key of three ints with value equality, so it can be used as a map key, plus a dashed
 * string form.
 */
package com.elvovia.ad.internal.ad;

public class AdKey {
    public final int first;
    public final int second;
    public final int third;

    public AdKey(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public String toKeyString() {
        // Example: (1, 2, 3) gives "1-2-3".
        return "" + this.first + "-" + this.second + "-" + this.third;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || AdKey.class != obj.getClass()) {
            return false;
        }
        AdKey adKey = (AdKey) obj;
        return this.first == adKey.first && this.second == adKey.second && this.third == adKey.third;
    }

    @Override
    public int hashCode() {
        // Example: (1, 2, 3) gives (1*31+2)*31+3 = 1026; overflow wraps as int arithmetic.
        return (((this.first * 31) + this.second) * 31) + this.third;
    }
}
