/*
 * Shows a message dialog, with or without a confirm handler, or a date picker that starts at a
 * given Calendar date. Each call builds a new dialog and shows it at once; nothing is kept between
 * calls.
 */
package com.obrevan.leadergene.common.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obrevan.leadersgene.common.R;

import java.util.Calendar;

public class DialogUtils {
	public static void showAlertDialog(Context context, String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(text);
		// There is only a confirm button and it has no listener, so tapping it just dismisses the
		// dialog.
		builder.setPositiveButton(R.string.sure, null);
		builder.show();
	}
	
	public static void showAlertDialog(Context context, int textId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(textId);
		builder.setPositiveButton(R.string.sure, null);
		builder.show();
	}
	
	public static void showAlertDialog(Context context, String text, DialogInterface.OnClickListener positiveListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(text);
		builder.setPositiveButton(R.string.sure, positiveListener);
		// When a listener is given, a cancel button is added. The listener runs only on confirm,
		// and cancel just dismisses.
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
	
	public static void showAlertDialog(Context context, int textId, DialogInterface.OnClickListener positiveListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(textId);
		builder.setPositiveButton(R.string.sure, positiveListener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
	
	/**
	 * 显示日历对话框
	 * @param context
	 * @param onDateSetListener 返回的月份是从0到11
	 */
	public static void showCalendarDialog(Context context, 
			Calendar calendar, DatePickerDialog.OnDateSetListener onDateSetListener) {
		// The picker opens at the calendar's date. Calendar.MONTH is passed unchanged, so March
		// goes in as 2.
		Dialog dialog = new DatePickerDialog(context,
				onDateSetListener, 
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
}
