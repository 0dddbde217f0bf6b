package com.ralsadex.account.ui;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Arrays;

/**
 * An EditText whose input drops emoji through EmojiInputFilter.
 */
public class DisableEmojiEditText extends EditText {

	public DisableEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Added after any filters from the layout, such as maxLength.
		InputFilter[] filters = Arrays.copyOf(getFilters(), getFilters().length + 1);
		filters[filters.length - 1] = new EmojiInputFilter(this);
		setFilters(filters);
	}
}
