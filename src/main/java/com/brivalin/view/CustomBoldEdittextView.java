/*
 * Edit text that sets its typeface from Utils.SetCustomFont using the name in typeFace, except in
 * the layout editor preview. It scrolls an attached view back to the top when the back key reaches
 * it before the input method does. The view is only used after setScrollView has given it a value.
 */
package com.brivalin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.brivalin.common.Constants;
import com.brivalin.common.Utils;

public class CustomBoldEdittextView extends EditText {

	String typeFace = Constants.roboto_black;
	private View scrollView = null;;

	public CustomBoldEdittextView(Context context) {
		super(context);
		// Preview rendering and a null or empty font name both leave the default typeface.
		if (isInEditMode() || TextUtils.isEmpty(typeFace)) {
			return;
		}
		setFont();
	}

	@SuppressLint("Recycle")
	public CustomBoldEdittextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode() || TextUtils.isEmpty(typeFace)) {
			return;
		}
		setFont();
	}

	public CustomBoldEdittextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		if (isInEditMode() || TextUtils.isEmpty(typeFace)) {
			return;
		}
		setFont();
	}

	private void setFont() {
		setTypeface(Utils.SetCustomFont(typeFace, getContext()));

	}

	public void setScrollView(View aScrollView) {
		scrollView = aScrollView;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {

		if (scrollView != null && event != null) {

			// Only back is handled, and super still receives the event, so the keyboard closes as
			// usual.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

				scrollView.scrollTo(0, 0);
				scrollView.clearFocus();
			}
		}

		return super.onKeyPreIme(keyCode, event);
	}
}
