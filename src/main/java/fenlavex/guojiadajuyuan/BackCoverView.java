/*
 * Lays out a back-cover page as two children sized from the shared page size in EMagazineMainForm,
 * scaled by ZOOM_RATE. Child 0 fills the page. Child 1 is centred across the page and set 40% of
 * the way down the spare height, using its own layout-param size.
 */
package fenlavex.guojiadajuyuan;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class BackCoverView extends ViewGroup {

	/**
	 * Page size in pixels. Only the one-argument constructor sets it, so the other constructors
	 * leave it 0.
	 */
	private float _width;
	private float _height;

	public BackCoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public BackCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BackCoverView(Context context) {
		super(context);
		_width = EMagazineMainForm.MAX_WIDTH * EMagazineMainForm.ZOOM_RATE;
		_height = EMagazineMainForm.MAX_HEIGHT * EMagazineMainForm.ZOOM_RATE;
	}

	@Override
	protected void onLayout(boolean isChanged, int l, int t, int r, int b) {

		// | Back Cover |
		View view = this.getChildAt(0);// 背封
		// Expects at least two children, the cover first and the inner item second.
		view.setVisibility(View.VISIBLE);
		view.layout(0, 0, (int) (_width), (int) (_height));

		view = this.getChildAt(1);// 背封广告
		view.setVisibility(View.VISIBLE);
		// Top is 40% of the spare height and bottom is top plus the child height. A 1000-high page
		// and a 200-high child give 320 and 520.
		view.layout((int) (_width - view.getLayoutParams().width) / 2,
				(int) ((_height - view.getLayoutParams().height) * 0.4),
				(int) (_width + view.getLayoutParams().width) / 2,
				(int) (_height * 0.4 + view.getLayoutParams().height * 0.6));

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.i("CONTENTZOOM", "===" + EMagazineMainForm.ZOOM_RATE);
		// | Width | Height |
		int width = (int) (EMagazineMainForm.MAX_WIDTH * EMagazineMainForm.ZOOM_RATE);
		int height = 0;
		// The measure specs are ignored, and the height stays 0 unless the scaled height is
		// positive.
		if (0 < EMagazineMainForm.MAX_HEIGHT * EMagazineMainForm.ZOOM_RATE)
			height = (int) (EMagazineMainForm.MAX_HEIGHT * EMagazineMainForm.ZOOM_RATE);
		Log.i("CONTENTHEIGHT", "===" + height);
		setMeasuredDimension(width, height);
	}

}
