/*
 * Posted by TPWebActivity.onResume to hand a result that arrived while paused to
 * deliverPendingResult on the UI thread.
 */
package com.ralsadex.account.activity.login;

class ResultDeliveryRunnable
    implements Runnable
{
    final TPWebActivity activity;

    ResultDeliveryRunnable(TPWebActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.deliverPendingResult();
    }
}
