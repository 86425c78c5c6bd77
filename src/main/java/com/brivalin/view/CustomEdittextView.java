/*
 * Regular-weight twin of the bold edit text: each constructor applies the typeface named by
 * typeFace. A scroll view passed to setScrollView is reset to its origin and unfocused when back
 * is pressed while the input method is showing. The font step is skipped in the layout editor
 * preview.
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

public class CustomEdittextView extends EditText {

	String typeFace = Constants.robotoregularttf;
	private View scrollView = null;;

	public CustomEdittextView(Context context) {
		super(context);
		
		// isEmpty covers both a null and a zero-length name.
		if (isInEditMode() || TextUtils.isEmpty(typeFace)) {
			return;
		}
		setFont();
	}

	@SuppressLint("Recycle")
	public CustomEdittextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode() || TextUtils.isEmpty(typeFace)) {
			return;
		}
		setFont();

	}

	public CustomEdittextView(Context context, AttributeSet attrs, int defStyle) {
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

		// onKeyPreIme runs before the keyboard consumes back, which is why the reset happens here.
		if (scrollView != null && event != null) {

			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				
				scrollView.scrollTo(0, 0);
				scrollView.clearFocus();
			}
		}

		return super.onKeyPreIme(keyCode, event);
	}
}
