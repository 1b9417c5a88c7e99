/*
 * Builds a list of apps the user can pick to share from: web browsers first, then apps that answer
 * file content requests, then image pickers, and last a fixed "Home screen" entry. Each candidate
 * comes from a PackageManager query and is kept only if it has a launch intent and its label is
 * not already listed. The list is shown in a RecyclerView, and taps on a row or on cancel go to
 * the hosting activity through Callback. The list is built in onCreate, which relies on onAttach
 * having stored the context first.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallezo.androidvideocalling.R;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareListFragment extends Fragment {

    private static final Logger LOG = LoggerFactory.getLogger(ShareListFragment.class);
    private static final String TAG = ShareListFragment.class.getSimpleName();
    /**
     * Serves as both the label and the package name of the last row, so onShareListAppClicked
     * receives this string rather than a real package name when that row is tapped.
     */
    public static final String HOME_SCREEN = "Home screen";

    private RecyclerView rvApps;
    /**
     * Built once in onCreate and given to the adapter by reference; nothing changes it after that.
     */
    private ArrayList<AppItem> items;
    private AppListAdapter adapter;
    private LinearLayout llCancel;
    private Context context;
    /**
     * Set only when the activity implements Callback and cleared in onDetach; while it is null,
     * taps are ignored.
     */
    private Callback listener;
    ResolveInfo resolveInfo;

    public static ShareListFragment newInstance() {
        ShareListFragment fragment = new ShareListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof Callback) {
            listener = (Callback) getActivity();
        }
        // Insertion order is display order, and because of the label check in each helper an app
        // appears only at its first position; for example, an app that both views web pages and
        // picks images is listed once, among the browsers.
        items = new ArrayList<AppItem>();

        // Add applications in particular order
        getDefaultBrowser(items);
        getDefaultFileManager(items);
        getDefaultPictureManager(items);
        getDefaultLauncher(items);


        adapter = new AppListAdapter(items);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_list, container, false);
    }

    /**
     * The adapter already holds the complete list from onCreate, so the RecyclerView only needs
     * the adapter and a vertical layout manager.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        rvApps = view.findViewById(R.id.rvApps);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());

        rvApps.setAdapter(adapter);
        rvApps.setLayoutManager(manager);

        llCancel = view.findViewById(R.id.llCancel);

        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LOG.info("☝ share list cancel clicked");
                if (listener != null) {
                    listener.onShareListCancelClicked();
                }
            }
        });
    }


    /**
     * Holds one row's data: the label shown in the list, the package name reported on tap, and an
     * icon that is null when the icon lookup failed.
     */
    private class AppItem {
        private String fullName;
        private String packageName;
        private Drawable icon;

        public AppItem(String fullName, String packageName, Drawable path) {
            this.fullName = fullName;
            this.packageName = packageName;
            this.icon = path;
        }

        public String getFullName() {
            return fullName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public Drawable getIcon() {
            return icon;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
        private ArrayList<AppItem> apps;

        /**
         * Stores the given list reference; binding and getItemCount read that list directly.
         */
        public AppListAdapter(ArrayList<AppItem> apps) {
            this.apps = apps;
        }

        @NonNull
        @Override
        public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View v = layoutInflater.inflate(R.layout.app_item, parent, false);
            return new AppViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final AppViewHolder holder, final int position) {
            final String name = apps.get(position).getFullName();

            holder.tvName.setText(name);
            holder.ivIcon.setImageDrawable(apps.get(position).getIcon());
            // The listener keeps the position from bind time, reads the item from the list again
            // on click, and passes its package name to the callback.
            holder.cvCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LOG.info("☝ share list item " + name + " clicked");
                    AppItem item = apps.get(position);
                    if (listener != null) {
                        listener.onShareListAppClicked(item.getPackageName());
                    }
                }
            });
            // Hide the first delimiter only; recycled holders get it back
            holder.delimiter.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        /**
         * Looks up a row's child views once per inflated row so binding can reuse them; cvCard is
         * the clickable container.
         */
        public class AppViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout cvCard;
            public ImageView ivIcon;
            public TextView tvName;
            public View delimiter;

            public AppViewHolder(@NonNull View itemView) {
                super(itemView);
                cvCard = itemView.findViewById(R.id.llCard);
                ivIcon = itemView.findViewById(R.id.ivIcon);
                tvName = itemView.findViewById(R.id.tvName);
                delimiter = itemView.findViewById(R.id.vItem);
            }
        }

    }

    // Private helpers to retrieve lists of default applications

    private void getDefaultLauncher(ArrayList<AppItem> items) {
        // Adds the "Home screen" entry without the launch-intent or duplicate checks that the
        // other helpers apply.
        items.add(new AppItem(HOME_SCREEN, HOME_SCREEN, getActivity().getResources().getDrawable(R.drawable.ic_home)));
    }

    /**
     * Collects apps that can open an https web address.
     */
    private void getDefaultBrowser(ArrayList<AppItem> items) {
        final PackageManager packageManager = context.getPackageManager();
        AppItem item;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com"));
        for (ResolveInfo r : packageManager.queryIntentActivities(browserIntent, 0)) {
            resolveInfo = r;
            // If the label or icon lookup throws NameNotFoundException, the row keeps "Unknown" or
            // a null icon; a second app without a label would then be dropped as a duplicate of
            // the first "Unknown".
            String name = "Unknown";
            String packageName = r.activityInfo.packageName;
            Drawable icon = null;

            try {
                name = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            try {
                icon = packageManager.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // An item is added only if its label is not already in the list, with duplicates
            // compared by label and not by package, and its package has a launch intent.
            item = new AppItem(name, packageName, icon);
            // Check if such application was already added
            if (!containsApp(items, item.getFullName()) && isPackageLaunchable(item.getPackageName())) {
                items.add(item);
            }
        }
    }

    private void getDefaultFileManager(ArrayList<AppItem> items) {
        final PackageManager packageManager = context.getPackageManager();
        AppItem item;
        Intent browserIntent = new Intent();
        browserIntent.setAction(Intent.ACTION_GET_CONTENT);
        browserIntent.setType("file/*");
        for (ResolveInfo r : packageManager.queryIntentActivities(browserIntent, 0)) {
            resolveInfo = r;
            String name = "Unknown";
            String packageName = r.activityInfo.packageName;
            Drawable icon = null;

            try {
                name = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            try {
                icon = packageManager.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            item = new AppItem(name, packageName, icon);

            // Check if such application was already added
            if (!containsApp(items, item.getFullName()) && isPackageLaunchable(item.getPackageName())) {
                items.add(item);
            }
        }
    }

    private void getDefaultPictureManager(ArrayList<AppItem> items) {
        final PackageManager packageManager = context.getPackageManager();
        AppItem item;
        Intent browserIntent = new Intent();
        browserIntent.setAction(Intent.ACTION_GET_CONTENT);
        browserIntent.setType("image/*");
        for (ResolveInfo r : packageManager.queryIntentActivities(browserIntent, 0)) {
            resolveInfo = r;
            String name = "Unknown";
            String packageName = r.activityInfo.packageName;
            Drawable icon = null;

            try {
                name = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            try {
                icon = packageManager.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            item = new AppItem(name, packageName, icon);

            // Check if such application was already added
            if (!containsApp(items, item.getFullName()) && isPackageLaunchable(item.getPackageName())) {
                items.add(item);
            }
        }
    }

    /**
     * A null launch intent means the package has no launcher activity, so it is left out of the
     * list.
     */
    private boolean isPackageLaunchable(String packageName) {
        Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
        return i != null;
    }

    /**
     * Linear scan by exact, case-sensitive label match that stops at the first hit.
     */
    private boolean containsApp(ArrayList<AppItem> items, String name) {
        boolean containsItem = false;

        for (AppItem item : items) {
            if (item.getFullName().equals(name)) {
                containsItem = true;
                break;
            }
        }

        return containsItem;
    }

    /**
     * Implemented by the hosting activity to receive cancel taps and the package name, or
     * HOME_SCREEN, of the chosen row.
     */
    public interface Callback {
        void onShareListCancelClicked();

        void onShareListAppClicked(String packageName);
    }
}
