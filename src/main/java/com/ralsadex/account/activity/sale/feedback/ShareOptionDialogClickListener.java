/*
 * Handles the attach-image option dialog by index: 0 starts the camera capture intent, 1 starts an
 * image picker, 2 opens FloatWidgetActivity. Camera and picker store their intent and request code
 * on the activity (selectedIndex 2 or 3) so its result handling can tell them apart. The picker is
 * skipped with a toast when imageScaler reports low storage. Each path ends by dismissing the
 * option dialog passed in at construction.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.SelectDialog;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.utils.UserCenterPrefs;
import com.ralsadex.framework.log.Logger;

import java.util.List;

class ShareOptionDialogClickListener implements
		DialogInterface.OnClickListener {

	final CollectFeedBackInfoActivity activity;
	private final SelectDialog optionDialog;

	ShareOptionDialogClickListener(CollectFeedBackInfoActivity activity,
			SelectDialog optionDialog) {
		this.activity = activity;
		this.optionDialog = optionDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Stays null unless the picker branch finds a suitable gallery; it is declared here
		// because the switch cases share one scope.
		String packageName = null;
		switch (which) {
		default:
			break;
		case 0:
			try {
				// Request code 2 marks a camera result for the activity's onActivityResult; a
				// missing camera app is caught below and only logged.
				this.activity.launchIntent = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				this.activity.launchIntent.putExtra("OP01", true);
				this.activity.selectedIndex = 2;
				if (this.activity.launchIntent != null) {
					this.activity.startActivityForResult(
							this.activity.launchIntent,
							this.activity.selectedIndex);
				}
			} catch (ActivityNotFoundException e) {
				Logger.printException(e);
			}
			break;
		case 1:
			// When storage is low no picker is started, but the break still reaches the dismiss at
			// the end.
			if (this.activity.imageScaler.isStorageLow()) {
				UiHelper.showToastResource(this.activity,
						R.string.sd_is_full, false);
				break;
			}

			try {
				this.activity.outboxIntent = new Intent();
				// Request code 3 marks a picked-image result, distinct from the camera's 2.
				this.activity.selectedIndex = 3;

				String className = null;

				this.activity.outboxIntent
						.setAction(Intent.ACTION_PICK);
				this.activity.outboxIntent.setType("image/*");

				PackageManager packageManager = this.activity
						.getPackageManager();
				// Lists every activity able to handle the pick intent, used only to choose an
				// explicit target when there is a choice.
				List<ResolveInfo> lists = packageManager.queryIntentActivities(
						this.activity.outboxIntent, 32);

				if (lists != null) {
					int length = lists.size();

					// With zero or one match the intent stays implicit and the system resolves it;
					// for example, one gallery app means no component is set.
					if (length > 1) {
						// Pick the first gallery that is not Google+; none found leaves both names null
						for (int i = 0; i < length; i++) {
							ActivityInfo activityInfo = lists.get(i).activityInfo;
							String name = activityInfo.name;

							if (!"com.google.android.apps.plus"
									.equals(activityInfo.packageName)) {
								packageName = activityInfo.packageName;
								className = name;
								break;
							}

							Logger.printFormat(
									"CollectFeedBackInfoActivity",
									"packageName = %s, className = %s",
									activityInfo.packageName, name);
						}

						// Only when the loop found a match is the intent made explicit; otherwise
						// the implicit pick intent is started unchanged.
						if (packageName != null && className != null) {
							ComponentName componentName = new ComponentName(
									packageName, className);

							this.activity.outboxIntent
									.setComponent(componentName);
						}
					}

				}

				this.activity
						.startActivityForResult(this.activity.outboxIntent,
								this.activity.selectedIndex);
			} catch (ActivityNotFoundException e) {
				Logger.printException(e);
			}
			break;

		case 2: {
			// The screenshotshow preference is raised from 0 to 1 once; a stored value other than
			// 0 is left as is.
			if (UserCenterPrefs.getIntOrZero(this.activity, "screenshotshow") == 0) {
				UserCenterPrefs.putInt(this.activity, "screenshotshow", 1);
			}

			// Set before starting FloatWidgetActivity so the flag is already on the activity when
			// it leaves the foreground.
			this.activity.keepInput = true;

			Intent intent = new Intent(this.activity,
					FloatWidgetActivity.class);
			this.activity.startActivity(intent);
			break;
		}
		}

		// Runs for every index, including unknown ones that hit default and the low-storage exit,
		// once the switch completes without an uncaught exception.
		this.optionDialog.dismiss();
	}
}
