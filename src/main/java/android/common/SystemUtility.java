package android.common;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class SystemUtility {

	/**
	 * A mail to send: address and subject may be empty, and the file at filePath goes as the
	 * attachment.
	 */
	public static Intent createSendEmailIntent(String address, String subject, String filePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("application/octet-stream");
		if (!TextUtils.isEmpty(address)) {
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
		return Intent.createChooser(intent, null);
	}

	/**
	 * An SMS composer for phoneNumber (may be empty) holding text.
	 */
	public static Intent createSendMessageIntent(String phoneNumber, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phoneNumber == null ? "" : phoneNumber)));
		intent.putExtra("sms_body", text);
		return intent;
	}
}
