/*
 * Shows a feedback page in a WebView, choosing the source from the "Type" extra. "SubmitAfter" and
 * "CheckReport" load a URL built by url(), while "SubmitBefor" posts the FeedbackCreateInfo
 * through the shared feedback engine and renders the HTML it returns. A progress bar stays up
 * until a page finishes or the request fails. In "CheckReport" mode a share button offers WeChat,
 * SMS and mail, and all three send the same text, which initNavigationBar builds once from the
 * user name and the report URL. onCreate needs initNavigationBar to have found the WebView, and
 * registerWeChatApi to have created the WeChat handle, before either is used.
 */
package com.obrevan.leadersgene.coachee.activity.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.common.SystemUtility;
import android.common.UrlUtility;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmedor.directory.utilities.DirectoryConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.obrevan.leadergene.common.entity.Feedback;
import com.obrevan.leadergene.common.entity.FeedbackCreateInfo;
import com.obrevan.leadergene.common.invokeitems.FeedbackPreviewFeedback;
import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;

import java.util.HashMap;
import java.util.Locale;

public class FeedbackPreviewActivity extends Activity {
	private Activity activity;
	private ProgressBar loading;
	private Feedback feedback;
	private WebView webview;
	/**
	 * Screen mode from the "Type" extra. It is compared with equals in several methods, so it must
	 * be non-null once onCreate reads it.
	 */
	private String type;
	/**
	 * Share message, computed once in initNavigationBar and reused by every share choice.
	 */
	private String text = null;
	private FeedbackCreateInfo feedbackCreateInfo = new FeedbackCreateInfo();
	private IWXAPI api;
	/**
	 * Used both to create the WeChat API handle and to register the app with it.
	 */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_preview);
		activity = this;
		feedback = (Feedback) getIntent().getSerializableExtra("feedback");
		feedbackCreateInfo = (FeedbackCreateInfo) getIntent().getSerializableExtra("feedbackCreateInfo");
		type = (String) getIntent().getSerializableExtra("Type");
		initNavigationBar();
		registerWeChatApi();
		loading = (ProgressBar) findViewById(R.id.previewloading);
		// webview is non-null here only because initNavigationBar, called above, looks it up;
		// moving that call below this line would throw.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				loading.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		// A Type value other than these three loads nothing into the WebView.
		if (type.equals("SubmitAfter")) {
			webview.loadUrl(url());
		}else if (type.equals("SubmitBefor")) {
			createFeedback(feedbackCreateInfo, webview);
		}else if (type.equals("CheckReport")) {
			webview.loadUrl(url());
		}
	}

	private void initNavigationBar() {
		if (type.equals("CheckReport")) {
			((TextView) findViewById(R.id.activity_title)).setText(R.string.feedback_report1);
		}else {
			((TextView) findViewById(R.id.activity_title)).setText(R.string.feedback_preview1);
		}
		ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new OnClickFinishListener());
		// url() reads type and feedback, so both must be set before this line. The user name is
		// passed as both the userName and the answer argument.
		text = shareText(UserConfiguration.getUserName(activity),UserConfiguration.getUserName(activity));
		if (type.equals("CheckReport")) {
			ImageView rightBtn = (ImageView) findViewById(R.id.imageRightBtn);
			rightBtn.setImageResource(R.drawable.action_right_share);
			rightBtn.setVisibility(View.VISIBLE);
		    rightBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					doShareAction(text);
				}
			});
		}
		webview = (WebView) findViewById(R.id.wv);
	}

	private String url() {
		// 1033 = English, 2052 = Simplified Chinese
		int languageCode = 1033;
		// Any locale other than Simplified Chinese, Traditional Chinese included, keeps the
		// English code.
		if (Locale.SIMPLIFIED_CHINESE.equals(LanguageUtils
				.getLanguage(getResources()))) {
			languageCode = 2052;
		}
		String pattern = null;
		String url = null;
		if (type.equals("CheckReport")) {
			// The root can be overridden by the FEEDBACK_PAGE_ROOT_URL system property;
			// placeholders {0} to {2} take the feedback id, a corporation id and the language
			// code.
			pattern = System.getProperty("FEEDBACK_PAGE_ROOT_URL", "http://www.feedback-host.example:9001") + "/fbp/sfbr/{0}/{1}/{2}";
			// Only the first 16 characters of the corporation id go into the report URL, so the id
			// string must be at least 16 characters long or substring throws.
			String corporationId = String.valueOf(DirectoryConfiguration.getCorporationId(this));
			url = UrlUtility.format(pattern,feedback.feedbackId,corporationId.substring(0, 16),languageCode);
		} else if (type.equals("SubmitAfter")) {
			// The submit-after URL carries the full corporation id and a fourth parameter fixed to
			// true.
			pattern = System.getProperty("FEEDBACK_PAGE_ROOT_URL", "http://www.feedback-host.example:9001") + "/fbp/sfb/{0}/{1}/{2}/{3}";
			url = UrlUtility.format(pattern, feedback.feedbackId,
					DirectoryConfiguration.getCorporationId(this),
					languageCode, true);
		}
		// Null when type is neither "CheckReport" nor "SubmitAfter".
		return url;
	}

	/**
	 * Sends the draft feedback asynchronously and, on success, renders the server's HTML output
	 * straight into the given WebView instead of loading a URL.
	 */
	public void createFeedback(FeedbackCreateInfo feedbackCreateInfo, final WebView webview) {
		FeedbackPreviewFeedback item = new FeedbackPreviewFeedback(
				feedbackCreateInfo,LanguageUtils.getLanguage(getResources()));
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		// The JSON content type is set on the engine shared through CoacheeApp, not on this
		// request alone.
		CoacheeApp.getFeedbackEngine().setHeaders(headers);
		CoacheeApp.getFeedbackEngine().invokeAsync(item, 3, true,
				new HttpEngineCallback() {
					@Override
					public void handleSuccess(HttpInvokeItem item,boolean isCache) {
						String output = ((FeedbackPreviewFeedback) item).getOutput();
						// Guards only the spinner; the WebView load below still runs while the
						// activity is finishing.
						if (!isFinishing()) {
							loading.setVisibility(View.GONE);
						}
						webview.getSettings().setDefaultTextEncodingName("UTF-8");
						// The charset is carried in the MIME type, matching the default encoding
						// set on the line above.
						webview.loadData(output, "text/html; charset=UTF-8",null);
					}
					@Override
					public void handleFailure(HttpInvokeItem item,boolean isCache) {
						// On failure the WebView is left empty and only a toast reports it.
						if (!isFinishing()) {
							loading.setVisibility(View.GONE);
							CoacheeApp.showToast(R.string.get_data_failed);
						}
					}
				});
	}
	/**
	 * Builds a four-item dialog. The tapped index is the position in choices, so reordering the
	 * array changes which action runs.
	 */
	public void doShareAction(final String text) {
		Context dialogContext = new ContextThemeWrapper(activity,android.R.style.Theme_Light);
		String cancel = getString(R.string.cancel);
		String chatSummary = getString(R.string.wechat);
		String message = getString(R.string.message);
		String mailSummary = getString(R.string.email);
		String[] choices;
		choices = new String[4];
		choices[0] = chatSummary;
		choices[1] = message;
		choices[2] = mailSummary;
		choices[3] = cancel;
		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,android.R.layout.simple_list_item_1, choices);
		final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle(getString(R.string.share));
		// Index -1 leaves no item preselected. The dialog is dismissed before the chosen action
		// starts, and index 3 (cancel) falls through to default and does nothing.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							sendWxUrl(text);
							break;
						case 1:
							startActivity(SystemUtility.createSendMessageIntent("", text));
							break;
						case 2:
							sendMail(text);
							break;
						default:
							break;
						}
					}
		});
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	private void registerWeChatApi(){
		// Creates the handle that sendWxUrl later uses and registers the app id with it. onCreate
		// calls this before any share button can be tapped.
		api = WXAPIFactory.createWXAPI(activity, APP_ID,true);
		api.registerApp(APP_ID);
	}
	/**
	 * Sends the share text, URL included, as a plain-text message to a WeChat chat session, using
	 * the same text as the description.
	 */
	public void sendWxUrl(String text) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		WXMediaMessage msg = new WXMediaMessage(textObj);
		msg.mediaObject = textObj;
		msg.title = getString(R.string.feedback_share);
		msg.description = text;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
	/**
	 * Appends the current millisecond count to type; for "text" at millisecond 12345 it returns
	 * "text12345", and a null type yields only the count.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()): type + String.valueOf(System.currentTimeMillis());
	}
	/**
	 * Hands the subject and body to apps accepting ACTION_SEND with type "plain/text" through a
	 * system chooser, using request code 1001.
	 */
	private void sendMail(String emailBody) {
		Intent email = new Intent(Intent.ACTION_SEND);  
		email.setType("plain/text");  
		String emailSubject = getString(R.string.feedback_share);
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
		email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
		startActivityForResult(Intent.createChooser(email, "请选择邮件发送软件"),1001);
	}
	/**
	 * Joins userName, a fixed phrase, answer and a closing phrase, then a newline, the link label,
	 * another newline and the page URL from url().
	 */
	private String shareText(String userName,String answer){
		String text = userName+getString(R.string.preview_share_text)+answer+getString(R.string.preview_share_text1);
		text = text+"\n"+getString(R.string.link)+"\n"+url();
		return text;
	}
}
