/*
 * Supplies card views by position, their count and a base elevation.
 */
package com.velreno.aprovado.controllers.extras;

import androidx.cardview.widget.CardView;

public interface CardAdapter {

    int MAX_ELEVATION_FACTOR = 8;

    int getCount();
    float getBaseElevation();
    CardView getCardViewAt(int position);
}
