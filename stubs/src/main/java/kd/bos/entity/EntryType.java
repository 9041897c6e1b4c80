/*
 * Stand-in for the host platform's entry (child table) type: its rows live in getAlias(), join
 * their parent row through the column getParentKeyAlias() and keep their order in getSeqAlias().
 */
package kd.bos.entity;

public class EntryType extends EntityType {

    private String parentKeyAlias;
    private String seqAlias;

    public EntryType() {
    }

    public EntryType(String name) {
        super(name);
    }

    public String getParentKeyAlias() {
        return parentKeyAlias;
    }

    public void setParentKeyAlias(String parentKeyAlias) {
        this.parentKeyAlias = parentKeyAlias;
    }

    public String getSeqAlias() {
        return seqAlias;
    }

    public void setSeqAlias(String seqAlias) {
        this.seqAlias = seqAlias;
    }
}
