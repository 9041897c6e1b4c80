/*
 * Stand-in for the host platform's sub-entry type: an entry whose parent is another entry.
 */
package kd.bos.entity;

public class SubEntryType extends EntryType {

    public SubEntryType() {
    }

    public SubEntryType(String name) {
        super(name);
    }
}
