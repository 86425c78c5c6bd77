/*
 * Text view using the same font name as the bold edit text, applied in every constructor through
 * Utils.SetCustomFont. Preview mode skips it.
 */
package com.brivalin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brivalin.common.Constants;
import com.brivalin.common.Utils;

public class CustomVeryBoldTextView extends TextView {

	String typeFace = Constants.roboto_black;

	public CustomVeryBoldTextView(Context context) {
		super(context);
		// A null or empty name also skips the font so the inherited typeface stays.
		if (isInEditMode() || TextUtils.isEmpty(typeFace)) {
			return;
		}
		setFont();
	}

	@SuppressLint("Recycle")
	public CustomVeryBoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode() || TextUtils.isEmpty(typeFace)) {
			return;
		}
		setFont();

	}

	public CustomVeryBoldTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		if (isInEditMode() || TextUtils.isEmpty(typeFace)) {
			return;
		}
		setFont();
	}

	private void setFont() {
		// getContext is valid here because super has already run.
		setTypeface(Utils.SetCustomFont(typeFace, getContext()));

	}

}
