/*
 * Lets the user edit the title of one feedback and saves it to the server. onCreate reads the
 * "feedbackId" and "title" extras and fills the edit box. The keyboard's done action and the
 * submit button both apply the same non-empty check before calling updateFeedbackName. When the
 * server returns 1, the activity returns RESULT_OK (-1) with the new "title" extra and finishes,
 * and CoacheeQuestionnaireDetailActivity shows that title. Otherwise it stays open and shows a
 * failure toast.
 */
package com.obrevan.leadersgene.coachee.activity.feedback;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevan.leadergene.common.invokeitems.FeedbackUpdateFeedbackName;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;

import java.util.HashMap;

public class EditTitleActivity extends Activity {

	private EditText editText1;
	private Activity activity;
	private Guid feedbackId;
	private String title;
	private View loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_change_title);
		activity=this;
		feedbackId=(Guid) getIntent().getSerializableExtra("feedbackId");
		title=(String) getIntent().getSerializableExtra("title");
		// loading is looked up after the navigation bar is built; it is only used after the user
		// submits.
		initNavigationBar();
		loading=findViewById(R.id.loading);
	}

	/**
	 * 顶部导航的初始化
	 */
	private void initNavigationBar() {
		TextView activityTitle = (TextView) findViewById(R.id.activity_title);
		activityTitle.setText(R.string.feedback_title);
		
		/**
		 * 编辑框
		 */
		editText1= (EditText) findViewById(R.id.editText1);
		editText1.setText(title);
		editText1.setImeOptions(EditorInfo.IME_ACTION_DONE);//设置键盘enter为完成键
		// Runs for any editor action, not only IME_ACTION_DONE. Returning false lets the default
		// handling continue.
		editText1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				//点击软键盘完成按钮后，关闭软键盘
				InputMethodManager imm = (InputMethodManager) editText1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText1.getWindowToken(),0);
				// Only an empty title is rejected; a title of only spaces is sent as typed.
				if(editText1.getText().toString()!=null&&!editText1.getText().toString().equals("")){
					updateFeedbackName(feedbackId,editText1.getText().toString());
				}else{
					Toast.makeText(activity, R.string.feedback_title_tip, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});

		ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new OnClickFinishListener());
		TextView rightBtn =(TextView) findViewById(R.id.textRightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(R.string.submit);
		rightBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				//点击提交按钮后，关闭软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText1.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				if(editText1.getText().toString()!=null&&!editText1.getText().toString().equals("")){
					updateFeedbackName(feedbackId,editText1.getText().toString());
				}else{
					Toast.makeText(activity, R.string.feedback_title_tip, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * 修改feedback标题
	 * @param feedbackId
	 * @param name
	 */
	public void updateFeedbackName(Guid feedbackId,String name) {
		loading.setVisibility(View.VISIBLE);
		FeedbackUpdateFeedbackName item = new FeedbackUpdateFeedbackName(feedbackId, name);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Content-Type", "application/json");
		// The Content-Type header is set on the engine returned by CoacheeApp.getFeedbackEngine(),
		// not on the request item.
		CoacheeApp.getFeedbackEngine().setHeaders(map);
		CoacheeApp.getFeedbackEngine().invokeAsync(item, 3, true, new HttpEngineCallback() {
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				int code = ((FeedbackUpdateFeedbackName) item).getOutput();				
				if (!EditTitleActivity.this.isFinishing()) {
					loading.setVisibility(View.GONE);
					if(code==1){
						CoacheeApp.showToast(R.string.feedback_name_update_success);
						Intent intent=new Intent();
						// The returned title is read from the edit box when the response arrives,
						// not from the name that was sent.
						intent.putExtra("title", editText1.getText().toString());
						setResult(-1,intent);
						finish();
					}else{
						CoacheeApp.showToast(R.string.feedback_name_update_failed);
					}
				}
			}			
			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				if (!EditTitleActivity.this.isFinishing()) {
					loading.setVisibility(View.GONE);
					CoacheeApp.showToast(R.string.feedback_name_update_failed);
				}
			}		
		});
	}
}
