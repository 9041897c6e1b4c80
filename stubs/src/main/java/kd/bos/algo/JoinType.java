/*
 * Stand-in for the host platform's join kinds of two data sets.
 */
package kd.bos.algo;

public enum JoinType {
    /** Only key pairs found on both sides. */
    INNER,
    /** Also the rows of either side that have no partner, the other side's fields null. */
    FULL,
}
