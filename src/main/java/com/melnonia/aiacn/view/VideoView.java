/*
 * An empty RelativeLayout subclass with the three usual view constructors and no behaviour of its
 * own; because it shares its simple name with the platform player, other files in this package
 * refer to that player as android.widget.VideoView.
 */
package com.melnonia.aiacn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class VideoView extends RelativeLayout {

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public VideoView(Context context) {
        super(context);
    }
}
