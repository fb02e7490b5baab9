/*
 * Builds a vertical avatar tile with a fixed-size round image above a single-line name, and adds
 * both as child views during construction. Given an avatar id and a name, it shows them directly.
 * Given a user id, it starts a directory lookup through the application's engine. On success it
 * writes the user's name and starts a second image load for the portrait. The name view's tag
 * holds the requested user id, so a late reply for a different user is dropped.
 */
package com.obrevan.leadersgene.coachee.view;

import android.annotation.SuppressLint;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmedor.directory.entity.UserEntity;
import com.garmedor.directory.invokeitems.GetUserDetail;
import com.obrevan.leadergene.common.utils.DensityUtils;
import com.obrevan.leadergene.common.utils.ImageScaleType;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.task.LoadImage;

/**
 * 头像控件
 * 
 */
public class AvatarView extends LinearLayout {

	// ========Fields==========
	private Context context;
	/**
	 * Avatar id and name are set only by the first constructor, and user id only by the second, so
	 * whichever fields a constructor skips stay null.
	 */
	private Guid avatarId;
	private String name;
	private int defaultAvatarImage = R.drawable.avatar_defaul;// 默认图片
	/**
	 * Field initializers run after the superclass constructor, so getContext() already returns the
	 * context here and these pixel sizes are ready before initView runs.
	 */
	private int avatarSize = DensityUtils.dp2Px(getContext(), 60);
	private int sideMargin = DensityUtils.dp2Px(getContext(), 10);
	private int avatarPadding = DensityUtils.dp2Px(getContext(), 4);
	private Guid userId;

	// ========Constructors==========
	/**
	 * Constructer of AvatarView
	 * 
	 * @param context
	 *            上下文
	 * @param avatarId
	 *            头像id
	 * @param name
	 *            名称
	 */
	public AvatarView(Context context, Guid avatarId, String name) {
		super(context);
		this.context = context;
		this.avatarId = avatarId;
		this.name = name;
		initView();
	}

	/**
	 * Only this constructor sets userId, so only it starts the lookup. avatarId and name stay
	 * null, so the first image load gets a null id and the name starts out null.
	 */
	public AvatarView(Context context, Guid userId) {
		super(context);
		this.context = context;
		this.userId = userId;
		initView();
	}

	// ======Private========

	private void initView() {
		// Children stack from top to bottom and are centred horizontally, with the image first and
		// the name second.
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// 画图片
		ImageView imageview = new ImageView(context);
		imageview.setImageResource(defaultAvatarImage);
		imageview.setBackgroundResource(R.drawable.avatar_backgroud);
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
				avatarSize, avatarSize);
		// The side margins make the tile wider than the image, which gives the MATCH_PARENT name
		// line more room than the image width alone.
		para.setMargins(sideMargin, 0, sideMargin, 0);
		imageview.setLayoutParams(para);
		// Padding insets the image inside its view, so the background drawable stays visible
		// around the image's edge.
		imageview.setPadding(avatarPadding, avatarPadding, avatarPadding, avatarPadding);
		// The first load uses FITOUTSIDE. A corner radius of half the side draws the image as a
		// circle.
		new LoadImage(imageview, avatarId, null).setImageSize(ImageScaleType.FITOUTSIDE, avatarSize,
				avatarSize).setConner(avatarSize / 2).execute();
		addView(imageview);
		// 画文字
		LinearLayout.LayoutParams paraName = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView nameText = new TextView(context);
		nameText.setText(name);
		nameText.setTextColor(context.getResources().getColor(
				R.color.text_blue_dark));
		nameText.setTextSize(12.0f);
		// Long names stay on one line and end in an ellipsis rather than making the tile taller.
		nameText.setSingleLine();
		nameText.setGravity(Gravity.CENTER);
		nameText.setEllipsize(TextUtils.TruncateAt.END);
		nameText.setLayoutParams(paraName);
		addView(nameText);
		// This runs only when a user id was given. It clears the name set above, and a new one
		// appears only if the lookup succeeds.
		if (userId != null) {
			printUserInfo(userId, nameText, imageview);
		}
	}

	private void printUserInfo(final Guid userId, final TextView nameText,
			final ImageView avatarView) {
		// The tag records which user this view now expects, and printUser checks each reply
		// against it.
		nameText.setTag(userId);
		nameText.setText("");
		GetUserDetail item = new GetUserDetail(userId);
		// If the request fails the callback does nothing, so the name stays empty and no portrait
		// load starts.
		CoacheeApp.getDirectoryEngine().invokeAsync(item, 1, true,
				new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem item,
							boolean fromCache) {
						// The reply's output is passed on together with the same two views this
						// callback captured.
						UserEntity user = ((GetUserDetail) item).getOutput();
						printUser(user, nameText, avatarView);
					}

					@Override
					public void handleFailure(HttpInvokeItem item,
							boolean fromCache) {

					}
				});

	}

	@SuppressLint("NewApi")
	private void printUser(UserEntity user, TextView nameText,
			ImageView avatarView) {
		// 如果tag不是id则不设置，防止异步问题图片对不上
		Guid id = (Guid) nameText.getTag();
		boolean isRightId = user.id.equals(id);
		if (isRightId) {
			nameText.setText(user.name);
			// From API 11, plain execute() runs tasks one at a time on a shared serial executor.
			// The thread pool lets the portrait load without waiting behind other queued tasks.
			if (Build.VERSION.SDK_INT >= 11) {
				// The portrait uses FITINSIDE with the same square size and circular corner.
				new LoadImage(avatarView, user.portraitId, null).setImageSize(ImageScaleType.FITINSIDE,
						avatarSize, avatarSize).setConner(avatarSize / 2)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new LoadImage(avatarView, user.portraitId, null).setImageSize(ImageScaleType.FITINSIDE,
						avatarSize, avatarSize).setConner(avatarSize / 2)
						.execute();
			}
		}
	}
}
