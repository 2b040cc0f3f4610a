/*
 * Paints a bookshelf backdrop behind the grid's items. Before the children are drawn, it stretches
 * a center bitmap across the full width of each row band and lays left and right edge bitmaps over
 * the sides. The bands start at the first child's top and repeat every child height.
 */
package com.welsazo.android.learnenglishcenter.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.welsazo.android.framework.R;

public class MyGridView extends GridView{

	/**
	 * The three bitmaps are decoded once, when the view is constructed, and reused on every draw.
	 */
	private Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.bookshelf_layer_center);
	private Bitmap backgroundL = BitmapFactory.decodeResource(getResources(), R.drawable.bookshelf_layer_left);
	private Bitmap backgroundR = BitmapFactory.decodeResource(getResources(), R.drawable.bookshelf_layer_right);
	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    protected void dispatchDraw(Canvas canvas) {
        // The first child's top can be negative while the grid is scrolled, so the bands move with
        // the rows.
        int top = 0;
        int childCount = getChildCount();
        if (childCount > 0)
        {
            View child = getChildAt(0);
            top = child.getTop();
        }

        int bgBmpWidth = background.getWidth();
        int bgBmpHeight = background.getHeight();
        int bgBmpWidthL = backgroundL.getWidth();
        int bgBmpHeightL = backgroundL.getHeight();
        int bgBmpWidthR = backgroundR.getWidth();
        int bgBmpHeightR = backgroundR.getHeight();
        int gridWidth = getWidth();
        int gridHeight = getHeight();
        
        View ch = getChildAt(0);
        // With no children there is no row height to tile by, so only the normal drawing runs.
        if (ch == null) {
            super.dispatchDraw(canvas);
            return;
        }
        // Every row is taken to be as tall as the first child; e.g. top -40 and height 200 on a
        // 500-pixel grid give bands at -40, 160 and 360.
        int realHeight = ch.getHeight();
        
        // Tile the shelf background (center, left edge, right edge) once per row height
        for (int i = top; i < gridHeight; i += realHeight) {
            Rect rectSrc = new Rect(0, 0, bgBmpWidth, bgBmpHeight);
            Rect rectDst = new Rect(0, i, gridWidth, i + realHeight);
            canvas.drawBitmap(background, rectSrc, rectDst, null);
            
            rectSrc = new Rect(0, 0, bgBmpWidthL, bgBmpHeightL);
            // The edge pieces keep their native width and only stretch vertically; the right one
            // is anchored at gridWidth minus its width.
            rectDst = new Rect(0, i, bgBmpWidthL, i + realHeight);
            canvas.drawBitmap(backgroundL, rectSrc, rectDst, null);
            
            rectSrc = new Rect(0, 0, bgBmpWidthR, bgBmpHeightR);
            rectDst = new Rect(gridWidth - bgBmpWidthR, i, gridWidth, i + realHeight);
            canvas.drawBitmap(backgroundR, rectSrc, rectDst, null);
        }
        // Runs after the backdrop so the items paint on top of it.
        super.dispatchDraw(canvas);
    }

}
