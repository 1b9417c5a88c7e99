/*
 * Lists the 50 calls with the highest _id in a RecyclerView, lets the user start an audio or video
 * call to an entry, and lets the user select entries and delete them. Rows come from CallsTable
 * through RecentCallsLoader into onLoadFinished, which stores the row count, swaps the cursor into
 * the adapter and rebuilds the options menu. Each RecentItemHolder then binds one cursor row. One
 * Selection object is shared by the action mode callback, the row holders and the delete bar, and
 * onSelectionChanged slides that bar in or out. The host context is cast to Callback on attach, so
 * it must implement it.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.data.CallsTable;
import com.dallezo.androidvideocalling.data.Selection;
import com.dallezo.androidvideocalling.logic.service.Notifications;
import com.dallezo.androidvideocalling.prefs.MissedCallsPrefs;
import com.dallezo.androidvideocalling.ui.activity.MainActivity;
import com.dallezo.androidvideocalling.ui.navigation.CustomFragmentsNavigation;
import com.dallezo.androidvideocalling.utils.CursorRecyclerAdapter;
import com.dallezo.androidvideocalling.utils.SimpleCursorLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecentCallsFragment extends BaseSettingsFragment implements
    LoaderManager.LoaderCallbacks<Cursor>, Selection.Callback, CustomFragmentsNavigation.BackStackFragment {

  /**
   * Argument key. When true, handleBackPress replaces this screen with SettingsFragment instead of
   * leaving back handling to the navigation.
   */
  public static final String KEY_REPLACE_WITH_SETTINGS_FRAGMENT_ON_BACK_PRESS =
      "KEY_REPLACE_WITH_SETTINGS_FRAGMENT_ON_BACK_PRESS";

  private static final Logger LOG = LoggerFactory.getLogger(RecentCallsFragment.class);

  private RecyclerView rvRecentCalls;
  /**
   * The adapter starts with no cursor, so the list stays empty until onLoadFinished swaps in the
   * loaded rows.
   */
  private RecentCallsAdapter adapter = new RecentCallsAdapter(null);
  private Selection selection = new Selection();
  /**
   * Row count of the last loaded cursor, used for the all-selected and something-selected checks,
   * for deletion and for hiding Edit. It is 0 until the first load finishes and is not cleared by
   * onLoaderReset.
   */
  private int totalItemsCount;
  private View flDelete;
  /**
   * Set only by startSelectionMode. The long-click, checkbox and delete-confirm handlers call it
   * directly, so they rely on selection mode having been started.
   */
  private ActionMode actionMode;
  /**
   * The attached context, cleared in onDetach. showCallDialog does nothing while it is null.
   */
  private Callback callback;
  private boolean isReplaceWithSettingsFragmentOnBack;


  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    LOG.debug("onCreate()");
    super.onCreate(savedInstanceState);
    // The selection is restored before isActive is checked, so a selection mode that was open
    // before recreation is reopened.
    selection.restore(savedInstanceState);
    if (selection.isActive()) {
      startSelectionMode();
    }
    // Registers this fragment as the listener, so selection changes reach onSelectionChanged and
    // toggle the delete bar.
    selection.callback = this;
    // Loader id 0 is the same id that deleteSelected restarts after deleting rows.
    getLoaderManager().initLoader(0, null, this);
    setHasOptionsMenu(true);
    if(getArguments() != null) {
      isReplaceWithSettingsFragmentOnBack = getArguments().getBoolean(KEY_REPLACE_WITH_SETTINGS_FRAGMENT_ON_BACK_PRESS, false);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    selection.save(outState);
  }

  @NonNull
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LOG.trace("onCreateView()");
    View view = inflater.inflate(R.layout.fragment_recent_calls, container, false);
    rvRecentCalls = view.findViewById(R.id.rvRecentCalls);
    rvRecentCalls.setHasFixedSize(true);
    rvRecentCalls.setLayoutManager(new LinearLayoutManager(getContext()));
    rvRecentCalls.setAdapter(adapter);
    flDelete = view.findViewById(R.id.flDelete);
    // The click only opens a confirmation dialog; rows are removed only when the user confirms.
    flDelete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        LOG.info("☝ delete click");
        deleteSelected();
      }
    });
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    LOG.debug("onResume()");
    // Each time the list resumes, the new-missed-calls flag is cleared and all missed-call
    // notifications are cancelled.
    MissedCallsPrefs.setHasNewMissedCalls(getActivity(), false);
    Notifications.cancelAllMissedCallNotifications(getActivity());
  }

  @Override
  public void onPause() {
    LOG.debug("onPause()");
    super.onPause();
  }

  @Override
  public void onAttach(Context context) {
    LOG.debug("onAttach");
    super.onAttach(context);
    callback = (Callback) context;
  }

  @Override
  public String getActionBarTitle() {
    return getString(R.string.recent_calls_text);
  }

  @Override
  public void onDetach() {
    LOG.debug("onDetach");
    super.onDetach();
    callback = null;
  }

  /**
   * Creating the mode activates selection and rebinds every row so the checkboxes appear.
   * Destroying it deactivates and resets the selection and rebinds the rows, which hides the
   * checkboxes again because bind shows them only while selection is active.
   */
  ActionMode.Callback actionModeEditingCallback = new ActionMode.Callback() {
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      new MenuInflater(getContext()).inflate(R.menu.recent_calls_action, menu);
      selection.setActive(true);
      adapter.notifyDataSetChanged();
      if (rvRecentCalls != null) {
        // Animates the layout change caused by checkboxes appearing in the rows that rebind next.
        TransitionManager.beginDelayedTransition(rvRecentCalls);
      }
      return true;
    }

    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      // Exactly one of Select all and Unselect all is shown. For example, with 3 rows and 3
      // selected, only Unselect all is visible. Callers invalidate the mode to rerun this check.
      menu.findItem(R.id.miSelectAll).setVisible(!selection.isAllSelected(totalItemsCount));
      menu.findItem(R.id.miUnSelectAll).setVisible(selection.isAllSelected(totalItemsCount));
      return true;
    }

    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      if (item.getItemId() == R.id.miSelectAll) {
        LOG.info("☝ select all click");
        selection.selectAll();
        // Invalidating reruns onPrepareActionMode so the menu swaps between Select all and
        // Unselect all.
        mode.invalidate();
        adapter.notifyDataSetChanged();
        return true;
      }
      if (item.getItemId() == R.id.miUnSelectAll) {
        LOG.info("☝ unselect all click");
        selection.unselectAll();
        mode.invalidate();
        adapter.notifyDataSetChanged();
        return true;
      }
      return false;
    }

    public void onDestroyActionMode(ActionMode mode) {
      selection.setActive(false);
      selection.reset();
      adapter.notifyDataSetChanged();
    }
  };


  @Override
  public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // This runs again each time onLoadFinished invalidates the options menu, so the Edit check
    // below uses the latest row count.
    inflater.inflate(R.menu.recent_calls, menu);
    // Hide the 'Edit' icon when the entire call logs list is empty.
    if (totalItemsCount == 0) {
      menu.findItem(R.id.miEdit).setVisible(false);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.miEdit) {
      startSelectionMode();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  private void startSelectionMode() {
    // The host must be an AppCompatActivity. This also runs from onCreate when a restored
    // selection is active.
    actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeEditingCallback);
    actionMode.setTitle(R.string.recent_calls_text);
  }


  @NonNull
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    LOG.trace("onCreateLoader");
    return new RecentCallsLoader(getContext());
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    LOG.trace("onLoadFinished");
    // The count is stored before the swap, so row binding and the menu rebuild both see the new
    // total.
    totalItemsCount = cursor.getCount();
    adapter.swapCursor(cursor);
    // Rebuilds the options menu so Edit is hidden or shown for the new row count.
    getActivity().invalidateOptionsMenu();
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    LOG.trace("onLoaderReset");
    adapter.swapCursor(null);
  }

  @Override
  public void onSelectionChanged() {
    // Returns early when the bar's visibility already matches the selection. For example,
    // selecting a second row while the bar is visible gives true == true, so the animation is not
    // restarted.
    boolean isDeleteVisible = flDelete.getVisibility() == View.VISIBLE;
    boolean somethingSelected = selection.isSomethingSelected(totalItemsCount);
    if (isDeleteVisible == somethingSelected) {
      return;
    }

    if (somethingSelected) {
      // Slide in: the bar is moved down by its own height, made visible, and animated back to
      // offset 0. The end listener pins the translation at 0.
      flDelete.setTranslationY(flDelete.getHeight());
      flDelete.animate()
          .translationY(0)
          .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              flDelete.setTranslationY(0);
            }
          })
          .start();
      flDelete.setVisibility(View.VISIBLE);
    } else {
      // Slide out: the bar moves down by its height and then turns INVISIBLE, so it keeps its
      // layout space.
      flDelete.animate()
          .translationY(flDelete.getHeight())
          .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              flDelete.setVisibility(View.INVISIBLE);
            }
          })
          .start();
    }
  }

  private void deleteSelected() {
    new AlertDialog.Builder(getContext())
        .setCancelable(true)
        .setMessage(R.string.recents_delete_selected_message)
        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            LOG.info("☝ confirmation dialog, delete selected click");
            // Deletion uses the current selection and count, so it must run before
            // actionMode.finish(), which resets the selection through onDestroyActionMode.
            // Reloading loader 0 then refreshes the list and the count.
            CallsTable.deleteSelectedCalls(selection, totalItemsCount);
            getLoaderManager().restartLoader(0, null, RecentCallsFragment.this);
            actionMode.finish();
          }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            LOG.info("☝ confirmation dialog, cancel click");
          }
        })
        .show();
  }

  /**
   * audioOnly is true from the audio button and false from the video button in showCallDialog.
   */
  public interface Callback {
    void onRecentCallClick(String contactUrl, boolean audioOnly);
  }

  class RecentItemHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnLongClickListener {


    private final CheckBox cbChecked;
    private TextView tvUrl, tvTime;
    private ImageView ivArrowIn, ivArrowOut;
    /**
     * The id and url of the row this holder last bound. They are used by the click, long-click and
     * checkbox handlers.
     */
    private long id;
    private String url;

    RecentItemHolder(View view) {
      super(view);
      ivArrowIn = (ImageView) view.findViewById(R.id.item_arrow_in);
      ivArrowOut = (ImageView) view.findViewById(R.id.item_arrow_out);
      tvUrl = (TextView) view.findViewById(R.id.item_url);
      tvTime = (TextView) view.findViewById(R.id.item_time);
      cbChecked = view.findViewById(R.id.cbChecked);
      view.setOnClickListener(this);
      view.setOnLongClickListener(this);
      cbChecked.setOnCheckedChangeListener(this);
    }

    void bind(Context context, Cursor cursor) {
      id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
      url = cursor.getString(cursor.getColumnIndexOrThrow("url"));

      cbChecked.setVisibility(selection.isActive() ? View.VISIBLE : View.GONE);
      // The listener is detached while the checked state is set from the selection. Otherwise
      // rebinding a recycled holder would fire onCheckedChanged and select or unselect this row.
      cbChecked.setOnCheckedChangeListener(null);
      cbChecked.setChecked(selection.isSelected(id));
      cbChecked.setOnCheckedChangeListener(this);

      String shortUrl = getUrlWithoutPin(url);
      String time = cursor.getString(cursor.getColumnIndexOrThrow("time"));
      int direction = cursor.getInt(cursor.getColumnIndexOrThrow("direction"));
      int missed = cursor.getInt(cursor.getColumnIndexOrThrow("missed"));
      TextUtils.isEmpty(cursor.getString(cursor.getColumnIndexOrThrow("name")));

      // missed == 1 colours the address red. direction == 1 shows the item_arrow_in icon, and any
      // other value shows item_arrow_out.
      tvUrl.setTextColor(ContextCompat.getColor(context, missed == 1 ? R.color.red : R.color.black));
      if (direction == 1) {
        ivArrowIn.setVisibility(View.VISIBLE);
        ivArrowOut.setVisibility(View.INVISIBLE);
      } else {
        ivArrowIn.setVisibility(View.INVISIBLE);
        ivArrowOut.setVisibility(View.VISIBLE);
      }

      tvUrl.setText(shortUrl);
      try {
        // The stored time is parsed in the default time zone. If its local year, month and day
        // match today, only HH:mm:ss is shown; otherwise a short month name and the day come
        // first. On a parse error the time view is left unchanged.
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date dateTime = input.parse(time);
        Date now = new Date();
        @SuppressWarnings("deprecation")
        boolean sameDay = now.getYear() == dateTime.getYear()
            && now.getMonth() == dateTime.getMonth()
            && now.getDate() == dateTime.getDate();
        if (sameDay) {
          tvTime.setText(new SimpleDateFormat("HH:mm:ss", Locale.US).format(dateTime));
        } else {
          tvTime.setText(new SimpleDateFormat("MMM-dd HH:mm:ss", Locale.US).format(dateTime));
        }
      } catch (ParseException px) {
        LOG.error("bindView(): Error parsing date/time");
      }
    }

    @Override
    public void onClick(View view) {
      LOG.info("☝ item click");
      // In selection mode, a tap toggles the checkbox, which updates the selection through
      // onCheckedChanged. Otherwise the tap opens the call dialog.
      if (selection.isActive()) {
        cbChecked.setChecked(!cbChecked.isChecked());
      } else {
        showCallDialog(url);
      }
    }

    @Override
    public boolean onLongClick(View view) {
      LOG.info("☝ item long click");
      // Returning false while selection mode is active leaves the long click unconsumed.
      if (selection.isActive()) {
        return false;
      }

      startSelectionMode();
      selection.select(id);
      // Refreshes the select-all items. With a single row, selecting it makes all rows selected,
      // so Unselect all appears.
      actionMode.invalidate();
      return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      LOG.info("☝ item checkbox click");

      // The all-selected state is captured before the change, and the mode is invalidated only if
      // that state flips. For example, with 3 rows and 2 selected, checking the third flips false
      // to true.
      boolean allSelected = selection.isAllSelected(totalItemsCount);
      if (isChecked) {
        selection.select(id);
      } else {
        selection.unselect(id);
      }
      if (selection.isAllSelected(totalItemsCount) != allSelected) {
        actionMode.invalidate();
      }
    }
  }

  /**
   * An inner class, so it inflates rows with the fragment's context and creates holders bound to
   * the fragment's selection.
   */
  public class RecentCallsAdapter extends CursorRecyclerAdapter<RecentItemHolder> {

    RecentCallsAdapter(Cursor cursor) {
      super(cursor);
    }

    @Override
    public RecentItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(getContext()).inflate(R.layout.listview_recentcalls_item, parent, false);
      return new RecentItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecentItemHolder holder, Cursor cursor) {
      holder.bind(getContext(), cursor);
    }
  }

  static class RecentCallsLoader extends SimpleCursorLoader {

    RecentCallsLoader(Context context) {
      super(context);
    }

    @Override
    public Cursor loadInBackground() {
      // There is no filter. The order string also carries the row limit: highest _id first, at
      // most 50 rows.
      return CallsTable.loadCursor(
          new String[]{
              "_id",
              "name",
              "url",
              "direction",
              "time",
              "duration",
              "missed",
          },
          null,
          null,
          "_id DESC LIMIT 50");
    }
  }

  private void showCallDialog(String url){
    // Does nothing if the fragment is detached or has no callback.
    if (callback == null || getActivity() == null) return;

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    LayoutInflater inflater = getActivity().getLayoutInflater();

    View dialogView = inflater.inflate(R.layout.view_recent_calls_dialog, null);

    builder.setView(dialogView);

    TextView tvReachUrl = dialogView.findViewById(R.id.url);
    tvReachUrl.setText(getUrlWithoutPin(url));

    AlertDialog dialog = builder.create();

    View btnAudio = dialogView.findViewById(R.id.audio_call_btn);
    // Each button passes the raw url, pin included, to the callback and then dismisses the dialog
    // it captured.
    btnAudio.setOnClickListener(v -> {
      LOG.info("☝ call dialog, audio call click");
      callback.onRecentCallClick(url, true);
      dialog.dismiss();
    });
    View btnVideo = dialogView.findViewById(R.id.video_call_btn);
    btnVideo.setOnClickListener(v -> {
      LOG.info("☝ call dialog, video call click");
      callback.onRecentCallClick(url, false);
      dialog.dismiss();
    });
    dialog.show();
  }

  private static String getUrlWithoutPin(String url) {
    // The part before the first '@' is cut at its first ':', and the part after the first '@' is
    // appended back. For example, "name:1234@server" becomes "name@server", "name" stays "name",
    // and anything after a second '@' is dropped.
    String[] splitByAt = url.split("@");
    String urlWithoutPin = splitByAt[0].split(":")[0];
    if(splitByAt.length > 1){
      urlWithoutPin += "@" + splitByAt[1];
    }
    return urlWithoutPin;
  }

  @Override
  public boolean handleBackPress() {
    // Returns true only when it replaced this screen. Returning false leaves the back press to the
    // navigation's default handling.
    if(isReplaceWithSettingsFragmentOnBack && getActivity() instanceof MainActivity){
      ((MainActivity) getActivity()).getNavigation().replaceCurrentWith(new SettingsFragment(), null);
      return true;
    }
    return false;
  }

  @Override
  public void onVisibilityChanged(boolean visible) {

  }

  @Override
  public boolean shouldDetachOnHide() {
    return false;
  }
}
