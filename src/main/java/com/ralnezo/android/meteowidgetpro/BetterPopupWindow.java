package com.ralnezo.android.meteowidgetpro;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup that opens below its anchor view, sized to its content, and closes on a touch outside.
 */
public class BetterPopupWindow extends PopupWindow {

    private final View anchor;

    public BetterPopupWindow(View anchor) {
        super(anchor.getContext());
        this.anchor = anchor;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void showLikePopDownMenu() {
        showAsDropDown(anchor);
    }
}
