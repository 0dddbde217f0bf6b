/*
 * Turns horizontal flings into page changes on the wizard activity's view switcher, and always
 * returns the superclass result, which is false, so the fling is not reported as consumed.
 */
package com.ralsadex.account.authentication.setupwizard;

import android.view.GestureDetector;
import android.view.MotionEvent;

class WizardGestureListener
  extends GestureDetector.SimpleOnGestureListener
{
  final WizardEntryActivity activity;
  
  WizardGestureListener(WizardEntryActivity activity)
  {
    this.activity = activity;
  }
  
  // A fling to the left shows page 1, a fling to the right page 0.
  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    if ((e1.getX() > e2.getX()) && (this.activity.viewSwitcher.getDisplayedChild() != 1)) {
      this.activity.showLoginPage();
    }
    // The loop body returns, so it acts as one check: only a rightward fling off page 0 gets past
    // it, e.g. down at x=100 and up at x=300 on page 1 calls showSignUpPage. Equal x values change
    // nothing.
    while ((e1.getX() >= e2.getX()) || (this.activity.viewSwitcher.getDisplayedChild() == 0)) {
      return super.onFling(e1, e2, velocityX, velocityY);
    }
    this.activity.showSignUpPage();
    return super.onFling(e1, e2, velocityX, velocityY);
  }
}
