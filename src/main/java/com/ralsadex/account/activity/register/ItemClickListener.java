/*
 * Reports a tapped row's position to the dialog's callback after dismissing the dialog. With no
 * callback, the tap does nothing and the dialog stays open.
 */
package com.ralsadex.account.activity.register;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final IdSelectDialog dialog;

    ItemClickListener(IdSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (dialog.callback != null) {
            dialog.dismiss();
            dialog.callback.onItemSelected(position);
        }
    }
}
