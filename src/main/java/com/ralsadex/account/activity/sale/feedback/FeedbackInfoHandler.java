/*
 * Sets up and refreshes the feedback screen of CollectFeedBackInfoActivity in response to messages
 * posted to this Handler, writing straight into the activity's package-visible fields. Message
 * 1216 does the setup: it creates helper objects and binds the preview grid, edit fields and
 * buttons. It then hides the empty preview slots for the current orientation, restores saved text,
 * passes the launch intent to onNewIntent and builds the title bar. Messages 1215 and 1220 both
 * refresh the previews, calling reloadImageList in landscape and inflateContent otherwise. Only
 * 1215 also shows a deletion toast.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.account.activity.sale.util.FeedbackCollector;
import com.ralsadex.account.china.R;
import com.ralsadex.base.utils.UserCenterPrefs;

/**
 * Package-private, so only classes in this package can create it. The implicit super() call binds
 * it to the Looper of the creating thread, and Handler's constructor throws if that thread has
 * none.
 */
class FeedbackInfoHandler extends Handler {

    /**
     * The only state the handler keeps. A repeated 1216 message overwrites the same activity
     * fields instead of building new state here.
     */
    final CollectFeedBackInfoActivity activity;

    FeedbackInfoHandler(CollectFeedBackInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // A code other than 1215, 1220 or 1216 matches no case and leaves the activity untouched.
        switch (msg.what) {
        // The orientation is read when the message is handled, not when it is posted. A rotation
        // in between therefore picks the refresh path for the new orientation.
        case 1215:
        {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                activity.reloadImageList();
            }
            else
            {
                activity.inflateContent();
            }
            // The text is looked up from resources on every message rather than cached, so it
            // follows the resources' current configuration.
            String str = activity.getResources().getText(R.string.sns_feedback_info_delete).toString();
            Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
            break;
        }

        // Does the same orientation-dependent refresh as 1215 but shows no toast. The returns end
        // the method just as break would, since nothing follows the switch.
        case 1220:
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                activity.reloadImageList();
                return;
            }
            activity.inflateContent();
            return;

