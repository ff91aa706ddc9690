/*
 * Holds three public, mutable values that are compared field by field, so equal triples hash alike
 * and can serve as map or set keys; changing a field after the triple is stored in a hash map
 * changes its hash, and the map may then no longer find it.
 */
package evriro.gsqlparser.dlineage.util;

import java.util.Objects;

/**
 * Three values, usable as a map key; toString gives "[first,second,third]".
 */
public class Pair3<A, B, C> {

    public A first;
    public B second;
    public C third;

    public Pair3(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // A getClass check rather than instanceof means a subclass instance never equals a plain
        // Pair3.
        if (o == null || getClass() != o.getClass()) return false;
        Pair3<?, ?, ?> pair = (Pair3<?, ?, ?>) o;
        // Objects.equals lets any field be null: two nulls count as equal.
        return Objects.equals(first, pair.first) && Objects.equals(second, pair.second) && Objects.equals(third, pair.third);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second, third);
    }

    @Override
    public String toString() {
        return "[" + first + "," + second + "," + third + "]";
    }
}
