package com.ralsadex.account.authentication.setupwizard;

import android.view.GestureDetector;
import android.view.MotionEvent;

class WizardGestureListener
  extends GestureDetector.SimpleOnGestureListener
{
  final WizardEntryActivity activity;
  
  WizardGestureListener(WizardEntryActivity paramWizardEntryActivity)
  {
    this.activity = paramWizardEntryActivity;
  }
  
  // A fling to the left shows page 1, a fling to the right page 0.
  @Override
  public boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
  {
    // Equal X values change no page. The while below runs at most once and acts as an if. A right
    // fling calls showSignUpPage unless child 0 is already shown.
    if ((paramMotionEvent1.getX() > paramMotionEvent2.getX()) && (this.activity.viewSwitcher.getDisplayedChild() != 1)) {
      this.activity.showLoginPage();
    }
    while ((paramMotionEvent1.getX() >= paramMotionEvent2.getX()) || (this.activity.viewSwitcher.getDisplayedChild() == 0)) {
      return super.onFling(paramMotionEvent1, paramMotionEvent2, paramFloat1, paramFloat2);
    }
    this.activity.showSignUpPage();
    return super.onFling(paramMotionEvent1, paramMotionEvent2, paramFloat1, paramFloat2);
  }
}
