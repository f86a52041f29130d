/*
 * Drives a custom on-screen keyboard for one EditText. The constructor loads a keyboard layout
 * into a KeyboardView found in the activity, attaches a KeyActionListener and keeps the system
 * soft keyboard from appearing. showKeyboard makes the view visible and, if it would cover the
 * edit text, pulls the parent's first child upward with a negative top margin. hideKeyboard adds
 * that margin back and posts a ScrollRunnable to restore the scroll position. keyboardShift and
 * scrollOffset carry the adjustment from one call to the other, so each hide reverses the most
 * recent show.
 */
package com.common.utils;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class KeyboardUtil {
	private KeyboardView keyboardView;
	private Keyboard keyboard;
	/**
	 * Package-visible so that KeyActionListener can read and edit its text and caret.
	 */
	EditText editText;
	public boolean isnun = false;
	private Activity activity;
	public boolean isupper = false;
	/**
	 * The part of the shift taken from the ScrollView's scroll position; ScrollRunnable scrolls
	 * back to this value after hiding.
	 */
	int scrollOffset = 0;
	/**
	 * Pixels the first child was moved up by the last showKeyboard call, or 0 when no shift was
	 * applied.
	 */
	private int keyboardShift = 0;
	/**
	 * The view that ScrollRunnable scrolls; hideKeyboard sets it just before posting.
	 */
	View scrollTarget;

	/**
	 * Created during field initialization, before the constructor body runs, and attached to the
	 * view there.
	 */
	private KeyboardView.OnKeyboardActionListener keyListener = new KeyActionListener(this);

	public KeyboardUtil(Activity act, Context ctx, EditText edit, int layoutId, int viewId) {
		activity = act;
		editText = edit;
		keyboard = new Keyboard(ctx, layoutId);
		keyboardView = activity.findViewById(viewId);
		keyboardView.setKeyboard(keyboard);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(keyListener);
		
		int sdkint = Build.VERSION.SDK_INT;
		// On API 10 and lower, clearing the input type keeps the system keyboard closed. Later
		// versions hide it through the window's soft input mode and the reflective call below.
		if (sdkint <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			editText.setInputType(InputType.TYPE_NULL);
		} else {
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			// suppress the system soft keyboard when the edit text gains focus
			try {
				String methodName = "setSoftInputShownOnFocus";
				// The method name depends on the API level: above 15 the later name is used,
				// otherwise the earlier one. Any reflection failure is logged, and construction
				// still completes.
				if (sdkint > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					methodName = "setShowSoftInputOnFocus";
				}
				Method setSoftInputShownOnFocus = EditText.class.getMethod(methodName, boolean.class);
				setSoftInputShownOnFocus.setAccessible(false);
				setSoftInputShownOnFocus.invoke(editText, false);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void showKeyboard() {
		int visibility = keyboardView.getVisibility();
		// The method only acts while the keyboard is hidden, so repeated calls don't stack
		// margins.
		if (visibility == View.GONE || visibility == View.INVISIBLE) {		
			keyboardView.setVisibility(View.VISIBLE);
			int []pos = new int[2];
			editText.getLocationOnScreen(pos);
			int position = pos[1] + editText.getHeight();
			keyboardView.getLocationOnScreen(pos);
			scrollOffset = 0;
			keyboardShift = 0;
			// Example: the edit text's bottom is at 900 and the keyboard's top at 800, so the
			// shift is 101. If the first child is a ScrollView scrolled to 40, scrollOffset
			// becomes 40 and the shift becomes 141.
			if (position >= pos[1]) {
				keyboardShift = position - pos[1] + 1;
				ViewGroup parent = (ViewGroup)keyboardView.getParent();
				View child = parent.getChildAt(0);
				if (child instanceof ScrollView) {
					int scrollY = child.getScrollY();
					scrollOffset = (keyboardShift >= scrollY)? scrollY: keyboardShift;
					keyboardShift += scrollOffset;
				}
				if (keyboardShift > 0) {
					// The child's params are cast to RelativeLayout.LayoutParams, so the keyboard
					// view's parent must be a RelativeLayout.
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) child.getLayoutParams();
					layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin - keyboardShift, layoutParams.rightMargin, layoutParams.bottomMargin);
					child.setLayoutParams(layoutParams);		
				}
			}
		}
	}

	public void hideKeyboard() {
		int visibility = keyboardView.getVisibility();
		// Only a visible keyboard is hidden, which matches the guard in showKeyboard.
		if (visibility == View.VISIBLE) {		
			keyboardView.setVisibility(View.INVISIBLE);
			ViewGroup parent = (ViewGroup)keyboardView.getParent();
			View child = parent.getChildAt(0);
			if (keyboardShift > 0) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) child.getLayoutParams();
				// Adds back exactly the amount that showKeyboard subtracted.
				layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin + keyboardShift, layoutParams.rightMargin, layoutParams.bottomMargin);
				child.setLayoutParams(layoutParams);		
			}
			if (child instanceof ScrollView) {
				if (scrollOffset > 0) {
					scrollTarget = child; 
					// The scroll is posted so that it runs after the margin change has been laid
					// out.
					child.post(new ScrollRunnable(this));
				}
			}
		}
	}
}
