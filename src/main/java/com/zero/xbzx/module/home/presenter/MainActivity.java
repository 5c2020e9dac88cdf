/*
 * Hosts the home screen. On creation it subscribes to certification and location events, opens a
 * chat screen if the launch intent asks for one, then builds the tabbed views through
 * MainViewDelegate. Location fixes flow into onLocationReceived and on to the AddressUploadBinder
 * held as mBinder, and later intents reuse the same handling through onNewIntent.
 */
package com.zero.xbzx.module.home.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.zero.xbzx.AppInstance;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.chat.page.presenter.StudentChatActivity;
import com.zero.xbzx.module.chat.page.presenter.TeacherChatActivity;
import com.zero.xbzx.module.home.binder.AddressUploadBinder;
import com.zero.xbzx.module.home.view.MainViewDelegate;
import com.zero.xbzx.module.location.LocationCompleteHandler;
import com.zero.xbzx.module.location.LocationHelper;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.ui.notification.UINotification;

public class MainActivity extends BaseActivity {
    /**
     * Reacts to events tagged "certification_finish", and only in the isStudentApp configuration:
     * a single Boolean true argument jumps to the last tab. Other argument counts are ignored, and
     * a non-Boolean argument is caught below.
     */
    private EventSubscriber certificationListener = new EventSubscriber() {
        @Override
        public void onEvent(Event event) {
            if (mViewDelegate != null) {
                Logger.debug("nemo", "update main certification state");
                if (AppConfig.isStudentApp()) {
                    try {
                        if (event.getArgs() != null && event.getArgs().length == 1) {
                            boolean isEducation = (Boolean) event.getArgs()[0];
                            if (isEducation) {
                                ((MainViewDelegate) mViewDelegate).showLastTab();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public String getTag() {
            return "certification_finish";
        }
    };

    /**
     * Wraps onLocationReceived so that location results reach this activity once the handler is
     * registered on the bus in onCreate.
     */
    private LocationCompleteHandler locationListener = new LocationCompleteHandler(this::onLocationReceived);

    @Override
    public DataBinder getDataBinder() {
        return createAddressUploader();
    }

    public AddressUploadBinder createAddressUploader() {
        return new AddressUploadBinder();
    }

    @Override
    protected Class<MainViewDelegate> getViewDelegateClass() {
        return MainViewDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getInstance().register(certificationListener);
        EventBus.getInstance().register(locationListener);

        UINotification.cancel(1);
        UINotification.cancel(256);

        // When the intent opened a chat screen, building the home views waits 750 ms on the app
        // handler; otherwise it runs at once.
        if (handleChatIntent(getIntent())) {
            AppInstance.getInstance().getHandler().postDelayed(this::initAfterLogin, 750L);
        } else {
            initAfterLogin();
        }

        LocationHelper.getInstance().startLocation();
    }

    private void initAfterLogin() {
        // Only the first entry stores a timestamp: a stored 0 means unset, so later visits keep
        // the original time.
        if (LoginPrefs.getFirstTimeInMainview() == 0L) {
            LoginPrefs.setFirstTimeInMainview(System.currentTimeMillis());
        }

        ((MainViewDelegate) mViewDelegate).initViews(getSupportFragmentManager());

        handleNotifyIntent(getIntent());

        // Posts "app_update_event" 2000 ms later for whichever subscriber handles that tag.
        EventBus.getInstance().postDelayed(new Event("app_update_event"), 2000L);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleChatIntent(intent);
        handleNotifyIntent(intent);

        UINotification.cancel(1);
        UINotification.cancel(256);
    }

    private boolean handleChatIntent(Intent intent) {
        if (intent != null && intent.hasExtra("key_go_message_type")) {
            // The chat target is picked by isStudentApp(), and the extra is forwarded under
            // "groupInfo".
            Intent newIntent = new Intent(this, AppConfig.isStudentApp() ? TeacherChatActivity.class : StudentChatActivity.class);
            newIntent.putExtra("groupInfo", intent.getSerializableExtra("key_go_message_type"));
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(newIntent);
            return true;
        }

        return false;
    }

    private void handleNotifyIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // -1 is the default when the extra is absent; type 2 passes true to selectPageByFlag, and
        // any other value passes false.
        int type = intent.getIntExtra("key_notify_message_type", -1);
        if (type != -1) {
            ((MainViewDelegate) mViewDelegate).selectPageByFlag(type == 2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering both listeners balances onCreate, so the bus stops calling into a
        // destroyed activity.
        EventBus.getInstance().unregister(certificationListener);
        EventBus.getInstance().unregister(locationListener);
    }

    private void onLocationReceived(BDLocation location) {
        // Coordinates become strings by concatenation, e.g. 31.23 becomes "31.23"; the cast needs
        // mBinder to be the AddressUploadBinder from getDataBinder.
        if (location != null) {
            ((AddressUploadBinder) mBinder).uploadAddress("" + location.getLatitude(), "" + location.getLongitude(), location.getAddrStr());
        }
    }
}
