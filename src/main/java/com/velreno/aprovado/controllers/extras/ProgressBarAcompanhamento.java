/*
 * A progress bar whose tint is recomputed on every setProgress. It blends linearly from the first
 * color to the middle color over 0–50, then from the middle color to the last color over 50–100.
 */
package com.velreno.aprovado.controllers.extras;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarAcompanhamento extends ProgressBar {

    public ProgressBarAcompanhamento(Context context) {
        super(context);
    }

    public ProgressBarAcompanhamento(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBarAcompanhamento(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ProgressBarAcompanhamento(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);

        int startColor = Color.parseColor("#FFF75656");
        int endColor = Color.parseColor("#FFE6FF00");

        // The scale assumes a range of 0 to 100; getMax is not read. For example, 25 gives a blend
        // of 0.5, halfway along the first pair, and 75 gives 25/50 = 0.5, halfway along the second
        // pair.
        float blend = progress/50f;

        if(progress>50) {

            startColor = Color.parseColor("#FFE6FF00");
            endColor = Color.parseColor("#FF93cf8d");

            float progressAux = progress - 50f;
            blend = progressAux/50f;
        }

        // Each channel is interpolated separately and rounded. For example, red going from 0xF7
        // (247) to 0xE6 (230) at a blend of 0.5 gives 247 − 8.5 = 238.5, which rounds to 239.
        int r = Math.round(Color.red(startColor) + ((Color.red(endColor) - Color.red(startColor))*blend));
        int g = Math.round(Color.green(startColor) + ((Color.green(endColor) - Color.green(startColor))*blend));
        int b = Math.round(Color.blue(startColor) + ((Color.blue(endColor) - Color.blue(startColor))*blend));

        ColorStateList color = ColorStateList.valueOf(Color.rgb(r, g, b));
        super.setProgressTintList(color);
    }
}
