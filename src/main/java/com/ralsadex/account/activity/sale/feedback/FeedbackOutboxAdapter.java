/*
 * List adapter for the feedback outbox. On construction it asks a FeedbackOutboxLoader for three
 * parallel arrays, holding image paths, problem texts and dates, each indexed by outbox entry.
 * getView then binds row position i to element i of each array. Rows reuse inflated views through
 * an OutboxItemViewHolder stored as the view's tag.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.account.china.R;
import com.ralsadex.framework.log.Logger;

import java.lang.ref.WeakReference;

public class FeedbackOutboxAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private Context context;

    /**
     * This loader scans the outbox once in its own constructor, so all three arrays below share
     * the same entry order and length.
     */
    FeedbackOutboxLoader loader;

    String[] problems;

    String[] dates;

    String[] imagePaths;

    public FeedbackOutboxAdapter(Context context) {
        this.context = context;
        loader = new FeedbackOutboxLoader(this.context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The arrays are read only here, so later changes on disk appear only after a new adapter
        // is built.
        imagePaths = loader.loadImagePaths();
        problems = loader.loadProblems();
        dates = loader.loadDates();
    }

    @Override
    public int getCount() {
        // The row count comes from imagePaths; problems and dates have the same length because
        // they are built from the same entry list.
        return imagePaths.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        OutboxItemViewHolder holder = null;
        WeakReference<Bitmap> refBitmap = null;

        // A new row is inflated and its four child views are cached in the holder; a recycled row
        // skips findViewById by reading the holder back from its tag.
        if (convertView == null) {
            v = inflater.inflate(R.layout.activity_feedback_outbox_list, null);

            holder = new OutboxItemViewHolder();
            holder.problemView = (TextView) v.findViewById(R.id.feedback_outbox_list_problem);
            holder.dateView = (TextView) v.findViewById(R.id.feedback_outbox_list_date);
            holder.resultView = (TextView) v.findViewById(R.id.feedback_outbox_list_send_result);
            holder.image = (ImageView) v.findViewById(R.id.feedback_delete_outbox_list_image);

            v.setTag(holder);
        } else {
            v = convertView;
            holder = (OutboxItemViewHolder) v.getTag();
        }

        // A null problem means that entry's XML could not be read, so the row shows empty text.
        if (problems[position] == null) {
            holder.problemView.setText("");
        } else {
            holder.problemView.setText(problems[position]);
        }

        // An 11-character date carries a one-character prefix marking a failed report
        if(dates[position] == null){
            holder.resultView.setText("");
            holder.dateView.setText("");
        } else if (dates[position].length() == 11) {
            holder.resultView.setTextColor(Color.rgb(233, 64, 41));
            holder.resultView.setText(this.context.getResources().getString(
                    R.string.sns_feedback_outbox_report_failed));
            holder.dateView.setText(dates[position].substring(1));
        } else {
            // Any other length is shown whole under a grey "succeeded" label.
            holder.resultView.setTextColor(Color.rgb(141, 141, 141));
            holder.resultView.setText(this.context.getResources().getString(
                    R.string.sns_feedback_outbox_report_successed));
            holder.dateView.setText(dates[position]);
        }

        // An empty path means no jpg was found in the entry folder, so a mail icon is shown
        // instead of a thumbnail.
        if (imagePaths[position].equals("")) {
            holder.image.setImageResource(R.drawable.ic_mail);
        } else {
            Bitmap bitmap = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 decodes at a quarter of the width and height, about one
                // sixteenth of the pixels, which keeps thumbnails small.
                options.inSampleSize = 4;

                bitmap = BitmapFactory.decodeFile(imagePaths[position], options);
                refBitmap = new WeakReference<Bitmap>(bitmap);
                holder.image.setImageBitmap(refBitmap.get());

            }  catch(Exception e) {
                // An exception thrown while decoding is logged, and the row's image view is left
                // as it was.
                Logger.logException(e);
            } 

        }

        return v;
    }

}
