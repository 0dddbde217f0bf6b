/*
 * Feeds groups of strings to an IdSelectDialog one group at a time. Each refresh moves to the next
 * group and wraps back to the first. A selection writes the chosen string of the current group
 * into accountEditText.
 */
package com.ralsadex.account.activity.register;

import java.util.List;

class CyclingSelectorListener implements SelectionCallback {
    final RegisterActivity activity;
    /**
     * Index of the group the adapter is showing. It starts at 0, so it must match the first group
     * the dialog displays.
     */
    int index;
    List <List<String>>questions;

    public CyclingSelectorListener(RegisterActivity activity,  List questionsTemp) {
        this.activity = activity;
        this.index = 0;
        this.questions = questionsTemp;
    }

    @Override
    public void onItemSelected(int which) {
        activity.accountEditText.setText(questions.get(index).get(which));
    }

    @Override
    public void onAdapterRefresh(SelectItemAdapter adapter) {
        index++;
        if (index < questions.size()) {
            adapter.setItems(questions.get(index));
        } else {
            index = 0;
            adapter.setItems(questions.get(0));
        }
        adapter.notifyDataSetChanged();
    }
}
