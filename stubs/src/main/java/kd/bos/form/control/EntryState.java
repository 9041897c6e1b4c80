/*
 * Stand-in for the host platform's paging state of an entry grid: the current page.
 */
package kd.bos.form.control;

public class EntryState {

    private int currentPageIndex = 1;

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }
}