        // Each findViewById below needs the content view to be set on the activity already. If a
        // lookup returns null, the first listener or visibility call on that field throws
        // NullPointerException.
        case 1216:
        {
            activity.setTitleIcon((Drawable) null);
            activity.setBackButtonVisible(true);
            activity.setTitleResId(R.string.feedback);
            // Every handled 1216 creates fresh helpers and replaces any earlier ones. The scaler
            // must be created before the log line below asks it for screen sizes.
            activity.attachmentCounter = new FeedbackOutboxLoader(activity);
            activity.imageScaler = new FeedbackCollector(activity);
            Log.d("CollectFeedBackInfoActivity", "screen width is  " + activity.imageScaler.getScreenWidth(activity) + "screen height is " + activity.imageScaler.getScreenHeight(activity));
            // The item order is camera, gallery, then the float screenshot widget. Code that reads the chosen index
            // depends on this order.
            activity.dialogItems = (new String[] {
                    activity.getResources().getText(R.string.sns_feedback_info_camera).toString(), activity.getResources().getText(R.string.sns_feedback_info_gallery).toString(), activity.getResources().getText(R.string.sns_feedback_info_screenshot).toString()
            });
            // Rows one and two are looked up in both orientations. Rows three to five are looked
            // up only in the portrait branch further down.
            activity.imageRow1 = (LinearLayout) activity.findViewById(R.id.feedback_info_previewlayoutone);
            activity.imageRow2 = (LinearLayout) activity.findViewById(R.id.feedback_info_previewlayouttwo);
            activity.photoFrame6 = (FrameLayout) activity.findViewById(R.id.feedback_info_flayoutone);
            activity.photoFrame7 = (FrameLayout) activity.findViewById(R.id.feedback_info_flayouttwo);
            activity.photoFrame8 = (FrameLayout) activity.findViewById(R.id.feedback_info_flayoutthree);
            activity.photoFrame9 = (FrameLayout) activity.findViewById(R.id.feedback_info_flayoutfour);
            activity.photoFrame10 = (FrameLayout) activity.findViewById(R.id.feedback_info_flayoutfive);
            activity.photoFrame11 = (FrameLayout) activity.findViewById(R.id.feedback_info_flayoutsix);
            activity.photoFrame12 = (FrameLayout) activity.findViewById(R.id.feedback_info_flayoutseven);
            activity.photoFrame13 = (FrameLayout) activity.findViewById(R.id.feedback_info_flayouteight);
            activity.photoFrame14 = (FrameLayout) activity.findViewById(R.id.feedback_info_flayoutnine);
            activity.photoFrame15 = (FrameLayout) activity.findViewById(R.id.feedback_info_flayoutten);
            activity.photoFrame16 = (FrameLayout) activity.findViewById(R.id.feedback_info_flayouteleven);
            activity.photoFrame17 = (FrameLayout) activity.findViewById(R.id.feedback_info_flayouttwelve);
            // Field numbers do not match layout positions here. photoFrame1 to photoFrame5 bind
            // the thirteenth to seventeenth frames, photoFrame6 to photoFrame17 bind the first to
            // twelfth, and photoContainer is the eighteenth.
            activity.photoFrame1 = (FrameLayout) activity.findViewById(R.id.feedback_info_flayoutthirdteen);
            activity.photoFrame2 = (FrameLayout) activity.findViewById(R.id.feedback_info_flayoutfourteen);
            activity.photoFrame3 = (FrameLayout) activity.findViewById(R.id.feedback_info_flayoutfiveteen);
            activity.photoFrame4 = (FrameLayout) activity.findViewById(R.id.feedback_info_flayoutsixteen);
            activity.photoFrame5 = (FrameLayout) activity.findViewById(R.id.feedback_info_flayoutseventeen);
            activity.photoContainer = (FrameLayout) activity.findViewById(R.id.feedback_info_flayouteightteen);
            // Thumbnails and delete buttons, by contrast, map in order. thumb1 and deleteButton1
            // belong to the first slot, and thumb18 and deleteButton18 to the eighteenth.
            activity.thumb1 = (ImageView) activity.findViewById(R.id.feedback_info_imagepreviewone);
            activity.thumb2 = (ImageView) activity.findViewById(R.id.feedback_info_imagepreviewtwo);
            activity.thumb3 = (ImageView) activity.findViewById(R.id.feedback_info_imagepreviewthree);
            activity.thumb4 = (ImageView) activity.findViewById(R.id.feedback_info_imagepreviewfour);
            activity.thumb5 = (ImageView) activity.findViewById(R.id.feedback_info_imagepreviewfive);
            activity.thumb6 = (ImageView) activity.findViewById(R.id.feedback_info_imagepreviewsix);
            activity.thumb7 = (ImageView) activity.findViewById(R.id.feedback_info_imagepreviewseven);
            activity.thumb8 = (ImageView) activity.findViewById(R.id.feedback_info_imageprevieweight);
            activity.thumb9 = (ImageView) activity.findViewById(R.id.feedback_info_imagepreviewnine);
            activity.thumb10 = (ImageView) activity.findViewById(R.id.feedback_info_imagepreviewten);
            activity.thumb11 = (ImageView) activity.findViewById(R.id.feedback_info_imageprevieweleven);
            activity.thumb12 = (ImageView) activity.findViewById(R.id.feedback_info_imagepreviewtwelve);
            activity.thumb13 = (ImageView) activity.findViewById(R.id.feedback_info_imagepreviewthirdteen);
            activity.thumb14 = (ImageView) activity.findViewById(R.id.feedback_info_imagepreviewfourteen);
            activity.thumb15 = (ImageView) activity.findViewById(R.id.feedback_info_imagepreviewfiveteen);
            activity.thumb16 = (ImageView) activity.findViewById(R.id.feedback_info_imagepreviewsixteen);
            activity.thumb17 = (ImageView) activity.findViewById(R.id.feedback_info_imagepreviewseventeen);
            activity.thumb18 = (ImageView) activity.findViewById(R.id.feedback_info_imageprevieweightteen);
            activity.deleteButton1 = (Button) activity.findViewById(R.id.feedback_info_browerbnone);
            activity.deleteButton2 = (Button) activity.findViewById(R.id.feedback_info_browerbntwo);
            activity.deleteButton3 = (Button) activity.findViewById(R.id.feedback_info_browerbnthree);
            activity.deleteButton4 = (Button) activity.findViewById(R.id.feedback_info_browerbnfour);
            activity.deleteButton5 = (Button) activity.findViewById(R.id.feedback_info_browerbnfive);
            activity.deleteButton6 = (Button) activity.findViewById(R.id.feedback_info_browerbnsix);
            activity.deleteButton7 = (Button) activity.findViewById(R.id.feedback_info_browerbnseven);
            activity.deleteButton8 = (Button) activity.findViewById(R.id.feedback_info_browerbneight);
            activity.deleteButton9 = (Button) activity.findViewById(R.id.feedback_info_browerbnnine);
            activity.deleteButton10 = (Button) activity.findViewById(R.id.feedback_info_browerbnten);
            activity.deleteButton11 = (Button) activity.findViewById(R.id.feedback_info_browerbneleven);
            activity.deleteButton12 = (Button) activity.findViewById(R.id.feedback_info_browerbntwelve);
            activity.deleteButton13 = (Button) activity.findViewById(R.id.feedback_info_browerbnthirdteen);
            activity.deleteButton14 = (Button) activity.findViewById(R.id.feedback_info_browerbnfourteen);
            activity.deleteButton15 = (Button) activity.findViewById(R.id.feedback_info_browerbnfiveteen);
            activity.deleteButton16 = (Button) activity.findViewById(R.id.feedback_info_browerbnsixteen);
            activity.deleteButton17 = (Button) activity.findViewById(R.id.feedback_info_browerbnseventeen);
            activity.deleteButton18 = (Button) activity.findViewById(R.id.feedback_info_browerbneightteen);
            activity.bodyLayout = (LinearLayout) activity.findViewById(R.id.feedback_info_use_guide);
            activity.emptyImageIcon = (ImageView) activity.findViewById(R.id.feedback_info_insert_image);
            activity.sendButton = (Button) activity.findViewById(R.id.feedback_info_send_button);
            activity.problemEdit = (EditText) activity.findViewById(R.id.feedback_info_suggest_content);
            // The activity itself handles editor actions and text changes for both the problem
            // field and the email field, so its callbacks receive events from either box.
            activity.problemEdit.setOnEditorActionListener(activity);
            activity.problemEdit.addTextChangedListener(activity);
            activity.emailEdit = (EditText) activity.findViewById(R.id.feedback_info_email);
            activity.emailEdit.setOnEditorActionListener(activity);
            activity.emailEdit.addTextChangedListener(activity);
            // In landscape, setup hides frames thirteen to fifteen; in portrait, it instead looks
            // up and hides rows three to five. So imageRow3 to imageRow5 are assigned only when
            // setup runs in portrait.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                activity.photoFrame1.setVisibility(View.GONE);
                activity.photoFrame2.setVisibility(View.GONE);
                activity.photoFrame3.setVisibility(View.GONE);
            } else
            {
                activity.imageRow3 = (LinearLayout) activity.findViewById(R.id.feedback_info_previewlayoutthree);
                activity.imageRow4 = (LinearLayout) activity.findViewById(R.id.feedback_info_previewlayoutfour);
                activity.imageRow5 = (LinearLayout) activity.findViewById(R.id.feedback_info_previewlayoutfive);
                activity.imageRow3.setVisibility(View.GONE);
                activity.imageRow4.setVisibility(View.GONE);
                activity.imageRow5.setVisibility(View.GONE);
            }
            activity.insertTipText = (TextView) activity.findViewById(R.id.feedback_info_path_tip);
            // These slots start hidden in either orientation: rows one and two, frames sixteen and
            // seventeen, and the eighteenth thumbnail with its delete button.
            activity.imageRow1.setVisibility(View.GONE);
            activity.imageRow2.setVisibility(View.GONE);
            activity.photoFrame4.setVisibility(View.GONE);
            activity.photoFrame5.setVisibility(View.GONE);
            activity.thumb18.setVisibility(View.GONE);
            activity.deleteButton18.setVisibility(View.GONE);
            // Stores the eighteenth frame's background from the layout in placeholderDrawable.
            // This needs photoContainer to be bound above.
            activity.placeholderDrawable = activity.photoContainer.getBackground();
            // Clicks on the send button and on the empty-image icon both go to the activity's one
            // onClick method.
            activity.sendButton.setOnClickListener(activity);
            activity.emptyImageIcon.setOnClickListener(activity);
            // Restores saved text stored under the preference keys suggestrecord and suggestemail.
            // The text watchers were attached above, so these setText calls already fire the
            // activity's text-change callbacks.
            activity.problemEdit.setText(UserCenterPrefs.getString2(activity, "suggestrecord"));
            activity.emailEdit.setText(UserCenterPrefs.getString2(activity, "suggestemail"));
            // The key "window" is the value of Context.WINDOW_SERVICE. The manager is fetched
            // through the application context, not the activity.
            activity.windowManager = (WindowManager)activity. getApplicationContext().getSystemService("window");
            // Runs only after every view and listener above is bound, so the current intent is
            // handled against a fully wired screen. The title bar is built last.
            activity.onNewIntent(activity.getIntent());
            activity.initTitleBar();
            break;
        }
        }
    }
}
