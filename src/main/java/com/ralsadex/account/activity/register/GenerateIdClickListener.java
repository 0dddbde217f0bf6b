package com.ralsadex.account.activity.register;

import android.view.View;

/**
 * The "generate id" link does what a tap on the ID field does: it loads suggested ids.
 */
class GenerateIdClickListener implements View.OnClickListener {
    final RegisterActivity activity;

    GenerateIdClickListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.refreshSuggestions(null);
    }
}
