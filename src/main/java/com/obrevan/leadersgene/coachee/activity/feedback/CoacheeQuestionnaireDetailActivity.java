/*
 * Shows the details of one feedback questionnaire and offers actions on it: sharing a link,
 * editing the title, closing it, copying it, and opening its preview or report. onCreate reads the
 * intent extras into feedbackId, feedbackName and expireTimeDisplay according to "type". It then
 * calls initNavigationBar, which fills the views and builds the share text, and only after that
 * wires the remaining click listeners. Title edits go to EditTitleActivity under request code
 * EditTitleJump, and onActivityResult shows the returned title. Closing runs asynchronously
 * through the feedback engine and, on success, updates the screen and feedback.status. Sharing
 * goes through a list dialog to WeChat, SMS or email.
 */
package com.obrevan.leadersgene.coachee.activity.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.common.Guid;
import android.common.SystemUtility;
import android.common.UrlUtility;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garmedor.directory.utilities.DirectoryConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.obrevan.leadergene.common.entity.Feedback;
import com.obrevan.leadergene.common.entity.Role;
import com.obrevan.leadergene.common.invokeitems.FeedbackCloseFeedback;
import com.obrevan.leadergene.common.invokeitems.FeedbackUpdateFeedbackName;
import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.Urls;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;
import com.obrevan.leadersgene.coachee.callback.OnClickStartActivityListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * type = "mainClick" 时数据取自传入的feedback
 * type = "releaseClick" 时数据取自传入的feedbackId、feedbackName、expireTimeDisplay
 */
public class CoacheeQuestionnaireDetailActivity extends Activity {
	/**
	 * Holds this activity so that anonymous listeners and helper calls can pass it on.
	 */
	private Activity activity;
	private ImageView into;
	private TextView title;
	private RelativeLayout titlelayout;
	private View loading;
	/**
	 * Picks the data source; the code branches only on "releaseClick" and "mainClick".
	 */
	private String type;
	/**
	 * Set only on "mainClick" and left null on "releaseClick", which the title click listener
	 * checks for.
	 */
	private Feedback feedback;

	private LinearLayout bottomlayout;
	private TextView closeBtn;

	private String feedbackName;

	private Guid feedbackId;
	private String expireTimeDisplay;
	/**
	 * Share message built once in initNavigationBar from the user name, the expiry and url(); a
	 * later title edit does not change it.
	 */
	private String text=null;
	/**
	 * Sent to EditQuestionnaireActivity as its "Type" extra, not used as a request code.
	 */
	private final int SelectionOfRespondents=1000;
	/**
	 * Request code for EditTitleActivity; onActivityResult reacts only to this code.
	 */
	private final int EditTitleJump=4001;
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";           
	/**
	 * Created and registered in registerWeChatApi and used by sendWxUrl, so registration has to
	 * happen first.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coachee_questionnaire_detail);
		// The "type" extra is required, because equals is called on it directly.
		type=(String)getIntent().getSerializableExtra("type");
		if(type.equals("releaseClick")){
			feedbackId=(Guid) getIntent().getSerializableExtra("feedbackId");
			feedbackName=(String) getIntent().getSerializableExtra("feedbackName");
			expireTimeDisplay=(String) getIntent().getSerializableExtra("expireTimeDisplay");
		}else if(type.equals("mainClick")){
			feedback=(Feedback) getIntent().getSerializableExtra("feedback");
			// On "mainClick" the three display values are copied out of the Feedback, so later
			// code reads the same fields for either type.
			feedbackId=feedback.feedbackId;
			feedbackName=feedback.name;
			expireTimeDisplay=feedback.expireTimeDisplay;
		}
		// activity must be assigned before initNavigationBar and registerWeChatApi, because both pass
		// it on to UserConfiguration and WXAPIFactory.
		activity=this;		
		initNavigationBar();
		registerWeChatApi();

		loading = findViewById(R.id.loading);		

		// The copy button opens EditQuestionnaireActivity with the current feedback, its
		// templateId and "Type" SelectionOfRespondents.
		findViewById(R.id.copyBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {	
				Intent intent=new Intent(activity, EditQuestionnaireActivity.class);
				intent.putExtra("feedback", feedback);
				intent.putExtra("templateId", feedback.templateId);
				intent.putExtra("Type", SelectionOfRespondents);
				startActivity(intent);				
			}
		});
		// Preview and report open the same FeedbackPreviewActivity with the same feedback; only
		// the "Type" extra, "SubmitAfter" or "CheckReport", tells them apart. Both intents are
		// built once, here.
		Intent intent1=new Intent(this,FeedbackPreviewActivity.class);
		intent1.putExtra("feedback", feedback);
		intent1.putExtra("Type", "SubmitAfter");
		findViewById(R.id.previewBtn).setOnClickListener(new OnClickStartActivityListener(intent1));
		Intent intent2=new Intent(this,FeedbackPreviewActivity.class);
		intent2.putExtra("feedback", feedback);
		intent2.putExtra("Type", "CheckReport");
		findViewById(R.id.reportBtn).setOnClickListener(new OnClickStartActivityListener(intent2));
		
		// closeBtn is assigned inside initNavigationBar, so this listener can only be set after
		// that call. The dialog appears only when the creator is a coachee and the feedback is
		// still open, which is the same rule that makes the button visible.
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(feedback.creatorRole==Role.coachee&&feedback.status){
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(R.string.feedback_isclosed);
					builder.setPositiveButton(R.string.closed, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							closeFeedback(feedback.feedbackId);
						}
					});
					builder.setNeutralButton(R.string.close_cancel, null);
					builder.create().show();
				}
			}
		});		
	}

	/**
	 * 生成url
	 */
	private String url() {
		// 2052 is used when the resources' language equals Locale.SIMPLIFIED_CHINESE; otherwise
		// the code is 1033.
		int languageCode = 1033;
		if (Locale.SIMPLIFIED_CHINESE.equals(LanguageUtils.getLanguage(getResources()))) {
			languageCode = 2052;
		}
		// UrlUtility.format fills {0}, {1} and {2} with feedbackId, the corporation prefix and
		// languageCode, in that order.
		String urlPattern=Urls.FEEDBACK_ROOT_URL+"/fbp/wfb/{0}/{1}/{2}";
		String corporationId=String.valueOf(DirectoryConfiguration.getCorporationId(this));
		// Keeps the first 16 characters of the corporation id. The id string must be at least 16
		// characters long, or substring throws StringIndexOutOfBoundsException.
		String corporationPrefix = corporationId.substring(0,16);
		return UrlUtility.format(urlPattern, feedbackId,corporationPrefix,languageCode);
	}
	
