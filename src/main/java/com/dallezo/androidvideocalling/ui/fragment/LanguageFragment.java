/*
 * Lists the app's languages with flags, marks the one matching the stored locale, and on selection
 * stores that language's locale code and restarts the activity task. onCreate loads three resource
 * arrays that are read by position: languages for names, flags for icons and locale_languages for
 * codes, so item i of each must describe the same language. The adapter is built once in onCreate
 * and attached to the RecyclerView in onViewCreated. The preference key "locale" is read by
 * getSelectedLanguage and written by the click handler.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.VideoCallingApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LanguageFragment extends BaseSettingsFragment {
    private static final Logger LOG = LoggerFactory.getLogger(LanguageFragment.class);

    private RecyclerView rvLanguage;
    private LanguageListAdapter adapter;
    private Drawable[] flags;

    private String[] localeLanguages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOG.debug("onCreate()");
        super.onCreate(savedInstanceState);
        localeLanguages = getResources().getStringArray(R.array.locale_languages);

        // Drawables are copied out of the TypedArray before recycle(), after which the array must
        // not be read.
        TypedArray ta = getResources().obtainTypedArray(R.array.flags);
        int n = ta.length();
        flags = new Drawable[n];
        for (int i = 0; i < n; ++i) {
            flags[i] = ta.getDrawable(i);
        }
        ta.recycle();

        // Row positions index flags and localeLanguages directly, so these arrays need at least as
        // many items as this list, or binding a row throws ArrayIndexOutOfBoundsException.
        String[] newLangs = getResources().getStringArray(R.array.languages);

        ArrayList<String> languages = new ArrayList<>(Arrays.asList(newLangs));
        adapter = new LanguageListAdapter(languages);
    }

    @Override
    public View onCreateView(LayoutInflater i_Inflater,
                             ViewGroup i_Container,
                             Bundle i_SavedInstanceState) {
        LOG.trace("onCreateView()");
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_language, i_Container, false);
    }

    @Override
    public void onViewCreated(View i_View, Bundle i_SavedInstanceState) {
        super.onViewCreated(i_View, i_SavedInstanceState);
        rvLanguage = (RecyclerView) i_View.findViewById(R.id.rvLanguage);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvLanguage.setAdapter(adapter);
        rvLanguage.setLayoutManager(layoutManager);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.language);
    }

    public class LanguageListAdapter extends RecyclerView.Adapter<LanguageListAdapter.LanguageViewHolder> {
        private ArrayList<String> languages;

        public LanguageListAdapter(ArrayList<String> languages) {
            this.languages = languages;
        }

        public class LanguageViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout cvCard;
            public ImageView ivFlag;
            public TextView tvName;
            public ImageView ivCheckMark;

            public LanguageViewHolder(View i_View) {
                super(i_View);
                cvCard = (RelativeLayout) i_View.findViewById(R.id.llCard);
                ivFlag = (ImageView) i_View.findViewById(R.id.ivFlag);
                tvName = (TextView) i_View.findViewById(R.id.tvName);
                ivCheckMark = (ImageView) i_View.findViewById(R.id.ivCheckMark);
            }
        }

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup i_Parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity()).
                    inflate(R.layout.lang_item, i_Parent, false);
            LanguageViewHolder vh = new LanguageViewHolder(itemView);
            return vh;
        }

        @Override
        public void onBindViewHolder(LanguageViewHolder i_Holder, int i_Position) {
            String language = languages.get(i_Position);
            i_Holder.tvName.setText(language);
            i_Holder.ivFlag.setImageDrawable(flags[i_Position]);

            // The selection is read again from preferences for every bound row, so the check mark
            // follows the stored locale rather than any state held in the adapter.
            String selectedLanguage = getSelectedLanguage(i_Holder.ivCheckMark.getContext());
            if (language.equals(selectedLanguage)) {
                i_Holder.ivCheckMark.setVisibility(View.VISIBLE);
            } else {
                i_Holder.ivCheckMark.setVisibility(View.GONE);
            }
            i_Holder.cvCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LOG.info("☝ on lang item clicked");
                    Toast.makeText(getActivity(), languages.get(i_Position), Toast.LENGTH_LONG).show();

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // What gets stored is the locale code at the same position, not the displayed
                    // name.
                    String locale = localeLanguages[i_Position];
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("locale", locale);
                    // apply() writes to disk asynchronously, but the in-memory preferences passed
                    // below already hold the new value.
                    editor.apply();

                    VideoCallingApp.onContextConfigurationUpdate(prefs);

                    // The task is restarted with the current activity's component so the UI is
                    // created again under the new locale.
                    startActivity(Intent.makeRestartActivityTask(getActivity().getIntent().getComponent()));
                }
            });
        }

        /**
         * Returns the language name at the index of the first locale code that the stored locale
         * starts with. It uses English's language code when nothing is stored, and the first
         * language when no code matches. For example, if a code "en" is listed, a stored "en_US"
         * matches it by prefix.
         */
        private String getSelectedLanguage(Context i_Context) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(i_Context);
            String currLocale = preferences.getString("locale", Locale.ENGLISH.getLanguage());
            String[] localeArray = i_Context.getResources().getStringArray(R.array.locale_languages);
            for (int i = 0; i < localeArray.length; i++) {
                if (currLocale.startsWith(localeArray[i])) {
                    return languages.get(i);
                }
            }
            return languages.get(0);
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }
    }
}
