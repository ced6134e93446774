/*
 * ImageView that draws its content clipped to a rounded rectangle with a stroked border.
 * Construction scales the border by screen density, sets up the paints and shows a default image.
 * onLayout sizes the drawing rectangle, and draw composites a background shape, the image and the
 * border through three saved layers. loadBitmap shows a BitmapHolder only when its url equals the
 * one set with setImageUrl.
 */
package com.veltevia.toptenz.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.veltevia.toptenz.DrawableIds;

/**
 * 圆角矩形图片，带边框
 */

public class RoundImageView extends ImageView {
	private float cornerRadius = 8.0f;//圆角半径
	private float borderWidth = 3.0f;//边框线宽度
	private final RectF rect = new RectF();  //定义矩形			

	private final Paint imagePaint = new Paint(); //画笔			
	private final Paint backgroundPaint = new Paint(); //画笔		
	private final Paint overlayPaint = new Paint(); //画笔	
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG); //画笔		

	private String imageUrl = "";

	public RoundImageView(Context context) {
		super(context);
		initView();
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// Converts 3 dp to pixels; at density 2.0 the stroke is 6 px.
		borderWidth = getResources().getDisplayMetrics().density * borderWidth;
		setCornerRadius(cornerRadius);

		imagePaint.setAntiAlias(true);//setAntiAlias：设置画笔的锯齿效果
		imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		//setXfermode：设置图形重叠时的处理方式， JAVA+Mode进行画图模式的设定
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(0xFFFFFFFF);///背景圆角
		overlayPaint.setAntiAlias(true);
		overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

		borderPaint.setColor(0xFFFFFFFF);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);//边框线宽度

		setImageResource(DrawableIds.defaultImage);//加载默认头像
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setCornerRadius(float roundPx) {
		cornerRadius = roundPx;
		invalidate();
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public synchronized void loadBitmap(String url, BitmapHolder bitmapHolder,
			int requestId) {
		// A bitmap for a url other than the one last set is ignored; imageUrl starts empty, so a
		// non-empty url shows nothing before setImageUrl.
		if (bitmapHolder != null && url != null && imageUrl.equals(url)) {
			if (bitmapHolder != null && !bitmapHolder.isRecycled()) {
				bitmapHolder.showIn(this, requestId);
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// The white rounded shape is the mask: the image layer is composited onto it with SRC_IN,
		// keeping image pixels only inside the shape, and the border layer with SRC_ATOP, showing
		// the stroke only over those pixels.
		canvas.saveLayer(rect, backgroundPaint, Canvas.ALL_SAVE_FLAG);
		canvas.drawRoundRect(rect, cornerRadius * 0.9f, cornerRadius * 0.9f,
				backgroundPaint);
		// 保存为一个新的层次，新建的层次一直叠加在其他层之上，直到调用Restore()函数
		canvas.saveLayer(rect, imagePaint, Canvas.ALL_SAVE_FLAG);
		super.draw(canvas);
		canvas.saveLayer(rect, overlayPaint, Canvas.ALL_SAVE_FLAG);
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
		// Pops the three layers in turn, compositing each onto the one below.
		canvas.restore();
		canvas.restore();
		canvas.restore();
	}

	@Override
	protected void onLayout(boolean borderWidth, int left, int top, int right,
			int bottom) {
		super.onLayout(borderWidth, left, top, right, bottom);
		final int width = getWidth();
		final int height = getHeight();
		// draw relies on rect matching the view bounds, which is set here on each layout.
		rect.set(0, 0, width, height);
	}
}
