/*
 * Stand-in for the host platform's sharding filter operator used in sharding hints.
 */
package kd.bos.xdb.sharding.sql;

public enum FilterType {
    ge, le
}
