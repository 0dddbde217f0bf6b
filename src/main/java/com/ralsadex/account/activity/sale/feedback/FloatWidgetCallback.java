package com.ralsadex.account.activity.sale.feedback;

/**
 * 截图动画结束回调
 * 
 */
interface FloatWidgetCallback {
	void onAnimEnd();
}
