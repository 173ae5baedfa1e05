/*
 * A KeyboardView subclass that stores the Context given by KeyboardController. Because onDraw only
 * calls the parent and drawKey is empty, it draws exactly like KeyboardView.
 */
package com.brilador.app.account.authentication;

import android.content.Context;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

public class MyKeyboardView extends KeyboardView {

	private Context context;

	public MyKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setContext(Context con) {
		context = con;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	private void drawKey(Keyboard.Key key, Canvas canvas){
	}
}
