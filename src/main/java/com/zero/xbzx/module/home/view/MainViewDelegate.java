/*
 * Builds the main tabbed screen, a ViewPager of fragments kept in step with a bottom navigation
 * bar. pageClasses and navigationIds are parallel arrays chosen by isStudentApp(), so index i
 * names both a fragment and its menu item. Taps on the bar move the pager, and page changes mark
 * the bar item and log an analytics event. initViews must run before the other public methods
 * touch viewPager.
 */
package com.zero.xbzx.module.home.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.analytics.EventLogger;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.module.answer.presenter.TeacherGroupListFragment;
import com.zero.xbzx.module.answer.presenter.TeacherHomeFragment;
import com.zero.xbzx.module.common.presenter.SearchGroupActivity;
import com.zero.xbzx.module.question.presenter.StudentGroupListFragment;
import com.zero.xbzx.module.usercenter.presenter.UserCenterFragment;

import java.lang.reflect.Field;

public class MainViewDelegate extends BaseViewDelegate {
    private TextView titleView;
    private ImageView searchButton;

    private BottomNavigationView bottomNavigation;
    private ViewPager viewPager;
    private RelativeLayout titleLayout;

    /**
     * Three pages when isStudentApp() is true, two otherwise; the order must match navigationIds.
     */
    private Class[] pageClasses = AppConfig.isStudentApp() ?
            new Class[]{TeacherHomeFragment.class, TeacherGroupListFragment.class, UserCenterFragment.class} :
            new Class[]{StudentGroupListFragment.class, UserCenterFragment.class};
    private int[] navigationIds = AppConfig.isStudentApp() ?
            new int[]{R.id.navigation_home, R.id.navigation_discovery, R.id.navigation_my} :
            new int[]{R.id.navigation_home, R.id.navigation_my};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    public void initViews(FragmentManager fragmentManager) {
        titleView = (TextView) findViewById(R.id.tv_title);
        searchButton = (ImageView) findViewById(R.id.btn_search);
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        bottomNavigation = (BottomNavigationView) findViewById(R.id.navigation_bottom);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title_layout);
        // Only the configuration that is neither parent nor student gets the white title bar,
        // black text and the alternate search icon.
        if (!AppConfig.isParentApp() && !AppConfig.isStudentApp()){
            titleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            titleView.setTextColor(Color.parseColor("#000000"));
            searchButton.setImageResource(R.drawable.search1);
        }

        Context context = getContext();
        searchButton.setOnClickListener(v -> openSearch(context, v));
        // The menu must be inflated before disableShiftMode, which walks the menu's item views.
        bottomNavigation.inflateMenu(AppConfig.isStudentApp() ? R.menu.menu_home_teacher_bottom_navigation : R.menu.menu_home_student_bottom_navigation);

        disableShiftMode();

        MainPagerAdapter pagerAdapter = new MainPagerAdapter(fragmentManager);
        // A limit of length minus one keeps every page alive, e.g. 2 for three pages.
        viewPager.setOffscreenPageLimit(pageClasses.length - 1);
        viewPager.setAdapter(pagerAdapter);

        // Tap path goes from bar item to pager index; the swipe path below goes from pager index
        // back to bar item via selectPage.
        bottomNavigation.setOnNavigationItemSelectedListener(item -> onNavigationItemSelected(item));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Selects page 0 explicitly so the bar and the analytics start in step with the pager.
        selectPage(0);
    }

    private static void openSearch(Context context, View view) {
        context.startActivity(new Intent(context, SearchGroupActivity.class));
    }

    class MainPagerAdapter extends FragmentPagerAdapter {

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments are created by class name from pageClasses; the adapter asks for an item
            // only when it holds no fragment for that position.
            return Fragment.instantiate(getContext(), pageClasses[position].getName());
        }

        @Override
        public int getCount() {
            return pageClasses.length;
        }
    }

    /**
     * Maps the tapped item to a page index. The search button shows only for page 1 in the
     * isStudentApp configuration, and page 0 always shows the app name. An id not in navigationIds
     * gives -1, so the title still changes but the pager stays put and false is returned.
     */
    private boolean onNavigationItemSelected(MenuItem item) {
        boolean result = false;
        int index = findCachedView(item.getItemId());

        searchButton.setVisibility(View.GONE);
        if (!AppConfig.isStudentApp() && index == 0) {
            titleView.setText(getContext().getString(R.string.app_name));
        } else if (AppConfig.isStudentApp() && index == 0) {
            titleView.setText(getContext().getString(R.string.app_name));
        } else if (AppConfig.isStudentApp() && index == 1) {
            searchButton.setVisibility(View.VISIBLE);
            titleView.setText(item.getTitle());
        } else {
            titleView.setText(item.getTitle());
        }

        if (index != -1) {
            viewPager.setCurrentItem(index);
            result = true;
        }

        return result;
    }

    /**
     * The null check covers calls before initViews, which MainActivity may run 750 ms late; the
     * last index is length minus one, e.g. 2 with three pages.
     */
    public void showLastTab() {
        if (viewPager != null) {
            viewPager.setCurrentItem(pageClasses.length - 1);
        }
    }

    @SuppressLint("RestrictedApi")
    private void disableShiftMode() {
        // Turns off shifting by setting the private mShiftingMode field through reflection; if the
        // field is absent or inaccessible, the exception is swallowed and the bar keeps its
        // default look.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            // Each item view carries its own shifting flag, so the loop clears it per item as
            // well.
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                //noinspection RestrictedApi
                item.setShifting(false);
                // set once again checked value, so view will be updated
                //noinspection RestrictedApi
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
    }

    @SuppressLint("RestrictedApi")
    private int findCachedView(int resId) {
        // Linear search of navigationIds that returns the matching page index, or -1 for an
        // unknown id.
        for (int i = 0; i < navigationIds.length; ++i) {
            if (navigationIds[i] == resId) {
                return i;
            }
        }

        return -1;
    }

    @SuppressLint("RestrictedApi")
    private void selectPage(int index) {
        // Index 0 logs firstpageevent, and index 1 in the isStudentApp configuration logs
        // workingdashboardevent. Everything else logs mineevent, e.g. index 1 of the two-page
        // setup.
        bottomNavigation.setSelectedItemId(navigationIds[index]);

        if (index == 0) {
            EventLogger.recordEvent("firstpageevent");
        } else if (AppConfig.isStudentApp() && 1 == index) {
            EventLogger.recordEvent("workingdashboardevent");
        } else {
            EventLogger.recordEvent("mineevent");
        }
    }

    /**
     * Only the isStudentApp configuration honours the flag, where true selects page 1; the
     * two-page setup always lands on page 0.
     */
    public void selectPageByFlag(boolean flag) {
        if (AppConfig.isStudentApp()) {
            if (flag) {
                viewPager.setCurrentItem(1);
            } else {
                viewPager.setCurrentItem(0);
            }
        } else {
            viewPager.setCurrentItem(0);
        }
    }
}
