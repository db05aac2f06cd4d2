/*
 * Lays out a contents page as a full-width header followed by rows of two columns, each column
 * holding a picture with a text block under it. Sizes come from EMagazineMainForm's shared width,
 * height and zoom, with a text height chosen from SCREEN_HEIGHT. The one-argument constructor
 * caches the page size and the header and row heights. onMeasure and onLayout write the cached
 * page size back into the shared fields before using them, and onMeasure sizes the view from
 * CONTENT_PIC_NO.
 */
package fenlavex.guojiadajuyuan;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class ContentView extends ViewGroup {

	/*
	 * Layout Info
	 */
	// | Column / Row Rates |
	private final float LEFT_COLUMN_LEFT_X_RATE = 0.0625f;// 左栏左边间距
	private final float LEFT_COLUMN_RIGHT_X_RATE = 0.47916666f;// 左栏右边间距
	private final float RIGHT_COLUMN_LEFT_X_RATE = 0.5208333f;// 右栏左边间距
	private final float RIGHT_COLUMN_RIGHT_X_RATE = 0.9375f;// 右栏右边间距
	private final float ROW_PADDING_RATE = 0.0125f;
	private final float TOP_PICTURE_WIDTH_RATE = 1;
	private final float TOP_PICTURE_HEIGHT_RATE = 0.15f;
	private final float CONTENT_PICTURE_HEIGHT_RATE = 0.15f;
	private final float CONTENT_TEXT_HEIGHT_RATE = 0.05f;
	 /**
	  * Page size taken from the shared fields at construction. It is copied back into those shared
	  * fields at every measure and layout.
	  */
	 private int _maxWidth;
	 private int _maxHeight;

	/*
	 * Layout Display
	 */
	private int _topAllHeight;
	/**
	 * Height of the header plus padding, and of one row (picture, text block and padding), fixed
	 * at construction. onLayout recomputes the same figures from the current shared values.
	 */
	private int _unitHeight;
	
	private float _contentPicHeight;

	public ContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public ContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		 _maxHeight = 0;
		 _maxWidth = 0;
	}

	public ContentView(Context context) {
		super(context);
		
		 // The XML constructor stops here, so _maxWidth and _maxHeight stay 0 there.
		 _maxHeight = 0;
		 _maxWidth = 0;

		float top_height = (EMagazineMainForm.ZOOM_RATE
				* EMagazineMainForm.MAX_HEIGHT * TOP_PICTURE_HEIGHT_RATE);

		float pace_height = (EMagazineMainForm.ZOOM_RATE
				* EMagazineMainForm.MAX_HEIGHT * ROW_PADDING_RATE);

		
		_maxHeight = EMagazineMainForm.MAX_HEIGHT;
		_maxWidth = EMagazineMainForm.MAX_WIDTH;
		// 计算字宽
		int fontSize = 20;
		if (EMagazineMainForm.SCREEN_HEIGHT > 900) {
			fontSize = 24;
		}
		if (EMagazineMainForm.SCREEN_HEIGHT > 1000) {
			fontSize = 28;
		}
		if (EMagazineMainForm.SCREEN_HEIGHT > 1200) {
			fontSize = 32;
		}

		// The integer arithmetic runs before widening, so 20 gives 44, 24 gives 52, 28 gives 61
		// and 32 gives 70 pixels for the text block.
		float contentw = fontSize * 22 / 10;

		_contentPicHeight = (EMagazineMainForm.ZOOM_RATE
				* EMagazineMainForm.MAX_HEIGHT * CONTENT_PICTURE_HEIGHT_RATE);

		_topAllHeight = (int) (top_height + pace_height);

		_unitHeight = (int) (_contentPicHeight + contentw + pace_height);

	}

	@Override
	protected void onLayout(boolean isChanged, int l, int t, int r, int b) {

		// | Content List |
		// | Header |
		View view = this.getChildAt(0);
	 
		view.setVisibility(View.VISIBLE);
		// Overwrites the shared size with this view's cached copy, so the header, columns and rows
		// below use the size seen at construction.
		EMagazineMainForm.MAX_WIDTH = _maxWidth;
		EMagazineMainForm.MAX_HEIGHT = _maxHeight;
		view.layout(0, 0, (int) (TOP_PICTURE_WIDTH_RATE
				* EMagazineMainForm.ZOOM_RATE * EMagazineMainForm.MAX_WIDTH),
				(int) (TOP_PICTURE_HEIGHT_RATE * EMagazineMainForm.ZOOM_RATE
						* EMagazineMainForm.MAX_HEIGHT));

		float left_left, left_right, right_left, right_right;
		left_left = (EMagazineMainForm.ZOOM_RATE
				* EMagazineMainForm.MAX_WIDTH * LEFT_COLUMN_LEFT_X_RATE);
		left_right = (EMagazineMainForm.ZOOM_RATE
				* EMagazineMainForm.MAX_WIDTH * LEFT_COLUMN_RIGHT_X_RATE);
		right_left = (EMagazineMainForm.ZOOM_RATE
				* EMagazineMainForm.MAX_WIDTH * RIGHT_COLUMN_LEFT_X_RATE);
		right_right = (EMagazineMainForm.ZOOM_RATE
				* EMagazineMainForm.MAX_WIDTH * RIGHT_COLUMN_RIGHT_X_RATE);

		float top_height = (EMagazineMainForm.ZOOM_RATE
				* EMagazineMainForm.MAX_HEIGHT * TOP_PICTURE_HEIGHT_RATE);

		float unit_pic_height = (EMagazineMainForm.ZOOM_RATE
				* EMagazineMainForm.MAX_HEIGHT * CONTENT_PICTURE_HEIGHT_RATE);

		float pace_height = (EMagazineMainForm.ZOOM_RATE
				* EMagazineMainForm.MAX_HEIGHT * ROW_PADDING_RATE);

		// 计算字宽
		int fontSize = 20;
		if (EMagazineMainForm.SCREEN_HEIGHT > 900) {
			fontSize = 24;
		}
		if (EMagazineMainForm.SCREEN_HEIGHT > 1000) {
			fontSize = 28;
		}
		if (EMagazineMainForm.SCREEN_HEIGHT > 1200) {
			fontSize = 32;
		}

		float contentw = fontSize * 22 / 10;

		// | Body |
		for (int i = 1; i < this.getChildCount(); i++) {
			view = this.getChildAt(i);
			view.setVisibility(View.VISIBLE);

			int topY_all = (int) (top_height + pace_height);

			int unit_height = (int) (unit_pic_height + contentw + pace_height);// 每一个内容单位高

			// Each case turns i into a row number: (i+3)/4-1, (i+2)/4-1, (i+1)/4-1 and i/4-1 all
			// give row 0 for children 1 to 4 and row 1 for children 5 to 8.
			switch (i % 4) {

			case 0:// 右边
				view.layout((int) (right_left), (int) (topY_all
						+ unit_pic_height + (i / 4 - 1) * unit_height),
						(int) (right_right), topY_all + unit_height
								+ unit_height * (i / 4 - 1));

				break;

			case 1:// 左边
				view
						.layout((int) (left_left), topY_all
								+ ((i + 3) / 4 - 1) * unit_height,
								(int) (left_right), (int) (topY_all
										+ unit_pic_height + unit_height
										* ((i + 3) / 4 - 1)));

				break;

			case 2:// 左边
				view.layout((int) (left_left), (int) (topY_all
						+ unit_pic_height + ((i + 2) / 4 - 1) * unit_height),
						(int) (left_right), topY_all + unit_height
								+ unit_height * ((i + 2) / 4 - 1));

				break;

			case 3:// 右边
				view.layout((int) (right_left), topY_all
						+ ((i + 1) / 4 - 1) * unit_height, (int) (right_right),
						(int) (topY_all + unit_pic_height + unit_height
								* ((i + 1) / 4 - 1)));

				break;
			}
		}
	}

	@SuppressWarnings("unused")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		EMagazineMainForm.MAX_WIDTH = _maxWidth;
		EMagazineMainForm.MAX_HEIGHT = _maxHeight;
		Log.i("CONTENTZOOM", "===" + EMagazineMainForm.ZOOM_RATE);
		// | Width | Height |
		int width = (int) (EMagazineMainForm.MAX_WIDTH * EMagazineMainForm.ZOOM_RATE);
		Log.i("topY_all", "==" + _topAllHeight);
		Log.i("unit_height", "==" + _unitHeight);

		int height;
		// Each row holds two items, so the height is the header plus half of CONTENT_PIC_NO rows,
		// rounded up. The multiplication runs before the division, so 5 gives 162 + 206 * 6 / 2 =
		// 780 with the figures above.
		if (EMagazineMainForm.CONTENT_PIC_NO % 2 == 0)
			height = _topAllHeight
					+ _unitHeight * EMagazineMainForm.CONTENT_PIC_NO / 2;
		else
			height = _topAllHeight + _unitHeight
					* (EMagazineMainForm.CONTENT_PIC_NO + 1) / 2;
		Log.i("CONTENTHEIGHT", "===" + height);
		// The view is never shorter than one scaled page, so the 780 above becomes 1000.
		if (height < EMagazineMainForm.MAX_HEIGHT
				* EMagazineMainForm.ZOOM_RATE)
			height = (int) (EMagazineMainForm.MAX_HEIGHT * EMagazineMainForm.ZOOM_RATE);
		setMeasuredDimension(width, height);
	}
}
