// Stand-in for the kyleduo SwitchButton library (com.kyleduo.switchbutton.SwitchButton): a
// platform Switch whose setBackColor tints the track.
package com.kyleduo.switchbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchButton extends Switch {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackColor(ColorStateList backColor) {
        setTrackTintList(backColor);
    }
}
