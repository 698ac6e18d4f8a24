/*
 * Turns off the pager's own touch handling: returning false from the intercept hook leaves every
 * touch to the page's child views, such as list rows, and returning false from onTouchEvent means
 * the pager consumes none itself.
 */
package prisabex.biz.khmerfunnyvoice;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager behind the tabs. Nothing follows a swipe (TabSelectedIndex changes only in
 * onTabSelected), so pages change only through the tabs and the pager takes no swipe.
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
