/*
 * Scrolls KeyboardUtil's scrollTarget vertically to its saved scrollOffset and keeps the
 * horizontal position; hideKeyboard posts it.
 */
package com.common.utils;

final class ScrollRunnable implements Runnable {
	private KeyboardUtil keyboardUtil;
	
	ScrollRunnable(KeyboardUtil util) {
		keyboardUtil = util;
	}
	
	@Override
	public final void run() {
		keyboardUtil.scrollTarget.scrollTo(keyboardUtil.scrollTarget.getScrollX(), keyboardUtil.scrollOffset);
	}
}
