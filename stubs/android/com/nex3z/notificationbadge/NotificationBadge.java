// Stand-in for the nex3z NotificationBadge library, which can't be had here: a small red counter
// that shows the number it is given; its visibility is the caller's.
package com.nex3z.notificationbadge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class NotificationBadge extends AppCompatTextView {

    public NotificationBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable fond = new GradientDrawable();
        fond.setShape(GradientDrawable.OVAL);
        fond.setColor(Color.RED);
        setBackground(fond);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    public void setNumber(int number) {
        setText(String.valueOf(number));
    }
}
