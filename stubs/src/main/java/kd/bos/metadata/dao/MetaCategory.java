/*
 * Stand-in for the host platform's metadata category: which kind of design metadata a lookup is
 * about. Only forms are looked up.
 */
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form
}
