/*
 * Stand-in for the host platform's four-part value.
 */
package kd.bos.dataentity;

import java.io.Serializable;
import java.util.Objects;

/**
 * Holds four public values; equals and hashCode compare the items pairwise with Objects.equals, so
 * tuples with equal items match.
 */
public class FourTuple<T1, T2, T3, T4> implements Serializable {

    private static final long serialVersionUID = 1L;

    public T1 item1;
    public T2 item2;
    public T3 item3;
    public T4 item4;

    public FourTuple() {
    }

    public FourTuple(T1 item1, T2 item2, T3 item3, T4 item4) {
        this.item1 = item1;
        this.item2 = item2;
        this.item3 = item3;
        this.item4 = item4;
    }

    public T1 getItem1() {
        return item1;
    }

    public T2 getItem2() {
        return item2;
    }

    public T3 getItem3() {
        return item3;
    }

    public T4 getItem4() {
        return item4;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FourTuple)) {
            return false;
        }
        FourTuple<?, ?, ?, ?> other = (FourTuple<?, ?, ?, ?>) o;
        return Objects.equals(item1, other.item1) && Objects.equals(item2, other.item2)
                && Objects.equals(item3, other.item3) && Objects.equals(item4, other.item4);
    }

    @Override
    public int hashCode() {
        return Objects.hash(item1, item2, item3, item4);
    }

    @Override
    public String toString() {
        return "(" + item1 + ", " + item2 + ", " + item3 + ", " + item4 + ")";
    }
}
