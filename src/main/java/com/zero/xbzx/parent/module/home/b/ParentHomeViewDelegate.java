/*
 * Builds the parent home screen: a three-page ViewPager of fragments kept in step with a bottom
 * navigation bar, plus a title, a search button and a bind button whose visibility depends on the
 * page. setupViews must be called once with a FragmentManager after the layout is inflated, and it
 * wires the adapter and both listeners. A menu tap maps the item id to a page index, updates the
 * header, posts the index on the event bus and moves the pager. A swipe goes through selectPage,
 * which checks the matching menu item and records an analytics event for that page.
 */
package com.zero.xbzx.parent.module.home.b;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.common.analytics.EventLogger;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.module.common.presenter.SearchGroupActivity;
import com.zero.xbzx.parent.R;
import com.zero.xbzx.parent.module.bindchild.presenter.ParentHomeFragment;
import com.zero.xbzx.parent.module.mycenter.presenter.ParentUserCenterFragment;
import com.zero.xbzx.parent.module.study.presenter.StudyFragment;

import java.lang.reflect.Field;

/**
 * 家长端-主界面view holder
 */
public class ParentHomeViewDelegate extends BaseViewDelegate {
    private TextView titleView;
    private ImageView searchButton;
    /**
     * Pages in display order. Index i here must match index i in menuIds, because page indices and
     * menu positions are converted through these two arrays.
     */
    private Class classPage [] = {ParentHomeFragment.class,StudyFragment.class,ParentUserCenterFragment.class};
    /**
     * Menu item ids in the same order as classPage. findCachedView returns a position in this
     * array as the page index.
     */
    private int menuIds [] = {R.id.navigation_home,R.id.navigation_study,R.id.navigation_my};
    private ViewPager viewPager;
    private BottomNavigationView bottomNavigation;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_parent_home;
    }

    public void setupViews(FragmentManager fm) {
        titleView = findViewById(R.id.tv_title);
        searchButton = findViewById(R.id.btn_search);
        viewPager = findViewById(R.id.vp_content);
        bottomNavigation = findViewById(R.id.navigation_bottom);
        ImageView bindButton = findViewById(R.id.btn_bind);

        searchButton.setOnClickListener(v -> startSearch(getContext(),v));

        disableShiftingMode();

        HomePagerAdapter adapter = new HomePagerAdapter(fm);
        // With three pages the limit is 2, so every page fragment stays alive while the user moves
        // between pages and none is rebuilt.
        viewPager.setOffscreenPageLimit(classPage.length - 1);
        viewPager.setAdapter(adapter);

        // Menu taps go to onMenuItemSelected. Returning false there leaves the tapped item
        // unchecked.
        bottomNavigation.setOnNavigationItemSelectedListener(item->ParentHomeViewDelegate.this.onMenuItemSelected(bindButton,item));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes update the bottom bar, so the pager and menu stay in step whichever one
                // the user touches.
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Starts on the home page. In the support library, setSelectedItemId goes through the
        // selection listener, so the title and button visibility for page 0 are also set here.
        selectPage(0);

    }

    class HomePagerAdapter extends FragmentPagerAdapter {
        HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The adapter calls getItem only when it has no fragment cached for the position. The
            // fragment class is instantiated by name with no arguments.
            return Fragment.instantiate(getContext(),
                    classPage[position].getName());
        }

        @Override
        public int getCount() {
            return classPage.length;
        }
    }

    private static void startSearch(Context context, View v) {
        Intent intent = new Intent(context, SearchGroupActivity.class);
        context.startActivity(intent);
    }



    private boolean onMenuItemSelected(ImageView bindButton, MenuItem item) {
        // Example: navigation_study gives 1, which shows search, hides bind and uses the item
        // title. An id not in menuIds gives -1.
        int page = findCachedView(item.getItemId());
        //发送消息事件
        EventBus.getInstance().post(new Event("home_item_change", page));
        searchButton.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
        bindButton.setVisibility(page==0? View.VISIBLE : View.GONE);
        // Page 0 shows the app name instead of the menu item's title.
        if(page==0) {
            titleView.setText(getContext().getString(R.string.app_name));
        }else{
            titleView.setText(item.getTitle());
        }
        if (page != -1) {
            viewPager.setCurrentItem(page);

            return true;
        } else {
            return false;
        }
    }

    @SuppressLint("RestrictedApi")
    private int findCachedView(int id) {
        int count = menuIds.length;
        for (int i = 0; i < count; i++) {
            if (menuIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    @SuppressLint("RestrictedApi")
    private void selectPage(int position) {
        // position comes from the pager or from setupViews, so it stays within 0 to 2 and indexes
        // menuIds directly.
        bottomNavigation.setSelectedItemId(menuIds[position]);
        if(position==0){
            // One analytics event per page, recorded every time that page is selected, including
            // the initial selectPage(0).
            EventLogger.recordEvent("firstpageevent");
        }else if(1==position) {
            EventLogger.recordEvent("workingdashboardevent");
        } else {
            EventLogger.recordEvent("mineevent");
        }


    }

    /**
     * 禁用默认菜单动画效果
     */
    @SuppressLint("RestrictedApi")
    private void disableShiftingMode() {
        // Relies on the menu view being the first child of the BottomNavigationView.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
        try {
            // The shifting flag is a private field of the support library's menu view, so
            // reflection is used to set it. If the field is missing or inaccessible, the catch
            // blocks leave the default behaviour in place.
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                // Each item is told not to shift, and its current checked state is reapplied so
                // the item redraws under the new mode.
                item.setShifting(false);
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {

        } catch (IllegalAccessException e) {

        }
    }
}
