package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Stand-in for the SimpleRatingBar library, which no registry here serves: the framework's small
 * rating bar showing 5 stars as an indicator.
 */
public class SimpleRatingBar extends RatingBar {

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
        // Always five stars here; the library takes its star count from layout attributes.
        setNumStars(5);
        setIsIndicator(true);
    }
}
