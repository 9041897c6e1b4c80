/*
 * Stand-in for the host platform's entry grid control: its page size and paging state.
 */
package kd.bos.form.control;

public class EntryGrid extends Control {

    private int pageRow = 100;

    private final EntryState entryState = new EntryState();

    public int getPageRow() {
        return pageRow;
    }

    public void setPageRow(int pageRow) {
        this.pageRow = pageRow;
    }

    public EntryState getEntryState() {
        return entryState;
    }
}
