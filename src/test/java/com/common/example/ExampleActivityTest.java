/*
 * Drives the example screen through Robolectric as a user would, by clicking the field and tapping
 * keyboard keys at their centre, then checks the text, the cursor and the keyboard's visibility.
 * Other tests check that showing the keyboard lifts the field clear of it through a negative top
 * margin on the ScrollView, and that hiding the keyboard undoes both the margin and the scroll.
 */
package com.common.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dev.SerialApi.SerialApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {
	private ExampleActivity activity;
	private EditText edit;
	private KeyboardView keyboardView;
	private ScrollView scrollView;

	@Before
	public void start() {
		activity = Robolectric.setupActivity(ExampleActivity.class);
		edit = activity.findViewById(R.id.edit);
		keyboardView = activity.findViewById(R.id.keyboard_view);
		// The ScrollView is found as the first child of the keyboard view's parent, so this breaks
		// if that layout order changes.
		scrollView = (ScrollView) ((RelativeLayout) keyboardView.getParent()).getChildAt(0);
	}

	/** Touches the centre of the key with this code, as a user does. */
	private void press(int code) {
		for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
			if (key.codes[0] == code) {
				float x = key.x + key.width / 2f;
				float y = key.y + key.height / 2f;
				long now = SystemClock.uptimeMillis();
				// A down and an up at one point make a single tap, and only the first key with a
				// matching primary code is pressed.
				keyboardView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
				keyboardView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
				return;
			}
		}
		fail("no key " + code);
	}

	private int topMargin() {
		return ((RelativeLayout.LayoutParams) scrollView.getLayoutParams()).topMargin;
	}

	/** Moves the field down by margin px and lays the screen out again. */
	private void pushFieldDown(int margin) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) edit.getLayoutParams();
		params.topMargin = margin;
		edit.setLayoutParams(params);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How far the field's bottom edge reaches past the keyboard's top, on screen. */
	private int overlap() {
		int[] pos = new int[2];
		edit.getLocationOnScreen(pos);
		int bottom = pos[1] + edit.getHeight();
		keyboardView.getLocationOnScreen(pos);
		return bottom - pos[1];
	}

	@Test
	public void typing() {
		edit.performClick();
		assertEquals(View.VISIBLE, keyboardView.getVisibility());
		press('1');
		press('2');
		press('3');
		assertEquals("123", edit.getText().toString());
		// With the cursor at the end of 123, pressing 57419 and then 4 gives 1243, so the 4 lands
		// at index 2.
		press(57419);
		press('4');
		assertEquals("1243", edit.getText().toString());
		press(Keyboard.KEYCODE_DELETE);
		assertEquals("123", edit.getText().toString());
		assertEquals(2, edit.getSelectionStart());
		press(57419);
		press(57419);
		press(57419);
		assertEquals(0, edit.getSelectionStart());
		// At index 0 delete has nothing before it, so the text stays 123.
		press(Keyboard.KEYCODE_DELETE);
		assertEquals("123", edit.getText().toString());
		// Four presses from index 0 stop at 3, the text length, so the cursor does not move past
		// the end here.
		for (int i = 0; i < 4; i++) {
			press(57421);
		}
		assertEquals(3, edit.getSelectionStart());
		press(Keyboard.KEYCODE_CANCEL);
		assertEquals(View.INVISIBLE, keyboardView.getVisibility());
	}

	@Test
	public void showAndHideLiftTheField() {
		assertFalse(edit.getShowSoftInputOnFocus());
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN,
				activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);

		edit.performClick();
		assertEquals(0, topMargin());
		press(Keyboard.KEYCODE_CANCEL);

		pushFieldDown(200);
		int overlap = overlap();
		assertTrue(overlap > 0);
		edit.performClick();
		// The margin is minus the overlap minus one, which leaves the field one pixel above the
		// keyboard; clicking again while the keyboard shows keeps that value rather than lifting
		// the field twice.
		assertEquals(-(overlap + 1), topMargin());
		edit.performClick();
		assertEquals(-(overlap + 1), topMargin());
		press(Keyboard.KEYCODE_CANCEL);
		assertEquals(0, topMargin());
	}

	@Test
	public void hidingScrollsBack() {
		pushFieldDown(400);
		// Focus off the field, so that the ScrollView does not scroll back to it by itself.
		activity.findViewById(R.id.read_card).requestFocus();
		// Scrolling past the end is clamped, so the actual position is read back.
		scrollView.scrollTo(0, 1000);
		int scrollY = scrollView.getScrollY();
		edit.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, scrollView.getScrollY());
		press(Keyboard.KEYCODE_CANCEL);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, topMargin());
		// Showing the keyboard moved the view to the top, so hiding it has to restore the position
		// saved before.
		assertEquals(scrollY, scrollView.getScrollY());
	}

	@Test
	public void readCardButtonFillsTheField() {
		// The card counts as in only when all three fields are set, so the ID and name are needed
		// even though only the number is checked.
		SerialApi.ssseCardNumber = "A12345678";
		SerialApi.ssseIdNumber = "11010519491231002X";
		SerialApi.ssseName = "Zhang San";
		activity.findViewById(R.id.read_card).performClick();
		assertEquals("A12345678", edit.getText().toString());
	}
}
