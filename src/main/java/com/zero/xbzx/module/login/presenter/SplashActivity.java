/*
 * Entry screen that decides whether to show a splash image and then where to go next. onCreate
 * skips the splash and navigates at once unless more than 15 minutes have passed since it was last
 * shown. When the splash is shown, the image from AppConfig fades in and navigateNext runs when
 * the animation ends. navigateNext sends a first run or a logged-out user to LoginActivity. A
 * logged-in user goes either to SettingGradeActivity or to the configured home activity. The
 * splash then finishes.
 */
package com.zero.xbzx.module.login.presenter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.zero.xbzx.R;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.analytics.EventLogger;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.login.presenter.student.SettingGradeActivity;

/**
 * 启动页
 */
public class SplashActivity extends Activity {

    /**
     * Holds this activity so navigateNext can build its Intent from either the direct path or the
     * animation callback.
     */
    private Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Calling this also stores the current time whenever it returns true, so it counts as a
        // showing.
        boolean showSplash = shouldShowSplash();
        if (!showSplash) {
            navigateNext();
            return;
        }
        setContentView(R.layout.activity_splash);
        ImageView imageView = (ImageView) findViewById(R.id.iv_splash_view);
        imageView.setImageResource(AppConfig.getSplashRes());
        playFadeInAnimation(imageView);
    }

    private boolean shouldShowSplash() {
        long lastShowTime = LoginPrefs.getSplashTime();
        long now = System.currentTimeMillis();
        // show the splash at most once every 15 minutes
        if ((now - lastShowTime) > 900000L) {
            LoginPrefs.setSplashTime(now);
            return true;
        }
        return false;
    }

    /**
     * A first run takes priority over login state: it always goes to login and logs "loginevent",
     * whatever isLoggedIn returns.
     */
    private void navigateNext() {
        Intent intent = new Intent();
        if (LoginPrefs.isFirstRun()) {
            EventLogger.recordEvent("loginevent");
            intent.setClass(context, LoginActivity.class);
            intent.putExtra("key_user_action", false);
        } else {
            if (Boolean.valueOf(LoginPrefs.isLoggedIn())) {
                boolean showIdentityActivity;
                // The grade screen is chosen only when the app is neither the student nor the
                // parent build and the user-education flag is false; any of the three sends the
                // user home.
                if (AppConfig.isStudentApp() || AppConfig.isParentApp() || LoginPrefs.isUserEducation()) {
                    showIdentityActivity = false;
                } else {
                    showIdentityActivity = true;
                }
                if (showIdentityActivity) {
                    intent.setClass(context, SettingGradeActivity.class);
                } else {
                    intent.setClass(context, AppConfig.getHomeActivityClass());
                }
            } else {
                EventLogger.recordEvent("loginevent");
                intent.setClass(context, LoginActivity.class);
                intent.putExtra("key_user_action", false);
            }
        }
        startActivity(intent);
        // Finishing means back from the next screen does not return to the splash.
        finish();
    }

    private void playFadeInAnimation(View view) {
        // Alpha goes from 0.3 to 1.0 over 1500 ms, so the image never starts fully hidden.
        ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(view, "alpha", 0.3f, 1.0f);
        fadeInAnim.setDuration(1500);
        fadeInAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                navigateNext();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        fadeInAnim.start();
    }
}
