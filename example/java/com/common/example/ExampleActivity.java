/*
 * Wires one text field to an in-app keyboard and a fixed prefix shown before its text, and a
 * button that opens a card reader, reads one card number, closes the reader and puts the number in
 * the field.
 */
package com.common.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.common.utils.KeyboardUtil;
import com.common.utils.UiUtils;
import com.dev.CardReader.CardReader;

/**
 * The library's example: one field typed from the on-screen keyboard, with a fixed prefix, and a
 * button that fills it with the social security card's number.
 */
public class ExampleActivity extends Activity {
	private EditText editText;
	private KeyboardUtil keyboardUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.example);
		editText = findViewById(R.id.edit);
		// 40 dp is turned into pixels, so the prefix keeps its physical width on any screen
		// density.
		UiUtils.setEditFixedText(editText, getString(R.string.card_prefix), UiUtils.dip2px(this, 40));
		keyboardUtil = new KeyboardUtil(this, this, editText, R.xml.keyboard, R.id.keyboard_view);
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardUtil.showKeyboard();
			}
		});
		findViewById(R.id.read_card).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CardReader reader = new CardReader();
				if (reader.open()) {
					String number = reader.getSsseCardNum();
					reader.close();
					// A null number leaves the field's text unchanged, and a failed open skips
					// both the read and the close.
					if (number != null) {
						editText.setText(number);
					}
				}
			}
		});
	}
}
