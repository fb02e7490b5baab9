/*
 * A FrameLayout that, while its bound menu is expanded, intercepts the touch and collapses the
 * menu. That touch never reaches the child views.
 */
package com.obrevan.leadersgene.coachee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MenuBackFrameLayout extends FrameLayout {

	// ========Fields==========
	private MainMenuView menu;

	// ========Constructors==========
	public MenuBackFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MenuBackFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuBackFrameLayout(Context context) {
		super(context);
	}

	// ========Public Methods==========
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With no menu bound, or with the menu collapsed, touches follow normal dispatch.
		if (menu != null && menu.isShow()) {
			menu.hideMenu();
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void bindMenu(MainMenuView menu) {
		this.menu = menu;
	}

}
