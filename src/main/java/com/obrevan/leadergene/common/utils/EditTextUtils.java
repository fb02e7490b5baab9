/*
 * Trims an EditText's text, writes it back into the field and returns it.
 */
package com.obrevan.leadergene.common.utils;

import android.widget.EditText;

public class EditTextUtils {
	public static String getClearedText(EditText editText) {
		String str = editText.getText().toString();
		str = str.trim();
		editText.setText(str);
		return str;
	}
}
