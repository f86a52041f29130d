/*
 * Turns key events from a KeyboardView into edits on the EditText held by a KeyboardUtil, reading
 * and changing that object's package-visible fields directly. Only onKey does any work; every
 * other callback is empty, so swipes, text input, press and release events have no effect.
 */
package com.common.utils;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;

final class KeyActionListener implements KeyboardView.OnKeyboardActionListener {
	private KeyboardUtil keyboardUtil;
	
	KeyActionListener(KeyboardUtil util) {
		keyboardUtil = util;		
	}
	
	@Override
	public final void swipeUp() {
	}
	
	@Override
	public final void swipeRight() {
	}
	
	@Override
	public final void swipeLeft() {
	}
	
	@Override
	public final void swipeDown() {
	}
	
	@Override
	public final void onText(CharSequence text) {
	}
	
	@Override
	public final void onRelease(int primaryCode) {
	}
	
	@Override
	public final void onPress(int primaryCode) {
	}
	
	@Override
	public final void onKey(int key, int[] codes) {
            // The caret position is read once, so every branch below works from the selection
            // start; if a range is selected, only its start is used.
            Editable editable = keyboardUtil.editText.getText();
            int start = keyboardUtil.editText.getSelectionStart();
            if (key == Keyboard.KEYCODE_CANCEL) {
                    // Cancel goes through KeyboardUtil so that any layout shift applied when the
                    // keyboard was shown is undone as well.
                    keyboardUtil.hideKeyboard();
            } else if (key == Keyboard.KEYCODE_DELETE) {
                    // Delete removes the one character before the caret. At position 0, or on
                    // empty text, nothing changes.
                    if (editable != null && editable.length() > 0) {
                            if (start > 0) {
                                editable.delete(start - 1, start);
                            }
                    }
            } else if (key == Keyboard.KEYCODE_SHIFT || key == Keyboard.KEYCODE_MODE_CHANGE) {
                    // shift and mode-change keys are ignored
            } else if (key == 57419) {
                    // These two key codes move the caret one step left or right, and it never
                    // moves past 0 or the text length.
                    if (start > 0) {
                            keyboardUtil.editText.setSelection(start - 1);
                    }
            } else if (key == 57421) {
                    if (start < keyboardUtil.editText.length()) {
                            keyboardUtil.editText.setSelection(start + 1);
                    }
            } else {
                    // Any other code is inserted at the caret as a single char; for example, code
                    // 65 inserts "A".
                    editable.insert(start, Character.toString((char) key));
            }
	}
}
