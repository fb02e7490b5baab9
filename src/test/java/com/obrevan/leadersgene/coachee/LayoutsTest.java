package com.obrevan.leadersgene.coachee;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Issue 6: every layout of src/main/res/layout inflates, and holds each id its code looks up, of the
 * class the code casts it to (no class: any view). The table is shared/gaps/resources.md section 1.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	private static final String[] LOOKUPS = {
			"activity_about: activity_title TextView, imageLeftBtn ImageView, versionText TextView",
			"activity_action: activity_title TextView, contentText TextView, imageLeftBtn ImageView, nameText TextView, whenText TextView",
			"activity_action_add: activity_title TextView, contentEdit EditText, imageLeftBtn ImageView, nameEdit EditText, textRightBtn TextView, whenEdit EditText",
			"activity_behavior: activity_title TextView, behaviorFrame LinearLayout, imageLeftBtn ImageView, layout, loading",
			"activity_change_pwd: activity_title TextView, editText1 EditText, editText2 EditText, editText3 EditText, imageLeftBtn ImageView, loading, submitBtn",
			"activity_coach_comment: activity_title TextView, editText EditText, imageLeftBtn ImageView, loading, ratingBar RatingView, textRightBtn TextView",
			"activity_coachee_questionnaire_detail: activity_title TextView, bottomlayout LinearLayout, closeBtn TextView, copyBtn, creationTime TextView, creatorText TextView, expirationTimeText TextView, imageLeftBtn ImageView, imageRightBtn ImageView, into ImageView, loading, nameText TextView, previewBtn, questionCountText TextView, questionStatusText TextView, reportBtn, submitCountText TextView, titlelayout RelativeLayout",
			"activity_competency_detail: actionFrame LinearLayout, activity_title TextView, competencyName TextView, imageLeftBtn ImageView, imageRightBtn ImageView, loading",
			"activity_competency_edit: actionFrame LinearLayout, activity_title TextView, imageLeftBtn ImageView, imageRightBtn ImageView, noAction",
			"activity_create_quetionnaire: activity_title TextView, imageLeftBtn ImageView, layout LinearLayout, loading",
			"activity_feedback: activity_title TextView, contentEdit EditText, emailEdit EditText, imageLeftBtn ImageView, loading, textRightBtn TextView",
			"activity_feedback_change_title: activity_title TextView, editText1 EditText, imageLeftBtn ImageView, loading, textRightBtn TextView",
			"activity_feedback_preview: activity_title TextView, imageLeftBtn ImageView, imageRightBtn ImageView, previewloading ProgressBar, wv WebView",
			"activity_forgot_pwd: activity_title TextView, imageLeftBtn ImageView, loading, mailText TextView, nameText TextView, phoneText TextView",
			"activity_idp_add: activity_title TextView, addCompetencyBtn, competencyLayout LinearLayout, fromCalendar TextView, imageLeftBtn ImageView, loading, nameEdit EditText, textRightBtn TextView, toCalendar TextView",
			"activity_language: activity_title TextView, chineseItem TextView, englishItem TextView, imageLeftBtn ImageView",
			"activity_login: activity_title TextView, changeLanguage TextView, corporationIdEdit EditText, forgotPwd TextView, loading, loginBtn Button, loginReminder TextView, pwdEdit EditText, userNameEdit EditText",
			"activity_main: fragmentContainer MenuBackFrameLayout, fragmentMenu",
			"activity_news: activity_title TextView, contentText TextView, corporationName TextView, imageLeftBtn ImageView, imageRightBtn ImageView, loading, newsImage ImageView, timeText TextView, titleText TextView, videoPlay ImageView, writerText TextView",
			"activity_personal_profile: activity_title TextView, coachInfoFrame, departmentText TextView, emailText TextView, grouplayout, imageLeftBtn ImageView, layout, layout1, ManagerInfoFrame, myNameText TextView, Nam TextView, Nam1 TextView, phoneText TextView, score TextView",
			"activity_reflection_add: activity_title TextView, addCompetencyBtn, checkBox CheckBox, competencyBtn TextView, descEdit EditText, imageLeftBtn ImageView, inProcessLayout, loading, nameEdit EditText, textRightBtn TextView",
			"activity_reflection_detail: activity_title TextView, avatar_layout LinearLayout, class_layout, classText TextView, createDateText TextView, descText TextView, imageLeftBtn ImageView, line1, line2, loading, manger_layout, nameText TextView, statusText TextView, tomanagerText TextView",
			"activity_reflection_dialogue: action_pick_file, action_pick_image, action_show_emoji_panel, action_views, action_voice, actions, activity_title TextView, addMoreBtn ImageView, audio_record_volume ImageView, callBtn, editText EditText, emoji_list ViewPager, emoji_switch Button, emojis, gif_list ViewPager, gif_switch Button, imageLeftBtn ImageView, imageRightBtn ImageView, listView PullToRefreshListView, loading, points_view LinearLayout, recode_view RelativeLayout, send_btn, sendAudio Button",
			"activity_search: closeBtn, editText EditText, listView ListView, loading, searchBtn",
			"activity_show_image: gallery MyGallery, viewpager ViewPager",
			"activity_tree: back_bubbles BubbleView, backBtn, close ImageView, front_bubbles BubbleView, growth_tree_background ImageView, help ImageView, level TextView, need_score TextView, score TextView, show_help RelativeLayout, show_word ImageView, tree ImageView, words_for_everyday TextView",
			"crop_selector: ",
			"custom_contenxt_menu_item: ",
			"edit_questionnaire_navi_list: activity_title TextView, changeTopicBtn, imageLeftBtn ImageView, layout, listView PullToRefreshListView, loading, newBtn, previewBtn, sortBtn, textRightBtn TextView",
			"emoji_grid: emoji_grid GridView",
			"feedback_navi_list: activity_title TextView, closeBtn, imageLeftBtn ImageView, imageRightBtn ImageView, listView PullToRefreshListView, loading, search EditText",
			"file_item: file_icon ImageView, file_name TextView",
			"fragment_idp: activity_title TextView, closeIDPBtn TextView, coachInfoFrame, growthTreeBtn, IDPFrame, imageLeftBtn ImageView, imageRightBtn ImageView, loading, myNameText TextView, noIDPFrame",
			"fragment_news: activity_title TextView, leftTab TextView, listView PullToRefreshListView, loading, rightTab TextView",
			"fragment_reflection: activity_title TextView, completedReflectionBtn, imageRightBtn ImageView, listView PullToRefreshListView, loading",
			"fragment_setting: activity_title TextView, appsBtn, changeLanguageBtn, changePwdBtn, comptencyBtn, feedbackBtn, logoutBtn, personalProfile, switchNotifications TextView, version TextView, versionCheck",
			"full_screen_image: full_image_view LinearLayout",
			"gif_item_view: play_gif_view PlayGifView",
			"linear_item_action_detail: actionText TextView, imageview",
			"linear_item_action_edit: actionText TextView, deleteBtn",
			"linear_item_competency: deleteBtn, iconImage ImageView, nameText TextView, positionText TextView",
			"linear_item_text: text TextView",
			"list_dialog: list_menu ListView",
			"list_item_case: contentText TextView, imageView ImageView, timeText TextView, titleText TextView, videoPlay ImageView",
			"list_item_coachee_feedback: avatar ImageView, creatorName TextView, name TextView, nameText TextView, questionnaireNum TextView, state TextView, submitCount TextView, time TextView",
			"list_item_competency: checkBox TextView, isCheck ImageView",
			"list_item_edit_qestionnaire: more ImageView, title EditText, titleIndex TextView, type TextView, typelayout LinearLayout",
			"list_item_fav_case: delBtn, titleText TextView",
			"list_item_feedback_competency: checkImage CheckBox, classText TextView, frame, nameText TextView",
			"list_item_guide: image_btn ImageView, layout RelativeLayout",
			"list_item_idp_history: endTime TextView, LinearLayout LinearLayout, startTime TextView, textView TextView, time_layout LinearLayout",
			"list_item_reflection: avatar ImageView, avatar_bg ImageView, contentText TextView, timeText TextView, titleText TextView, unreadCountText TextView, userText TextView",
			"list_item_reflection_comment: attachment RelativeLayout, attachment_detail, attachment_gif GifWebView, attachment_record PlayRecordView, attachment_type_icon ImageView, avatarView ImageView, contentText TextView, file_size TextView, list_item_time_line ImageView, nameText TextView, progress ProgressBar, progressBar ProgressBar, send_failed ImageButton, tasklog_item_content_bg, timeText TextView",
			"list_item_reflection_competency: checkImage ImageView, classText TextView, frame, nameText TextView",
			"list_item_reflection_completed: avatar ImageView, avatar_bg ImageView, contentText TextView, timeText TextView, titleText TextView",
			"list_item_respond_selector: avatar ImageView, checkBox CheckBox, nameText TextView",
			"list_item_sort: nameText TextView",
			"navi_list: activity_title TextView, case_favorite TextView, case_filter TextView, imageLeftBtn ImageView, imageRightBtn ImageView, imageSecondRightBtn ImageView, layout RelativeLayout, listView PullToRefreshListView, loading, textRightBtn TextView",
			"recomended_item: app_icon ImageView, app_name TextView",
			"sort_navi_list: activity_title TextView, imageLeftBtn ImageView, listView FeedbackItemDragView, listView1 FeedbackCompetencyDragView, listView2 FeedbackActionDragView, loading"
	};

	/** Where the cast classes live, tried in order. */
	private static final String[] PACKAGES = { "android.widget.", "android.webkit.", "android.support.v4.view.",
			"com.handmark.pulltorefresh.library.", "com.obrevan.leadergene.common.view.",
			"com.obrevan.leadersgene.coachee.view." };

	@Test
	public void everyLayoutInflatesWithTheViewsItsCodeLooksUp() throws Exception {
		Map<String, String> lookups = new HashMap<String, String>();
		for (String row : LOOKUPS) {
			lookups.put(row.substring(0, row.indexOf(':')), row.substring(row.indexOf(':') + 1).trim());
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> faults = new ArrayList<String>();
		for (String file : new File("src/main/res/layout").list()) {
			String name = file.substring(0, file.indexOf('.'));
			View root;
			try {
				root = LayoutInflater.from(activity).inflate(R.layout.class.getField(name).getInt(null),
						new FrameLayout(activity), false);
			} catch (Throwable e) {
				faults.add(name + " does not inflate: " + e);
				continue;
			}
			String views = lookups.remove(name);
			for (String lookup : views == null || views.isEmpty() ? new String[0] : views.split(", ")) {
				String[] idAndClass = lookup.split(" ");
				View view = root.findViewById(R.id.class.getField(idAndClass[0]).getInt(null));
				if (view == null) {
					faults.add(name + " has no " + idAndClass[0]);
				} else if (idAndClass.length > 1 && !type(idAndClass[1]).isInstance(view)) {
					faults.add(name + ": " + idAndClass[0] + " is a " + view.getClass().getName() + ", not " + idAndClass[1]);
				}
			}
		}
		for (String missing : lookups.keySet()) {
			faults.add(missing + " is missing");
		}
		assertTrue(faults.toString(), faults.isEmpty());
	}

	private static Class<?> type(String simpleName) throws ClassNotFoundException {
		for (String p : PACKAGES) {
			try {
				return Class.forName(p + simpleName);
			} catch (ClassNotFoundException e) {
				// next package
			}
		}
		throw new ClassNotFoundException(simpleName);
	}
}
