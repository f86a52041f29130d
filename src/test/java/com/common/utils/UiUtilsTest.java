/*
 * Checks UiUtils on a plain activity: the fixed text becomes a left compound drawable of the given
 * pixel width with zero padding, dialog text is sized in sp, and dp and px conversions round to
 * the nearest value.
 */
package com.common.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {
	private final Activity activity = Robolectric.setupActivity(Activity.class);

	@Test
	public void fixedTextIsALeftDrawableOfTheGivenWidth() {
		EditText edit = new EditText(activity);
		UiUtils.setEditFixedText(edit, "No.", 60);
		Drawable left = edit.getCompoundDrawables()[0];
		assertEquals(60, left.getBounds().width());
		assertEquals(0, edit.getCompoundDrawablePadding());
	}

	@Test
	public void dialogFontSize() {
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Card").setMessage("Insert the card").create();
		dialog.show();
		UiUtils.setDialogFontSize(dialog, 20);
		// 20 sp in pixels is 20 times scaledDensity.
		float px = 20 * activity.getResources().getDisplayMetrics().scaledDensity;
		assertEquals(px, ((TextView) dialog.findViewById(android.R.id.message)).getTextSize(), 0.01f);
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void dipAndPxRoundToNearest() {
		// At hdpi the density is 1.5, so 3 dp is 4.5 px, rounded to 5, and 5 px is about 3.33 dp,
		// rounded to 3.
		assertEquals(5, UiUtils.dip2px(activity, 3));
		assertEquals(3, UiUtils.px2dip(activity, 5));
	}
}