	/**
	 * 生成文本
	 */
	private String shareText(String userName,String userName1,String expireTimeDisplay){
		// For user name N and expiry E the result is N + share_text + N + share_text1 + E +
		// share_text2. initNavigationBar passes the same user name for both name slots.
		String prefix=(userName+getString(R.string.share_text)+userName1+getString(R.string.share_text1));
		return prefix+expireTimeDisplay+getString(R.string.share_text2);
	}

	/**
	 * 顶部导航的初始化
	 */
	private void initNavigationBar() {
		TextView activityTitle = (TextView) findViewById(R.id.activity_title);
		activityTitle.setText(R.string.feedback_detail);

		ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new OnClickFinishListener());
		// The message is built here, so activity, expireTimeDisplay and feedbackId must already be
		// set. url() is appended straight after share_text2, with no separator added.
		text=shareText(UserConfiguration.getUserName(activity),UserConfiguration.getUserName(activity),expireTimeDisplay)+url();		

		ImageView rightBtn = (ImageView) findViewById(R.id.imageRightBtn);
		rightBtn.setImageResource(R.drawable.feedback_send_selector);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doShareAction(text);
			}
		});	

		title=(TextView) findViewById(R.id.nameText);
		title.setText(feedbackName);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the name opens the same link as the share text, through ACTION_VIEW.
				Uri uri = Uri.parse(url());   
				Intent it = new Intent(Intent.ACTION_VIEW, uri);     
				activity.startActivity(it); 
			}
		});

		// A just-released feedback has no Feedback object, so the screen shows current values
		// instead: the current user, the question count from EditQuestionnaireActivity, the
		// current time, status open and 0 submissions.
		if(type.equals("releaseClick")){
			((TextView)findViewById(R.id.creatorText)).setText(UserConfiguration.getUserName(activity));
			((TextView)findViewById(R.id.questionCountText)).setText(EditQuestionnaireActivity.getQuestionCount(activity)+"");
			((TextView)findViewById(R.id.creationTime)).setText(getNowDateTime()+"");
			((TextView)findViewById(R.id.expirationTimeText)).setText(expireTimeDisplay);
			((TextView)findViewById(R.id.questionStatusText)).setText(R.string.reflection_open);
			((TextView)findViewById(R.id.submitCountText)).setText("0 "+getString(R.string.person));
		}else if(type.equals("mainClick")){
			// When creatorName is null or empty, the current user's name is shown instead.
			if(feedback.creatorName!=null&&!feedback.creatorName.equals("")){
				((TextView)findViewById(R.id.creatorText)).setText(feedback.creatorName);
			}else{
				((TextView)findViewById(R.id.creatorText)).setText(UserConfiguration.getUserName(activity));
			}
			((TextView)findViewById(R.id.questionCountText)).setText(feedback.questionCount+"");
			((TextView)findViewById(R.id.creationTime)).setText(feedback.createdTimeDisplay.split(" ")[0]);
			((TextView)findViewById(R.id.expirationTimeText)).setText(feedback.expireTimeDisplay.split(" ")[0]);
			if(feedback.status){
				((TextView)findViewById(R.id.questionStatusText)).setText(R.string.reflection_open);	
			}else{
				((TextView)findViewById(R.id.questionStatusText)).setText(R.string.feedback_finished);
			}
			((TextView)findViewById(R.id.submitCountText)).setText(feedback.submitCount+" "+getString(R.string.person));
		}
		

		/**
		 * 标题以及标题前面的箭头
		 */
		titlelayout=(RelativeLayout) findViewById(R.id.titlelayout);
		titlelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The title can be edited on "releaseClick", where feedback is null, or when
				// creatorRole is Role.coachee. The "into" arrow below follows the same rule.
				if(feedback==null||feedback.creatorRole==Role.coachee){
					Intent intent=new Intent(activity, EditTitleActivity.class);
					intent.putExtra("feedbackId", feedbackId);
					intent.putExtra("title", title.getText().toString().trim());
					startActivityForResult(intent, EditTitleJump);
				}
			}
		});
		into=(ImageView) findViewById(R.id.into);
		if(type.equals("releaseClick")){
			into.setVisibility(View.VISIBLE);
		}else if(type.equals("mainClick")){
			if(feedback.creatorRole==Role.coachee){
				into.setVisibility(View.VISIBLE);
			}else{
				into.setVisibility(View.GONE);
			}
		}

		bottomlayout=(LinearLayout) findViewById(R.id.bottomlayout);
		closeBtn=(TextView) findViewById(R.id.closeBtn);
		// The bottom bar shows only on "mainClick". The close button is visible only when the
		// feedback is open and creatorRole is Role.coachee.
		if(type.equals("releaseClick")){
			bottomlayout.setVisibility(View.GONE);
		}else if(type.equals("mainClick")){
			bottomlayout.setVisibility(View.VISIBLE);
			if(feedback.status){
				if(feedback.creatorRole==Role.coachee){
					closeBtn.setVisibility(View.VISIBLE);
				}else{
					closeBtn.setVisibility(View.GONE);
				}
			}else{
				closeBtn.setVisibility(View.GONE);
			}
		}

	}
	
	/**
	 * 修改feedback标题
	 * @param feedbackId
	 * @param name
	 */
	public void updateFeedbackName(Guid feedbackId,String name) {
		// Shows the loading view while the request runs. A returned output of 1 counts as success,
		// and any other value or a failed request shows the failure toast.
		loading.setVisibility(View.VISIBLE);
		FeedbackUpdateFeedbackName item = new FeedbackUpdateFeedbackName(feedbackId, name);
		CoacheeApp.getFeedbackEngine().invokeAsync(item, 3, true, new HttpEngineCallback() {
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				int code = ((FeedbackUpdateFeedbackName) item).getOutput();				
				if (!CoacheeQuestionnaireDetailActivity.this.isFinishing()) {
					loading.setVisibility(View.GONE);
				}
				if(code==1){
					CoacheeApp.showToast(R.string.feedback_name_update_success);
				}else{
					CoacheeApp.showToast(R.string.feedback_name_update_failed);
				}
			}			
			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				if (!CoacheeQuestionnaireDetailActivity.this.isFinishing()) {
					loading.setVisibility(View.GONE);
					CoacheeApp.showToast(R.string.feedback_name_update_failed);
				}
			}		
		});
	}

	/**
	 * 关闭feedback
	 * @param feedbackId
	 */
	public void closeFeedback(Guid feedbackId) {
		loading.setVisibility(View.VISIBLE);
		FeedbackCloseFeedback item = new FeedbackCloseFeedback(feedbackId);
		CoacheeApp.getFeedbackEngine().invokeAsync(item, 3, true, new HttpEngineCallback() {
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				// The view updates only while the activity is not finishing. On code 1 it changes
				// the button text and the status label and sets feedback.status to false, so a
				// later tap on closeBtn no longer opens the dialog, although the button stays
				// visible.
				int code = ((FeedbackCloseFeedback) item).getOutput();				
				if (!CoacheeQuestionnaireDetailActivity.this.isFinishing()) {
					loading.setVisibility(View.GONE);
					if(code==1){
						CoacheeApp.showToast(R.string.feedback_close_success);
						closeBtn.setText(R.string.closed1);
						((TextView)findViewById(R.id.questionStatusText)).setText(R.string.feedback_finished);
						feedback.status=false;
					}else{
						CoacheeApp.showToast(R.string.feedback_close_failed);
					}
				}
			}			
			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				if (!CoacheeQuestionnaireDetailActivity.this.isFinishing()) {
					loading.setVisibility(View.GONE);
					// A failed request leaves feedback.status unchanged, so the user can try
					// closing again.
					CoacheeApp.showToast(R.string.feedback_close_failed);
				}
			}		
		});
	}

	/**
	 * 分享按钮事件，分享三种发送邮件、信息、微信
	 */
	@SuppressWarnings("deprecation")
	public void doShareAction(final String text) {
		//创建主题包装类
		Context context = new ContextThemeWrapper(activity,android.R.style.Theme_Light);
		//对话框的列表项
		final String[] arrs = new String[]{getString(R.string.wechat),getString(R.string.message),getString(R.string.email),getString(R.string.cancel)};
		// The item order sets the indexes used below: 0 WeChat, 1 SMS, 2 email, 3 cancel. Cancel
		// has no case and only dismisses the dialog.
		ListAdapter adapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1,arrs);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.share));
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed before any share target starts, so it does not stay on
				// screen behind it.
				dialog.dismiss();
				switch(which){
				case 0:
					sendWxUrl(text);
					break;
				case 1:
					// The message intent gets an empty recipient, leaving the user to choose one.
					startActivity(SystemUtility.createSendMessageIntent("", text));				
					break;
				case 2:
					sendMail(text);
					break;
				}
			}
		});
		AlertDialog dialog= builder.create();
		//点击外部关闭对话框
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void shareToFriend(String text){
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		intent.setComponent(comp);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(intent);
	}

	private void registerWeChatApi(){
		// Creates the API with this activity and APP_ID, then registers the app. onCreate runs
		// this once, before any share.
		api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
		api.registerApp(APP_ID);
	}
	/**
	 * 发送文本消息到微信
	 * @param text
	 */
	public void sendWxUrl(String text){
		//初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		//用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(textObj);
		msg.mediaObject = textObj;
		//用户在会话界面，长按会话消息的时候，显示的标题界面     
		msg.title = getString(R.string.feedback_share);
		//用户在会话界面，消息的简单描述  
		msg.description = text;  
		//构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction is "text" followed by the current milliseconds, so a time of 12345 gives
		// "text12345".
		req.transaction = buildTransaction("text"); //transaction字段用与唯一标示一个请求   

		req.message = msg;  
		//SendMessageToWX.Req.WXSceneSession是分享到好友会话
		//SendMessageToWX.Req.WXSceneTimeline是分享到朋友圈
		//SendMessageToWX.Req.WXSceneFavorite是分享到我的收藏 
		req.scene = SendMessageToWX.Req.WXSceneSession;
		//调用api接口，发送数据到微信
		api.sendReq(req);
	}
	private String buildTransaction(final String type) {
		// When type is null, the milliseconds are returned alone.
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}


	private void sendMail(String emailBody){				
		Intent email = new Intent(android.content.Intent.ACTION_SEND);  
		//设置邮件格式（纯文本用"plain/text"）  
		email.setType("plain/text");  
		//设置邮件标题  
		String emailSubject = getString(R.string.feedback_share);  
		// The subject is the same feedback_share string that sendWxUrl uses as its title.
		email.putExtra(android.content.Intent.EXTRA_SUBJECT,emailSubject);  
		//设置发送的内容  
		email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);  
		//调用系统的邮件系统  
		startActivityForResult(Intent.createChooser(email, "请选择邮件发送软件"),1001);						  
	}


	/**
	 * url复制的对话框
	 * @param text
	 */
	private void dialogCopy(final String text){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.copy);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//得到剪贴板管理器
				ClipboardManager cbm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				cbm.setText(text);
				Toast.makeText(activity, R.string.copied, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		builder.setNeutralButton(R.string.close_cancel, null);
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK, which EditTitleActivity returns only after a successful save,
		// together with a "title" extra. Any other result leaves the name as it was, and data must
		// be non-null when this branch runs.
		if(resultCode==-1&&requestCode==EditTitleJump){
			title.setText((String) data.getSerializableExtra("title"));

		}
	}

	/** 
	 * 获取当前时间，格式为yyyy-MM-dd HH:mm:ss
	 * @return 
	 */  
	public static String getNowDateTime(){  
		// It is formatted in the default locale.
		Date currentTime = new Date(System.currentTimeMillis());
		// A new formatter is created on each call and uses the default locale's symbols.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		//返回格式化的时间。
		return formatter.format(currentTime);
	}  

}
