/*
 * A scroll view that also feeds every touch event to a GestureDetector supplied by the caller, and
 * carries a page number for its owner. dispatchTouchEvent hands each event to the detector before
 * normal dispatch and always reports it as handled.
 */
package fenlavex.guojiadajuyuan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class FriendlyScrollView extends ScrollView {
	/**
	 * Must be set before the first touch. Only the GestureDetector constructor sets it, so with
	 * the XML constructors setGestureDetector has to be called first.
	 */
	GestureDetector gestureDetector;
	private int pageNo;

	public FriendlyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FriendlyScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public FriendlyScrollView(Context context, GestureDetector gestureDetector) {
		super(context);
		setGestureDetector(gestureDetector);
		// 去除垂直滚动条
		this.setVerticalScrollBarEnabled(false);
		// 去除垂直滚动阴影
		this.setVerticalFadingEdgeEnabled(false);
		// 平稳滚动
		this.setSmoothScrollingEnabled(true);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Scrolling still runs, but the result reported is the detector's.
		super.onTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		// Returning true claims each event, so the rest of the gesture keeps coming to this view
		// whatever its children return.
		return true;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageNo() {
		return this.pageNo;
	}

}
