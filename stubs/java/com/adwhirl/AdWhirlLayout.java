package com.adwhirl;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK's banner, which is not served: a plain grey strip that marks where the
 * ad would show. It loads no ads.
 */
public class AdWhirlLayout extends TextView {

    public AdWhirlLayout(Activity activity, String publisherId) {
        super(activity);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
    }
}
