/*
 * Keeps an in-memory list of recently used rooms and pushes each replacement list to subscribed
 * callbacks. Creating the shared instance starts a background load from RoomsTable, so getRooms
 * returns null until that load's result arrives through setRooms on the main thread.
 * saveOrUpdateRoomData moves or inserts a room at the head of the list and stamps its PIN and
 * time. It then writes the room in the background, and the list reloaded from the database
 * afterwards replaces the in-memory one.
 */
package com.dallezo.androidvideocalling.data;

import android.content.Context;
import android.os.AsyncTask;

import com.dallezo.androidvideocalling.VideoCallingApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Rooms {
    private List<RoomsTable.RoomData> rooms;

    private List<Callback> callbacks;
    /**
     * Held only weakly: once no caller keeps a strong reference, the next getInstance builds a new
     * instance, which starts a fresh load.
     */
    private static WeakReference<Rooms> instance;

    private Rooms() {
        callbacks = new ArrayList<Callback>();
        // The result arrives later through LoadRoomsAsyncTask.onPostExecute and setRooms, so rooms
        // stays null until then.
        new LoadRoomsAsyncTask().execute(VideoCallingApp.getContext());
    }

    public static Rooms getInstance() {
        if (instance == null || instance.get() == null) {
            Rooms rooms = new Rooms();
            instance = new WeakReference<Rooms>(rooms);
        }

        return instance.get();
    }

    public List<RoomsTable.RoomData> getRooms() {
        return rooms;
    }

    public void setRooms(List<RoomsTable.RoomData> rooms) {
        this.rooms = rooms;
        notifyRoomsChanged();
    }

    /**
     * Duplicate subscriptions are ignored, so a callback is notified once per change.
     */
    public void subscribe(Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unsubscribe(Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * Callbacks run on the caller's thread; when triggered by the async tasks this is the main
     * thread.
     */
    private void notifyRoomsChanged() {
        for (Callback callback : callbacks) {
            callback.onRoomsChanged(rooms);
        }
    }

    public void saveOrUpdateRoomData(String uri, String pin) {
        // If the initial load has not finished yet, nothing is recorded or saved.
        if (rooms==null)
            return;

        RoomsTable.RoomData roomData = null;
        // Rooms are matched by exact uri equality, and the first match wins.
        for(RoomsTable.RoomData value : rooms) {
            if (value.uri.equals(uri)) {
                roomData = value;
                break;
            }
        }
        if(roomData != null) {
            // Using uri as key, update PIN and used date.
            // Also move item to top.
            rooms.remove(roomData);
            rooms.add(0, roomData);
        } else {
            roomData = new RoomsTable.RoomData(uri);
            // Add new item to top of the list.
            rooms.add(0, roomData);
        }

        roomData.pin = pin;
        roomData.used = System.currentTimeMillis();

        // The task writes the row and then reloads from the database, so its result replaces this
        // list with database order: newest used first, at most five entries.
        new SaveRoomAsyncTask(roomData).execute();
    }

    public RoomsTable.RoomData find(String roomId) {

        // If the async load has not delivered yet, the rooms are read synchronously on the calling
        // thread instead.
        if(rooms == null) {
            //initialize rooms list
            rooms = RoomsTable.loadLastUsedRooms();
        }

        for (RoomsTable.RoomData value : rooms)
            if (value.uri.equals(roomId))
                return value;

        return null;
    }

    public static class SaveRoomAsyncTask extends AsyncTask<Void, Void, List<RoomsTable.RoomData>> {
        final RoomsTable.RoomData roomToSave;

        SaveRoomAsyncTask(RoomsTable.RoomData roomToSave) {
            this.roomToSave = roomToSave;
        }

        @Override
        protected List<RoomsTable.RoomData> doInBackground(Void... params) {
            final List<RoomsTable.RoomData> rooms;

            // An id of -1 marks a room built from a URI that has no row yet; rooms read from a
            // cursor carry their row id and are updated instead.
            if(roomToSave.id != -1) {
                RoomsTable.updateRoom( roomToSave );
            } else {
                // Save room data in database.
                RoomsTable.saveRoom( roomToSave );
            }
            // Load last used rooms.
            rooms = RoomsTable.loadLastUsedRooms();
            return rooms;
        }

        @Override
        protected void onPostExecute(List<RoomsTable.RoomData> rooms) {
            // Update UI on main thread.
            Rooms.getInstance().setRooms(rooms);
        }
    }

    /**
     * The Context argument is not used; RoomsTable fetches the application context itself.
     */
    public static class LoadRoomsAsyncTask extends AsyncTask<Context, Void, List<RoomsTable.RoomData>> {

        @Override
        protected List<RoomsTable.RoomData> doInBackground(Context... params) {

            return RoomsTable.loadLastUsedRooms();
        }

        @Override
        protected void onPostExecute(List<RoomsTable.RoomData> rooms) {

            // This goes through getInstance, so if the weak instance was collected, a new instance
            // is created (starting another load) and receives this list.
            Rooms.getInstance().setRooms(rooms);
        }
    }

    public interface Callback {
        void onRoomsChanged(List<RoomsTable.RoomData> rooms);
    }
}
