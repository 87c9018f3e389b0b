/* Stand-in for the host platform's grid base: its state, whose focus row is the entry's current row. */
package kd.bos.form.control;

public class AbstractGrid extends Control {

    public EntryState getEntryState() {
        return new EntryState(getModel().getEntryCurrentRowIndex(key));
    }

    public static class EntryState {
        private final int focusRow;

        public EntryState(int focusRow) {
            this.focusRow = focusRow;
        }

        public int getFocusRow() {
            return focusRow;
        }
    }
}
