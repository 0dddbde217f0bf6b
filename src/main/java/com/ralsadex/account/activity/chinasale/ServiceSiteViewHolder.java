/*
 * Caches one list row's three text views and two buttons; ServiceSiteAdapter stores it as the
 * row's tag.
 */
package com.ralsadex.account.activity.chinasale;

import android.widget.ImageView;
import android.widget.TextView;

final class ServiceSiteViewHolder {
	TextView nameView;
	TextView contactView;
	TextView addressView;
	ImageView internetButton;
	ImageView phoneButton;
}
