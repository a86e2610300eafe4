/*
 * Fills a bottom navigation menu with the cameras and videos items, optional chat and smart-camera
 * items chosen by profile flags, and a final "more" item. It then tints the icons for the selected
 * tab and tells the listener the menu is ready. Items are identified by their ids (cameras 1,
 * videos 0, chat 5, smart camera 4, more 2), not by position.
 */
package com.ellaren.domain.interactors;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;

import app.camera.tasks.AppUpdateChecker;
import app.data.access.ProfileRepository;

import com.ellaren.global.R;
import com.ellaren.ui.activity.BaseActivity;
import com.ellaren.utils.WhiteLabelUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomMenuBuilder {

  private Activity activity;
  private MenuCallback listener;

  public BottomMenuBuilder(Activity context, MenuCallback listener) {
    activity = context;
    this.listener = listener;
  }

  /**
   * Shorthand for items that must always be shown.
   */
  private void addItem(Menu menu, int title, int icon, int id) {
    addItemWithAction(menu, title, icon, id, MenuItem.SHOW_AS_ACTION_ALWAYS);
  }

  private void addItemWithAction(Menu menu, int title, int icon, int id, int actionType) {
    // Items are checkable so the bottom navigation can mark the selected one; Menu.NONE as order
    // keeps insertion order.
    menu.add(Menu.NONE, id, Menu.NONE, title).setCheckable(true).setIcon(icon).setShowAsAction(actionType);
  }

  public void buildMenu(BottomNavigationView menuView) {
    Menu menu = menuView.getMenu();
    // Clearing first lets buildMenu run again without duplicating items.
    if (menu.size() > 0) menu.clear();
    addItem(menu, R.string.menu_cameras, R.drawable.ic_map, 1);
    addItem(menu, R.string.menu_videos, R.drawable.ic_home, 0);

    if (ProfileRepository.isChatEnabled(activity))
      addItemWithAction(menu, R.string.chat, R.drawable.ic_chat, 5, MenuItem.SHOW_AS_ACTION_IF_ROOM);

    if (ProfileRepository.isZoweeEnabled(activity))
      addItemWithAction(menu, R.string.menu_new_smart_cam, R.drawable.ic_smart_cam, 4, MenuItem.SHOW_AS_ACTION_IF_ROOM);

    SharedPreferences preferences = activity.getSharedPreferences(AppUpdateChecker.prefsName, Context.MODE_PRIVATE);
    if (preferences != null) {
      preferences.getBoolean(AppUpdateChecker.hasUpdateKey, false);
    }
    addItemWithAction(menu, R.string.menu_more, R.drawable.ic_more, 2, MenuItem.SHOW_AS_ACTION_IF_ROOM);
    // Tinting runs after every item is added, so all icons, including "more", match the currently
    // selected tab.
    WhiteLabelUtils.tintMenuIcons(activity, menuView.getMenu(), BaseActivity.selectedTab);
    // The listener fires last, only once the menu is complete and tinted.
    if (listener != null) listener.onMenuReady();
  }


}
