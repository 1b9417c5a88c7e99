/*
 * Five-star rating control with a text label. Each star's click listener calls setRating with its
 * 1-based position. setRating clamps the value, selects that many stars from the left, deselects
 * the rest, shows the matching label string and stores the result for getRating.
 */
package com.dallezo.androidvideocalling.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallezo.androidvideocalling.R;

public class RatingBar extends RelativeLayout {
    private static final int STARS_COUNT = 5;

    private int rating;
    /**
     * Index i holds the star that sets rating i + 1; init fills it from star1 to star5.
     */
    private ImageView[] starViews = new ImageView[STARS_COUNT];
    private TextView ratingTextView;

    public RatingBar(Context context) {
        super(context);
        init();
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View parent = inflate(getContext(), R.layout.view_rating_bar, null);
        starViews[0] = (ImageView)parent.findViewById(R.id.star1);
        starViews[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A star tap never yields 0; only a direct setRating call empties the bar.
                setRating(1);
            }
        });
        starViews[1] = (ImageView)parent.findViewById(R.id.star2);
        starViews[1].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRating(2);
            }
        });
        starViews[2] = (ImageView)parent.findViewById(R.id.star3);
        starViews[2].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRating(3);
            }
        });
        starViews[3] = (ImageView)parent.findViewById(R.id.star4);
        starViews[3].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRating(4);
            }
        });
        starViews[4] = (ImageView)parent.findViewById(R.id.star5);
        starViews[4].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRating(5);
            }
        });

        ratingTextView = (TextView)parent.findViewById(R.id.rating_text);
        // Runs only after every star and the label have been looked up, since setRating touches
        // all of them; the bar starts empty with the zero-star label.
        setRating(0);

        addView(parent);
    }

    public void setRating(int rating) {
        // Out-of-range values are clamped rather than rejected: 7 becomes 5 and -3 becomes 0.
        if (rating < 0) {
            rating = 0;
        }
        if (rating > STARS_COUNT) {
            rating = STARS_COUNT;
        }

        // For rating 3, stars 0 to 2 are selected and stars 3 and 4 are deselected.
        for (int i = 0; i < rating; i++) {
            starViews[i].setSelected(true);
        }
        for (int i = rating; i < STARS_COUNT; i++) {
            starViews[i].setSelected(false);
        }

        // After clamping, the switch covers every value from 0 to 5, so this empty default is
        // always replaced.
        String ratingText = "";
        switch (rating) {
            case 0:
                ratingText = getResources().getString(R.string.rating_bar_stars_0);
                break;
            case 1:
                ratingText = getResources().getString(R.string.rating_bar_stars_1);
                break;
            case 2:
                ratingText = getResources().getString(R.string.rating_bar_stars_2);
                break;
            case 3:
                ratingText = getResources().getString(R.string.rating_bar_stars_3);
                break;
            case 4:
                ratingText = getResources().getString(R.string.rating_bar_stars_4);
                break;
            case 5:
                ratingText = getResources().getString(R.string.rating_bar_stars_5);
                break;
        }
        ratingTextView.setText(ratingText);

        // Stores the clamped value, so getRating can differ from the argument passed in.
        this.rating = rating;
    }

    public int getRating() {
        return rating;
    }
}
