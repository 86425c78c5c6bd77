/*
 * Text view that applies the typeface Utils.SetCustomFont returns for typeFace, from whichever
 * constructor the framework or code calls. The font step is skipped during layout editor preview.
 */
package com.brivalin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brivalin.common.Constants;
import com.brivalin.common.Utils;

public class CustomTextview extends TextView {

	String typeFace = Constants.robotoregularttf;

	public CustomTextview(Context context) {
		super(context);
		// Returning early keeps the inflated or default typeface when the name is null or empty.
		if (isInEditMode() || TextUtils.isEmpty(typeFace)) {
			return;
		}
		setFont();
	}

	@SuppressLint("Recycle")
	public CustomTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode() || TextUtils.isEmpty(typeFace)) {
			return;
		}
		setFont();
	}

	public CustomTextview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (isInEditMode() || TextUtils.isEmpty(typeFace)) {
			return;
		}
		setFont();
	}

	private void setFont() {
		setTypeface(Utils.SetCustomFont(typeFace, getContext()));
	}
}
