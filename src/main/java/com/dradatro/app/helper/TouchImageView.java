/*
 * Zoom sets scaleX and scaleY to the same factor, which changes only how the view is drawn, not
 * its measured size.
 */
package com.dradatro.app.helper;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

// The question's picture, loaded from its URL; zooming scales it about its centre within its frame.
public class TouchImageView extends NetworkImageView {

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For example, a scale of 2 draws the picture twice as wide and twice as tall; 1 is normal
     * size.
     */
    public void setZoom(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    public void resetZoom() {
        setZoom(1f);
    }
}
