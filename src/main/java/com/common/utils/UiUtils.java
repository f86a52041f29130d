/*
 * Static view helpers: drawing a fixed text prefix inside an EditText, setting the text size
 * across a dialog's views, and converting between dp and px using the display density.
 */
package com.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

public class UiUtils {
	public static void setEditFixedText(EditText edit, String str, int width) {
		// Measuring with unspecified specs gives the natural height even before layout has run.
		edit.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int editHeight = edit.getMeasuredHeight();
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(edit.getTextSize());
		p.setTextAlign(Paint.Align.CENTER);
		p.setColor(Color.BLACK);
		// The text is drawn centered, so an x of half its width plus 2 puts its left edge 2 px
		// from the bitmap's edge.
		int halfTextWidth = (int) p.measureText(str) / 2;
		int padding = edit.getPaddingTop() + edit.getPaddingBottom();
		Bitmap bmp = Bitmap.createBitmap(width, editHeight - padding + 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawText(str, halfTextWidth + 2, editHeight / 2 + padding / 4, p);
		p.setColor(Color.LTGRAY);
		// Draws a 2 px light-gray bar 10 to 12 px from the bitmap's right edge, dividing the
		// prefix from the typed text.
		canvas.drawRect(width - 12, 2, width - 10, editHeight - edit.getPaddingBottom(), p);
		Drawable drawable = new BitmapDrawable(bmp); 			
		drawable.setBounds(0, 0, width, editHeight - padding + 2);
		// The bitmap becomes the left compound drawable with zero padding, so typing starts right
		// after it.
		edit.setCompoundDrawablePadding(0);
		edit.setCompoundDrawables(drawable, null, null, null);
	}
	
	public static void setDialogFontSize(Dialog dialog, int size) {
		View v = dialog.getWindow().getDecorView();
		setTextSizeRecursive(v, size);
	}
	
	private static void setTextSizeRecursive(View v, int size) {
		// The recursion reaches every TextView under the decor view, including buttons, since they
		// extend TextView.
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0, n = g.getChildCount(); i < n; i++) {
				setTextSizeRecursive(g.getChildAt(i), size);
			}
		} else if (v instanceof TextView) {
			((TextView) v).setTextSize(size);
		}
	}
	
    public static int dip2px(Context context, float dpValue) { 
    	final float scale = context.getResources().getDisplayMetrics().density; 
        // Adding 0.5 before truncating rounds non-negative values to the nearest pixel; for
        // example, 11 dp at density 1.5 gives 16.5 + 0.5, which becomes 17.
        return (int) (dpValue * scale + 0.5f); 
    } 

    public static int px2dip(Context context, float pxValue) { 
    	final float scale = context.getResources().getDisplayMetrics().density; 
    	// The same rounding in reverse; for example, 25 px at density 1.5 gives 16.67 + 0.5, which
    	// becomes 17.
    	return (int) (pxValue / scale + 0.5f); 
    } 
}
