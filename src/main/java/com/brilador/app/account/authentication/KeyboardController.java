/*
 * Connects an on-screen keyboard, loaded from R.xml.keyboard into a MyKeyboardView, to one
 * EditText and applies each key press directly to that field's text at the cursor. show, hide and
 * isShowing only switch or read the view's visibility, between VISIBLE and GONE.
 */
package com.brilador.app.account.authentication;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.brilador.app.R;

public class KeyboardController {

	private MyKeyboardView keyboardView;

	private Keyboard keyboard;

	private EditText targetEditText;

	private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {

			Editable editable = targetEditText.getText();

			// The cursor is the selection start, so when a range is selected, deleting and
			// inserting act at its start only and the rest of the range is left in place.
			int start = targetEditText.getSelectionStart();

			switch (primaryCode) {

				case Keyboard.KEYCODE_DELETE://删除
					// Removes the character just before the cursor. At position 0, or on empty
					// text, nothing changes.
					if (editable != null && editable.length() > 0) {
						if (start > 0) {
							editable.delete(start - 1, start);
						}
					}
					break;
				case 9995:
					// Key code 9995 clears the whole field.
					targetEditText.setText("");
					break;
				case 9994:
					//左移光标
					if (start > 0) {
						targetEditText.setSelection(start - 1);
					}
					break;
				case 9996://右移光标
					// The cursor moves right only while it is before the end of the text, so it
					// never goes past the text's length.
					if (start < targetEditText.length()) {
						targetEditText.setSelection(start + 1);
					}
					break;
				default:
					// Any other key inserts the character with that code. For example, code 49
					// inserts "1".
					editable.insert(start, Character.toString((char) primaryCode));
					break;
			}
		}

		// The remaining keyboard callbacks are deliberately left empty; only onKey acts.
		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}

	};

	public KeyboardController(Context context, MyKeyboardView myKeyboardView, EditText editText) {
		targetEditText = editText;
		keyboard = new Keyboard(context, R.xml.keyboard);
		keyboardView = myKeyboardView;
		keyboardView.setContext(context);
		keyboardView.setKeyboard(keyboard);
		// Key previews are turned off, so pressing a key shows no popup above it.
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(keyListener);
	}

	/**
	 * 显示键盘
	 */
	public void show() {
		if (keyboardView.getVisibility() != View.VISIBLE) {
			keyboardView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏键盘
	 */
	public void hide(){
		if(keyboardView.getVisibility() == View.VISIBLE){
			keyboardView.setVisibility(View.GONE);
		}
	}

	/**
	 * @return 键盘是否显示
	 */
	public boolean isShowing() {
		return keyboardView.getVisibility() == View.VISIBLE;
	}
}
