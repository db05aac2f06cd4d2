/*
 * Draws one magazine page: a background picture stretched to the scaled page size, then text
 * paragraphs laid out line by line below that area, and an optional small picture after the last
 * paragraph. onMeasure estimates the height the paragraphs need with the same font metrics onDraw
 * uses, so the view is tall enough for the text. onDraw sets the font, line height, characters per
 * line and text cursor in fields that onTextDraw and onSmallPicDraw then advance from paragraph to
 * paragraph. Those helpers therefore work only inside onDraw's pass.
 */
package fenlavex.guojiadajuyuan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class PageView extends View {

	private final float TEXTBUTTON_SIZE_RATE = 0.03125F; // 0.03125 合适文字按钮的大小
	private final float TEXTBUTTON_PADDING_RATE = 0.01F; // 0.01 合适文字按钮打上边界的距离
	private int _type;
	private int _pageNo;
	private Bitmap _bigPic;
	private Bitmap _smallPic;
	private int _textSize;
	/**
	 * Holds one string per paragraph. An empty list makes the view exactly one scaled page in
	 * size.
	 */
	private ArrayList<String> _text = new ArrayList<String>();
	private String _title;
	private Bitmap _textbutton;

	/*
	 * Layout Display
	 */
	private final float TITLE_HEIGHT = 80.0F;
	private final float PADDING_H_RATE = 0.020833334F;// 横栏内边距
	private final float PADDING_V_RATE = 0.005F;// 纵栏内边距

	/*
	 * Drawing Tools
	 */
	private final int TITLE_FONT_SIZE = 30;
	private final String CHAR_FOR_WIDTH = "朗";
	private final float SMALLPIC_SIZE_RATE = 0.025F;// 小图片大小
	private Paint _paint;
	private float _width; // 编辑画面宽度
	private float _height; // 编辑画面高度
	private float _paddingH; // 编辑画面横边距
	private float _paddingV; // 编辑画面纵边距
	private float _fontWidth; // 字宽
	private float _fontHeight; // 行高
	/**
	 * Baseline cursor shared by onTextDraw and onSmallPicDraw. onDraw resets it on each pass, and
	 * each drawn line moves _textY down one line height plus _paddingV.
	 */
	private float _textX; // 首字X坐标
	private float _textY; // 首字Y坐标
	/**
	 * Starting guess for how many characters fit between the side paddings.
	 */
	private int _subLength; // 一行可显示字数

	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	};

	public PageView(Context context) {
		super(context);

		// Only this constructor creates the paint and sets the page size and paddings. The XML
		// constructor leaves _paint null and the sizes 0.
		_paint = new Paint();
		_paint.setAntiAlias(true);
		_paint.setColor(Color.WHITE);

		_width = EMagazineMainForm.MAX_WIDTH * EMagazineMainForm.ZOOM_RATE;
		_height = EMagazineMainForm.MAX_HEIGHT * EMagazineMainForm.ZOOM_RATE;
		_paddingH = EMagazineMainForm.MAX_WIDTH * EMagazineMainForm.ZOOM_RATE
				* PADDING_H_RATE;
		_paddingV = EMagazineMainForm.MAX_HEIGHT * EMagazineMainForm.ZOOM_RATE
				* PADDING_V_RATE;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (this._text.isEmpty()) {
			setMeasuredDimension((int) _width, (int) _height);
		} else {
			int textSize = getTextSize();
			_paint.setTextSize(textSize * EMagazineMainForm.ZOOM_RATE);
			float fontWidth = _paint.measureText(CHAR_FOR_WIDTH);
			FontMetrics fm = _paint.getFontMetrics();
			// Line height is the font's top-to-descent span rounded up plus 2 pixels, the same
			// formula onDraw uses.
			float fontHeight = (float) Math.ceil(fm.descent - fm.top) + 2;
			int subLength = (int) ((_width - _paddingH * 2) / fontWidth);

			// Starts from the full page height, because the text is drawn below the page-sized
			// picture area.
			float computeHeight = _height;

			for (int i = 0; i < _text.size(); i++) {
				String text = _text.get(i);

				// onTextDraw indents each paragraph by two characters, which count too.
				int charCount = text.length() + 2;
				// Estimates lines as charCount / subLength + 1, plus one gap line per paragraph.
				// Example: 45 characters and the indent at 20 per line is 3 lines plus 1 gap.
				computeHeight += (_paddingV + fontHeight)
						* (charCount / subLength + 1);
				computeHeight += (_paddingV + fontHeight);
			}

			// One more line height is added to the estimate.
			setMeasuredDimension((int) (_width), (int) (fontHeight
					+ computeHeight));
		}
	}

	/*
	 * 画布显示 | 顺序为：背景图、正文、衬图
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Bitmap bitmap;
		try {

			// The big picture is scaled by ZOOM_RATE and then stretched again to fill the page
			// rectangle.
			if (hasBigPic()) {
				bitmap = zoomBitmap(_bigPic);
				drawPic(canvas, bitmap, 0, 0, _width, _height);

			}

			if (hasText()) {
				// A text page may have no big picture.
				if (hasBigPic())
					Log.d("PicSize", "===" + _bigPic.getHeight());

				_textSize = getTextSize();
				_paint.setTextSize(_textSize * EMagazineMainForm.ZOOM_RATE);
				_paint.setTypeface(Typeface.SERIF);

				_fontWidth = _paint.measureText(CHAR_FOR_WIDTH);
				FontMetrics fm = _paint.getFontMetrics();
				_fontHeight = (float) Math.ceil(fm.descent - fm.top) + 2;

				_subLength = (int) ((_width - _paddingH * 2) / _fontWidth);

				_textX = _paddingH;
				Log.i("textX", "===" + _textX);
				// The first baseline is one line below the page-sized area, so the text starts
				// under the picture.
				_textY = _height + _fontHeight + _paddingV;

				for (int i = 0; i < _text.size(); i++)
					onTextDraw(canvas, i);
			}

		} catch (Exception e) {
			// Any failure is logged, and whatever was drawn before it stays on the canvas.
			Log.e("PageView", "page not drawn whole", e);
		}

	}

	/*
	 * 文本处理 | 若最后一个字的右侧有衬图则疏循环并添加 |
	 */
	private void onTextDraw(Canvas canvas, int paragraphNo) {// 段落序号
		/*
		 * 将段落中所有文字画在画布上 | 1.段落缩进(100%全角缩进) | 2.对折行区局进行分割 | 3.判断每次分割出的字符串的横向宽度是否超出版面横向宽度 | 4.调用onSmallPicDraw方法
		 */

		String SubString;
		String strText = _text.get(paragraphNo);

		// Two full-width spaces give the first-line indent that onMeasure counts as two
		// characters.
		strText = new StringBuffer().append("　　").append(strText).toString();
		// subIndex is an absolute end index into strText. It is first guessed as _subLength - 1
		// and moved forward by _subLength - 1 after each line.
		int subIndex = _subLength - 1;
		int charsLeft = strText.length();
		int length = 0;

		while ((charsLeft > 0) && (length < strText.length())) {

			// 计算填满以剩余字符宽度
			float WidthOfRemained = _paint.measureText(strText
					.substring(length));
			// When the rest of the paragraph doesn't fit on one line, subIndex steps down until
			// the slice fits between the paddings. It then steps up while at least one more
			// character width is left, so each line is filled.
			if ((WidthOfRemained + 2 * _paddingH) >= _width) {// 填满时
				while ((_width - _paint.measureText(strText.substring(length,
						subIndex)) - 2 * _paddingH) < 0)
					subIndex--;
				while ((_width - _paint.measureText(strText.substring(length,
						subIndex)) - 2 * _paddingH) >= _fontWidth)
					subIndex++;
				// The line is drawn only when the break lies inside the string. The cursor then
				// moves one line down, and length jumps to the break.
				if (subIndex <= (strText.length() - 1)) {
					SubString = strText.substring(length, subIndex);
					drawStr(canvas, SubString, _textX, _textY);
					charsLeft -= strText.substring(length, subIndex).length();
					_textY = _textY + _fontHeight + _paddingV;
					length = subIndex;
					subIndex += (_subLength - 1);
				}
			} else { // 未填满时
				// The rest fits on one line, so it is drawn as the paragraph's last line and the
				// loop ends.
				SubString = strText.substring(length);
				drawStr(canvas, SubString, _textX, _textY);
				// Only the last paragraph gets the small picture, placed against this final line.
				if (paragraphNo == (_text.size() - 1)) {
					onSmallPicDraw(canvas, length, strText);
				}
				charsLeft = 0;
			}
		}
		// Moves past the last line and leaves one blank line as the paragraph gap, matching the
		// gap line onMeasure adds.
		_textY += 2 * (_fontHeight + _paddingV);
	}

	private void onSmallPicDraw(Canvas canvas, int length, String strText) {
		/*
		 * 绘制小图片 | 1.小图片在文字后面的内容作为参数传入该函数 | 2.判断右侧宽度是否能画下一个小
		 * 图片 | 3.否：则画在下一行。是：则画在段落的后面
		 */
		if (hasSmallPic()) {

			// The small picture is a square whose side is 2.5% of the page height, for example 25
			// pixels on a 1000-pixel page.
			float smallpicW = _height * SMALLPIC_SIZE_RATE;

			// If the square fits after the last line's text plus the right padding, its bottom
			// sits _paddingV below that baseline. Otherwise it goes at the left padding under the
			// line, with its top _paddingV below the baseline.
			if ((_textX + _paint.measureText(strText.substring(length))
					+ _paddingH + smallpicW) <= _width) {
				float left = _textX
						+ _paint.measureText(strText.substring(length));
				float top = _textY - smallpicW + _paddingV;
				float right = _textX
						+ _paint.measureText(strText.substring(length))
						+ smallpicW;
				float bottom = _textY + _paddingV;
				drawPic(canvas, _smallPic, left, top, right, bottom);
			} else {
				float left = _paddingH;
				float top = _textY + _paddingV;
				float right = _paddingH + smallpicW;
				float bottom = _textY + smallpicW + _paddingV;
				drawPic(canvas, _smallPic, left, top, right, bottom);
			}
		}
	}

	/*
	 * 画图片 | 1.将图片注入canvas
	 */
	private void drawPic(Canvas canvas, Bitmap picture, float L, float T,
			float R, float B) {

		// A null bitmap draws nothing. A non-null one is stretched whole into the rectangle.
		if (picture != null)
			canvas.drawBitmap(picture, null, new RectF(L, T, R, B), _paint);

	}

	/**
	 * Scales the bitmap by ZOOM_RATE on both axes with filtering, through Bitmap.createBitmap with
	 * a scale matrix.
	 */
	public Bitmap zoomBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(EMagazineMainForm.ZOOM_RATE, EMagazineMainForm.ZOOM_RATE);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	/*
	 * 画文本
	 */
	private void drawStr(Canvas canvas, String str, float textX, float textY) {

		canvas.drawText(str, textX, textY, _paint);

	}

	/*
	 * 条件判断
	 */
	private boolean hasBigPic() {

		if (this._bigPic == null)
			return false;
		return true;

	}

	private boolean hasTitle() {

		if (this._title == null)
			return false;
		return true;

	}

	private boolean hasText() {
		if (this._text.isEmpty())
			return false;
		return true;
	}

	private boolean hasSmallPic() {

		if (this._smallPic == null)
			return false;
		return true;

	}

	/*
	 * get/set functions
	 */
	public int getPageNo() {
		return _pageNo;
	}

	public void setPageNo(int no) {
		_pageNo = no;
	}

	public Bitmap getBigPic() {
		return _bigPic;
	}

	public void setBigPic(Bitmap bitmap) {
		_bigPic = bitmap;
	}

	public Bitmap getSmallPic() {
		return _smallPic;
	}

	public void setSmallPic(Bitmap bitmap) {
		_smallPic = bitmap;
	}

	public int getType() {
		return _type;
	}

	public void setType(int type) {
		_type = type;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public ArrayList<String> getText() {
		return _text;
	}

	/**
	 * Stores the given list itself, so later changes to it show up in measuring and drawing.
	 */
	public void setText(ArrayList<String> text) {
		_text = text;
	}

	public void setTextSize(int size) {
		_textSize = size;
	}

	public int getTextSize() {
		return _textSize;
	}

	public void setTextbutton(Bitmap bitmap) {
		_textbutton = bitmap;

	}

	public Bitmap getTextbutton() {
		return _textbutton;
	}

}
