/*
 * Opens or closes a drop-down menu below an anchor view and forwards taps on its three items to a
 * listener supplied by the caller. The popup, its click handler and the listener are kept in
 * static fields. Because of that, only one menu exists at a time, and the most recent listener
 * receives the clicks.
 */
package com.zalvevia.qrcodecheck.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zalvevia.qrcodecheck.R;

/**
 * 主页 more菜单pop
 */
public class MainMoreMenu {

	private static OnMoreMenuItemClickListener _itemClickListener;
	private static ClickImp clickImp;
	private static PopupWindow mMenuMore;

	public static void initMenuPop(View anchor, OnMoreMenuItemClickListener itemClickListener) {
		_itemClickListener = itemClickListener;
		// A second call while the menu is showing closes it instead of opening a new one, so the
		// same button toggles the menu.
		if (mMenuMore != null && mMenuMore.isShowing()) {
			mMenuMore.dismiss();
			mMenuMore = null;
		} else {
			clickImp = new ClickImp();
			View view = LayoutInflater.from(anchor.getContext()).inflate(R.layout.popup_more_menu, null);
			view.findViewById(R.id.more_menu_query_data).setOnClickListener(
					clickImp);
			view.findViewById(R.id.more_menu_feedback).setOnClickListener(
					clickImp);
			view.findViewById(R.id.more_menu_about).setOnClickListener(clickImp);

			mMenuMore = new PopupWindow(view,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			// With a background set and the popup outside-touchable and focusable, a touch outside
			// it or the back key closes it.
			mMenuMore.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mMenuMore.setOutsideTouchable(true);
			mMenuMore.setFocusable(true);
			mMenuMore.showAsDropDown(anchor, 0, 0);
		}
	}

	static class ClickImp implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The menu is closed before the listener runs. The field is not cleared, but the next
			// call sees that the menu is not showing and builds a new one.
			mMenuMore.dismiss();
			_itemClickListener.onMoreMenuItemClick(v);
		}
	}

	public interface OnMoreMenuItemClickListener {
		void onMoreMenuItemClick(View v);
	}
}
