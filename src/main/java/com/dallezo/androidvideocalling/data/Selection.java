/*
 * Tracks multi-selection over items identified by long ids with one list whose meaning depends on
 * mode. In COUNT_SELECTED the list holds the selected ids; after selectAll, in COUNT_UNSELECTED,
 * it holds the ids deselected since then. This lets select-all work without knowing every id, and
 * methods that need the total take it as allCount. Each mutator except setActive notifies the
 * optional callback, and save/restore carry the active flag, the list and the mode through a
 * Bundle.
 */
package com.dallezo.androidvideocalling.data;

import android.os.Bundle;

import java.util.ArrayList;

public class Selection {
    public enum Mode {
        COUNT_SELECTED,
        COUNT_UNSELECTED,
    }

    public static final String KEY_SELECTION_ACTIVE = "selection_active";
    public static final String KEY_SELECTION_ITEMS = "selection_items";
    public static final String KEY_SELECTION_MODE_COUNT_SELECTED = "selection_mode_count_selected";

    private Mode mode = Mode.COUNT_SELECTED;
    private boolean active = false;
    /**
     * The boxed id is passed to add/remove, so remove matches by value rather than by index.
     */
    private ArrayList<Long> selection = new ArrayList<Long>();
    public Callback callback;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void selectAll() {
        // COUNT_UNSELECTED with an empty list means every id counts as selected.
        mode = Mode.COUNT_UNSELECTED;
        selection.clear();
        if (callback != null) {
            callback.onSelectionChanged();
        }
    }

    public void unselectAll() {
        mode = Mode.COUNT_SELECTED;
        selection.clear();
        if (callback != null) {
            callback.onSelectionChanged();
        }
    }

    public void select(long id) {
        // In COUNT_UNSELECTED, selecting means removing the id from the list of exceptions.
        if (mode == Mode.COUNT_SELECTED) {
            selection.add(id);
        } else {
            selection.remove(id);
        }
        if (callback != null) {
            callback.onSelectionChanged();
        }
    }

    public void unselect(long id) {
        if (mode == Mode.COUNT_SELECTED) {
            selection.remove(id);
        } else {
            selection.add(id);
        }
        if (callback != null) {
            callback.onSelectionChanged();
        }
    }

    public void reset() {
        selection.clear();
        mode = Mode.COUNT_SELECTED;
        if (callback != null) {
            callback.onSelectionChanged();
        }
    }

    public boolean isSelected(long id) {
        return (mode == Mode.COUNT_SELECTED) ? selection.contains(id) : !selection.contains(id);
    }

    /**
     * Example: COUNT_SELECTED with 3 ids and allCount 3 gives true; COUNT_UNSELECTED with an empty
     * list gives true whatever allCount is.
     */
    public boolean isAllSelected(long allCount) {
        return (mode == Mode.COUNT_SELECTED) ? selection.size() == allCount : selection.isEmpty();
    }

    public boolean isSomethingSelected(long allCount) {
        // Example: COUNT_UNSELECTED with allCount 4 and 4 deselected ids gives false; with 3
        // deselected ids it gives true.
        return (mode == Mode.COUNT_SELECTED) ? !selection.isEmpty() : selection.size() != allCount;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Returns the live list, not a copy, and its meaning depends on getMode.
     */
    public ArrayList<Long> getSelection() {
        return selection;
    }

    public void save(Bundle outState) {

        outState.putBoolean(KEY_SELECTION_ACTIVE, this.isActive());
        // Items and mode are written only while the selection is active; otherwise restore reads
        // back only the flag.
        if (this.isActive()) {
            final long[] selection = new long[this.selection.size()];
            for (int i = 0; i < this.selection.size(); i++)
                selection[i] = this.selection.get(i);
            outState.putLongArray(KEY_SELECTION_ITEMS, selection);
            outState.putBoolean(KEY_SELECTION_MODE_COUNT_SELECTED, this.mode == Mode.COUNT_SELECTED);
        }
    }

    public void restore(Bundle savedInstanceState) {

        if(savedInstanceState == null)
            return;

        // Load selection state.
        this.active = savedInstanceState.getBoolean(KEY_SELECTION_ACTIVE, false);
        // When the selection is inactive, the current list and mode are left as they are.
        if (this.isActive()) {
            final long[] selection = savedInstanceState.getLongArray(KEY_SELECTION_ITEMS);
            this.selection.clear();
            for (long id : selection) {
                this.selection.add(id);
            }
            // A missing key falls back to COUNT_SELECTED.
            this.mode = savedInstanceState.getBoolean(KEY_SELECTION_MODE_COUNT_SELECTED, true) ?
                    Selection.Mode.COUNT_SELECTED :
                    Selection.Mode.COUNT_UNSELECTED;
        }
    }

    public interface Callback {
        void onSelectionChanged();
    }
}
