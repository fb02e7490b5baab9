/*
 * Controls a bottom menu that slides between collapsed and expanded by animating its bottomMargin
 * inside a FrameLayout parent. The constructor marks the starting tab and defers measuring to the
 * first pre-draw pass. At that point init collapses the menu so only the menu button's height
 * shows, and wires that button to toggle. Each of the three paired tabs has a lite twin in the
 * collapsed strip; the selected pair is disabled together. The click listener moves that state,
 * forwards the click, and collapses the menu after full-tab clicks, while the menuLite strip fades
 * in on collapse and out on expand.
 */
package com.obrevan.leadersgene.coachee.view;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.obrevan.leadersgene.coachee.R;

public class MainMenuView {

	// ========Fields==========
	private View fragmentMenu;
	/** 底部弹出距离 */
	private int translateHeight;
	/** 是否显示底部 */
	private boolean isShow;
	/**
	 * The currently disabled tab; a click re-enables it before disabling the newly clicked one.
	 */
	private View selectedTab;

	// ========Constructors==========
	public MainMenuView(View fragmentMenu, int selectedId) {
		this.fragmentMenu = fragmentMenu;
		// Heights are zero until layout, so init waits for the first pre-draw. The flag keeps init
		// from running again, and returning true lets that frame draw.
		ViewTreeObserver observer = fragmentMenu.getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			private boolean isFirstCallback = true;
			@Override
			public boolean onPreDraw() {
				// 只在第一次回调时初始化
				if (isFirstCallback) {
					isFirstCallback = false; 
					init();
				}
				return true;
			}
		});
		selectedTab = fragmentMenu.findViewById(selectedId);
		setTabEnabled(selectedTab, false);
	}

	// ========Public Methods==========
	/**
	 * 隐藏底部菜单
	 */
	public void hideMenu() {
		// Until init has run, translateHeight is 0, so a hide before the first draw animates to a
		// margin of 0.
		isShow = false;
		fragmentMenu.startAnimation(new MenuAnimation(fragmentMenu,
				translateHeight));
	}

	/**
	 * 显示底部菜单
	 */
	public void showMenu() {
		isShow = true;
		fragmentMenu.startAnimation(new MenuAnimation(fragmentMenu, 0));
	}

	/**
	 * 是否显示底部
	 * 
	 * @return ture 显示
	 */
	public boolean isShow() {
		return isShow;
	}

	/**
	 * 设置底部点击事件
	 * 
	 * @param mListener
	 */
	public void setOnItemClickListener(final View.OnClickListener mListener) {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Lite buttons act only while the menu is collapsed; while it is expanded, the
				// full buttons take the clicks.
				if (v.getId() == R.id.reflectionLiteBtn
						|| v.getId() == R.id.idpLiteBtn
						|| v.getId() == R.id.feedbackLiteBtn) {
					if (isShow) {
						// 菜单展开时精简按钮不响应
						return;
					}
				}
				if (selectedTab != null) {
					setTabEnabled(selectedTab, true);
				}
				mListener.onClick(v);
				// Disabling the clicked tab also disables its twin, and a disabled view gets no
				// clicks, so the current tab cannot fire again.
				setTabEnabled(v, false);
				selectedTab = v;
				// Lite clicks leave the menu collapsed, while every other click closes the
				// expanded menu.
				if (v.getId() != R.id.reflectionLiteBtn
						&& v.getId() != R.id.idpLiteBtn
						&& v.getId() != R.id.feedbackLiteBtn) {
					hideMenu();
				}
			}
		};

		// One listener serves all nine buttons, and any id other than the three lite ones is
		// handled as a full tab.
		fragmentMenu.findViewById(R.id.reflectionLiteBtn).setOnClickListener(
				listener);
		fragmentMenu.findViewById(R.id.reflectionBtn)
				.setOnClickListener(listener);
		fragmentMenu.findViewById(R.id.idpLiteBtn).setOnClickListener(listener);
		fragmentMenu.findViewById(R.id.idpBtn).setOnClickListener(listener);
		fragmentMenu.findViewById(R.id.feedbackLiteBtn).setOnClickListener(
				listener);
		fragmentMenu.findViewById(R.id.menuFeedbackBtn).setOnClickListener(
				listener);
		fragmentMenu.findViewById(R.id.caseBtn).setOnClickListener(listener);
		fragmentMenu.findViewById(R.id.newsBtn).setOnClickListener(listener);
		fragmentMenu.findViewById(R.id.settingsBtn).setOnClickListener(listener);
	}

	// ========Private Methods==========
	/**
	 * 设置tab的可点击性
	 * 
	 * @param selectedTab
	 *            为一个tab而不是tab+litetab
	 * @param ennabled
	 *            true可点击
	 */
	private void setTabEnabled(View selectedTab, boolean ennabled) {
		if (selectedTab != null) {
			selectedTab.setEnabled(ennabled);

			// Copies the state onto the twin in either direction; case, news and settings have no
			// twin and fall to default.
			switch (selectedTab.getId()) {
			case R.id.reflectionLiteBtn:
				fragmentMenu.findViewById(R.id.reflectionBtn).setEnabled(
						ennabled);
				break;
			case R.id.idpLiteBtn:
				fragmentMenu.findViewById(R.id.idpBtn).setEnabled(ennabled);
				break;
			case R.id.feedbackLiteBtn:
				fragmentMenu.findViewById(R.id.menuFeedbackBtn).setEnabled(
						ennabled);
				break;

			case R.id.reflectionBtn:
				fragmentMenu.findViewById(R.id.reflectionLiteBtn).setEnabled(
						ennabled);
				break;

			case R.id.idpBtn:
				fragmentMenu.findViewById(R.id.idpLiteBtn).setEnabled(ennabled);
				break;

			case R.id.menuFeedbackBtn:
				fragmentMenu.findViewById(R.id.feedbackLiteBtn).setEnabled(
						ennabled);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * menu点击时滚动动画
	 */
	class MenuAnimation extends Animation {

		private int detalMargin;
		private int bottomMargin;
		private View view;
		private View needHideView;

		public MenuAnimation(View fragment, int toMargin) {
			// The start margin is read when the animation is built, so an animation started
			// mid-way continues from the current position.
			setDuration(200);
			view = fragment;
			needHideView = fragment.findViewById(R.id.menuLite);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fragment
					.getLayoutParams();
			bottomMargin = params.bottomMargin;
			// This is negative when collapsing, because the margin decreases, and zero or positive
			// when expanding.
			detalMargin = toMargin - bottomMargin;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view
					.getLayoutParams();
			// Collapsing fades the lite strip in over time, and expanding fades it out. Before API
			// 11 setAlpha is unavailable, so visibility switches at once instead.
			if (detalMargin < 0) {
				if(Build.VERSION.SDK_INT>=11){
					needHideView.setAlpha(interpolatedTime);
				}else{
					needHideView.setVisibility(View.VISIBLE);
				}
			} else {
				if(Build.VERSION.SDK_INT>=11){
					needHideView.setAlpha( 1 - interpolatedTime);
				}else{
					needHideView.setVisibility(View.INVISIBLE);
				}
			}
			// The margin changes linearly with time, so collapsing from 0 to -240 gives -120 at
			// half-way.
			params.bottomMargin = bottomMargin
					+ (int) (detalMargin * interpolatedTime);
			view.setLayoutParams(params);
		}
	}

	/**
	 * 初始化设置margin距离
	 */
	private void init() {
		isShow = false;
		View menuBtn = fragmentMenu.findViewById(R.id.menuBtn);
		// The result is negative: a 300 pixel menu with a 60 pixel button gives -240, which pushes
		// all but the button strip below the parent's bottom edge.
		translateHeight = menuBtn.getHeight() - fragmentMenu.getHeight();
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) fragmentMenu
				.getLayoutParams();
		param.bottomMargin = translateHeight;
		fragmentMenu.setLayoutParams(param);
		// 设置底部菜单点击
		menuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchMenu();
			}
		});
	}

	/**
	 * 切换显示/影藏
	 */
	private void switchMenu() {
		if (isShow) {
			hideMenu();
		} else {
			showMenu();
		}
	}

}
