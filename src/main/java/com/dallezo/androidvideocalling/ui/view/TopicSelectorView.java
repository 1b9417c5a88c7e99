/*
 * A spinner listing feedback topics, loaded once from string resources in a fixed order. The
 * adapter shows the topics in the device's language. Callers can read back the selected topic as
 * its resource id or as its English text, resolved through a copied configuration set to English.
 * Position 0 is the default topic.
 */
package com.dallezo.androidvideocalling.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import com.dallezo.androidvideocalling.R;

import java.util.Locale;

public class TopicSelectorView extends AppCompatSpinner {

    /**
     * Order defines spinner positions: index i here is item i in the adapter, which getTopicID and
     * getSelectedTopicInEnglish rely on.
     */
    private static final int[] TOPICS_IDS = new int[] {
            R.string.feedback_topic_other,
            R.string.feedback_topic_audio_quality,
            R.string.feedback_topic_video_quality,
            R.string.feedback_topic_network,
            R.string.feedback_topic_dropped_call,
            R.string.feedback_topic_screen_share
    };

    private ArrayAdapter<String> adapter;

    public TopicSelectorView(Context context) {
        super(context);
        init();
    }

    public TopicSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopicSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        String[] topics = new String[TOPICS_IDS.length];
        for (int i = 0; i < topics.length; i++) {
            topics[i] = getContext().getString(TOPICS_IDS[i]);
        }
        adapter = new ArrayAdapter<>(getContext(), R.layout.item_feedback_topic, topics);
        setAdapter(adapter);
    }

    public void selectDefaultTopic() {
        setSelection(0);
    }

    /**
     * Indexes the array by the selected position, so it expects an item to be selected.
     */
    public int getTopicID() {
        return TOPICS_IDS[getSelectedItemPosition()];
    }

    public String getSelectedTopicInEnglish() {
        int topicID = TOPICS_IDS[getSelectedItemPosition()];
        return getLocaleStringResource(Locale.ENGLISH, topicID, getContext());
    }

    /**
     * Copies the current configuration before changing its locale, so the app's own resources keep
     * their language; the temporary context resolves the id in the requested locale.
     */
    private static String getLocaleStringResource(Locale requestedLocale, int resourceId, Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(requestedLocale);
        return context.createConfigurationContext(config).getText(resourceId).toString();
    }
}
