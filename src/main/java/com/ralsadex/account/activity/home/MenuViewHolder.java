/*
 * Caches a grid cell's subviews in the cell's tag, so recycled cells skip findViewById.
 */
package com.ralsadex.account.activity.home;

import android.view.View;
import android.widget.TextView;

import com.ralsadex.materialdesign.views.ButtonFloat;

class MenuViewHolder {
    ButtonFloat iconButton;
    TextView titleText;
    View pointView;
}
