/*
 * An auto-complete text field whose drop-down lists rooms by URI, filtered by prefix as the user
 * types. The nested adapter keeps the full room list and a filtered copy. setRooms replaces the
 * full list and reruns the last query. The Filter's background step builds the matching list under
 * the adapter's lock, and publishResults then copies it into the displayed rows. showDropDown can
 * be switched off and notifies a listener before opening, and enoughToFilter lets even empty text
 * trigger filtering, so an empty field shows every room.
 */
package com.dallezo.androidvideocalling.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.data.RoomsTable;

import java.util.ArrayList;
import java.util.List;

public class RoomSelectorTextView extends AppCompatAutoCompleteTextView {

    public interface OnDropdownListener {
        void onDropdownShow();
    }
    
    /**
     * When false, showDropDown returns before the listener or the base popup runs, so no drop-down
     * opens at all.
     */
    private boolean dropdownEnabled = true;

    private OnDropdownListener dropdownListener;

    public RoomSelectorTextView(Context context) {
        super(context);
        init();
    }

    public RoomSelectorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoomSelectorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setAdapter(new RoomsAdapter());
    }

    public void setDropdownListener(OnDropdownListener dropdownListener) {
        this.dropdownListener = dropdownListener;
    }

    /**
     * The listener is told before the base class opens the popup, and only when the drop-down is
     * enabled.
     */
    @Override
    public void showDropDown() {
        if (!dropdownEnabled) {
            return;
        }
        if (dropdownListener != null) {
            dropdownListener.onDropdownShow();
        }
        super.showDropDown();
    }

    public void setDropdownEnabled(boolean dropdownEnabled) {
        this.dropdownEnabled = dropdownEnabled;
    }

    /**
     * Converts density-independent pixels to pixels with the display density; for example 10 dip
     * at a density of 2.0 gives 20 pixels.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Reports enough text whatever is typed, so the base class filters and can show suggestions
     * with zero characters; an empty constraint keeps every room.
     */
    @Override
    public boolean enoughToFilter() {
        return true;
    }

    public static class RoomsAdapter extends BaseAdapter implements Filterable {

        /**
         * Full room list as last passed to setRooms, possibly null. setRooms replaces it under the
         * adapter's monitor, which the filter also holds while reading it.
         */
        private List<RoomsTable.RoomData> rooms = new ArrayList<>();
        /**
         * Rows actually shown; only publishResults rewrites it, and getCount, getItem and getView
         * all index into it.
         */
        private List<RoomsTable.RoomData> roomsFiltered = new ArrayList<>();
        /**
         * Last published query, reapplied by setRooms so a new room list keeps the user's current
         * filter.
         */
        private String filterQuery;

        public RoomsAdapter() {
            filterQuery = "";
        }

        @Override
        public int getCount() {
            return roomsFiltered.size();
        }

        @Override
        public Object getItem(int position) {
            return roomsFiltered.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given; each row shows only the room URI in the layout's text1
         * view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room, parent, false);
            }
            RoomsTable.RoomData room = roomsFiltered.get(position);
            TextView tvUri = convertView.findViewById(android.R.id.text1);
            tvUri.setText(room.uri);
            return convertView;
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        /**
         * Returns a new list, so callers can change the result without touching the adapter's
         * list; null stays null.
         */
        public List<RoomsTable.RoomData> getRooms() {
            return rooms == null ? null : new ArrayList<>(rooms);
        }

        public void setRooms(List<RoomsTable.RoomData> rooms) {
            synchronized (this) {
                this.rooms = rooms;
            }
            // Filtering runs asynchronously; roomsFiltered keeps its old contents until
            // publishResults delivers the new list.
            filter.filter(filterQuery);
        }

        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                // Runs on the Filter's worker thread and locks the adapter so setRooms cannot swap
                // the list while it is being read.
                synchronized (RoomsAdapter.this) {
                    // With no list, values stays null and count 0, so publishResults ends with an
                    // empty drop-down.
                    if (rooms == null) {
                        return result;
                    } else {
                        List<RoomsTable.RoomData> allRooms = new ArrayList<>(rooms.size());
                        // A null or empty query keeps all rooms; otherwise matching is a
                        // case-sensitive prefix test, e.g. query "ab" keeps "abc" but not "Abc" or
                        // "cab".
                        if (TextUtils.isEmpty(constraint)) {
                            allRooms.addAll(rooms);
                        } else {
                            for (RoomsTable.RoomData data : rooms) {
                                if (data.uri.startsWith(constraint.toString())) {
                                    allRooms.add(data);
                                }
                            }
                        }
                        result.values = allRooms;
                        result.count = allRooms.size();
                    }
                }
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Remembers the query for the next setRooms; a null constraint is stored as empty
                // text.
                filterQuery = constraint == null ? "" : constraint.toString();
                roomsFiltered.clear();
                if (results.values != null) {
                    roomsFiltered.addAll((List<RoomsTable.RoomData>)results.values);
                }
                // Makes the drop-down redraw from the new filtered rows.
                notifyDataSetChanged();
            }
        };
    }
}
