/*
 * Login screen with three routes: phone plus SMS code, phone plus password, and WeChat or QQ
 * authorization. The loginMode field decides what the login button does. In code mode it opens
 * CommonPasswordActivity at the code step with the phone; in password mode it shows a progress
 * dialog and calls loginByPassword3. QQ results reach onComplete through the Tencent listener,
 * while tokens posted on the event bus reach ThirdPartyLoginListener, and both end in thirdLogin2.
 * The bus listener is registered in onAttach and removed in onDetach, and the presenter is
 * disposed in onDestroy.
 */
package com.zero.xbzx.module.login.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.analytics.EventLogger;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mob.AppInstallChecker;
import com.zero.xbzx.common.mvp.BaseFragment;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.util.PhoneUtils;
import com.zero.xbzx.common.util.DateUtils;
import com.zero.xbzx.common.util.NetworkUtil;
import com.zero.xbzx.common.util.ToastUtil;
import com.zero.xbzx.module.login.account.PasswordLoginPresenter;
import com.zero.xbzx.module.login.handler.CountdownHandler;
import com.zero.xbzx.module.login.view.LoginView;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements IUiListener {

    private IWXAPI wxApi;
    private Tencent tencent;
    private AppInstallChecker installChecker;
    /**
     * Created once with the fragment so the same subscriber object is registered on attach and
     * unregistered on detach.
     */
    private ThirdPartyLoginListener thirdPartyListener = new ThirdPartyLoginListener();

    private final int codeMode = 0;
    private final int passwordMode = 1;
    /**
     * Starts in code mode; the value, 0 or 1, is handed to the view's findCachedView on every
     * change.
     */
    private int loginMode = codeMode;

    @Override
    public DataBinder createDataBinder() {
        return createBinder();
    }

    public PasswordLoginPresenter createBinder() {
        return new PasswordLoginPresenter();
    }

    @Override
    protected Class<LoginView> getViewDelegateClass() {
        return LoginView.class;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((LoginView) this.mViewDelegate).initView(getContext());

        installChecker = AppInstallChecker.getInstance(getContext());

        initWeChatApi();
        tencent = Tencent.createInstance(AppConfig.getQqAppId(), getActivity());

    }

    @Override
    protected void bindEventListener() {
        ((LoginView) this.mViewDelegate).setClickListeners(this::onClick,
                R.id.tv_change_login_method, R.id.iv_clear_login_phone, R.id.iv_clear_input,
                R.id.btn_login, R.id.btn_get_verify_code, R.id.tv_code_login, R.id.tv_pasword_login,
                R.id.tv_unknow_password, R.id.layout_login_qq, R.id.layout_login_wechat);
    }

    private void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_change_login_method) {
            // Toggles: code (0) becomes password (1) and password becomes code.
            if (loginMode == codeMode) {
                loginMode = passwordMode;
            } else {
                loginMode = codeMode;
            }
            ((LoginView) mViewDelegate).findCachedView(loginMode);
        } else if (id == R.id.tv_code_login) {
            loginMode = codeMode;
            ((LoginView) mViewDelegate).findCachedView(loginMode);
        } else if (id == R.id.tv_pasword_login) {
            loginMode = passwordMode;
            ((LoginView) mViewDelegate).findCachedView(loginMode);
        } else if (id == R.id.tv_unknow_password) {
            Intent intent = new Intent();
            // Launched from the top activity of the app's stack; false makes
            // CommonPasswordActivity open its phone-entry fragment for a reset.
            intent.setClass(ActivityStack.getInstance().getTopActivity(),CommonPasswordActivity.class);
            intent.putExtra("key_user_action_code", false);
            startActivity(intent);
        } else if (id == R.id.btn_get_verify_code) {
                // The phone is validated first; only then is the button turned into a countdown
                // and a code requested, logging the same analytics event as registration.
                if (PhoneUtils.isValidPhone(((LoginView) mViewDelegate).getPhoneNumber())) {
                    TextView tv = (TextView) ((LoginView) mViewDelegate).findView(R.id.btn_get_verify_code);
                    CountdownHandler handler = new CountdownHandler(tv);
                    ((PasswordLoginPresenter) mBinder).sendSmsCode3(((LoginView) mViewDelegate).getPhoneNumber(), handler);
                    EventLogger.recordEvent("smscodeevent");
            } else {
                ToastUtil.showLongToast("手机号不正确");
            }
        } else if (id == R.id.btn_login) {
            NetworkUtil.runWhenConnected(this::submitLogin);
        } else if (id == R.id.layout_login_wechat) {
            if (installChecker.isWeChatInstalled(AppInstance.getInstance().getContext())) {
                // WeChat authorization request with the user-info scope; its reply is not handled
                // in this method.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_login";
                wxApi.sendReq(req);
            } else {
                ToastUtil.showLongToast("请安装微信客户端！");
            }

        } else if (id == R.id.layout_login_qq) {
            if (installChecker.isQqInstalled(AppInstance.getInstance().getContext())) {
                // When a QQ session is already valid the click does nothing; otherwise login
                // reports back through this fragment's IUiListener methods.
                if (!tencent.isSessionValid()) {
                    tencent.login(getActivity(), "all", this);
                }
            } else {
                ToastUtil.showLongToast("请安装QQ客户端！");
            }
        } else if (id == R.id.iv_clear_login_phone) {
            ((LoginView) mViewDelegate).clearPhone();
        } else if (id == R.id.iv_clear_input) {
            ((LoginView) mViewDelegate).clearPassword();
        }

    }

    private void submitLogin() {

        // Code mode sends the typed phone, unchecked here, to CommonPasswordActivity with true,
        // which opens its code-entry fragment.
        if (loginMode == codeMode) {
            Intent intent = new Intent();
            intent.setClass(ActivityStack.getInstance().getTopActivity(),CommonPasswordActivity.class);
            intent.putExtra("key_user_action_code", true);
            intent.putExtra("key_phone_number", ((LoginView) mViewDelegate).getPhoneNumber());
            startActivity(intent);
        } else {
            // The progress dialog is shown on the top activity before the password login request
            // is made.
            DateUtils.showProgressDialog(ActivityStack.getInstance().getTopActivity(), R.string.login_progress);
            ((PasswordLoginPresenter) mBinder).loginByPassword3(((LoginView) mViewDelegate).getPhoneNumber(), ((LoginView) mViewDelegate).getPassword());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering on attach and unregistering on detach means bus logins are handled only
        // while the fragment is attached to an activity.
        EventBus.getInstance().register(thirdPartyListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getInstance().unregister(thirdPartyListener);

    }

    @Override
    public void onDestroy() {
        ((PasswordLoginPresenter) mBinder).dispose();
        super.onDestroy();
    }


    @Override
    public void onCancel() {
        ToastUtil.showShortToast("QQ登录取消！");
    }

    @Override
    public void onComplete(Object response) {
        // A null or non-JSON response is ignored. A missing key makes optString return a default
        // instead of throwing. The openid is only logged; the access token goes to thirdLogin2.
        if (null == response) {
            return;
        }
        if (response instanceof JSONObject) {
            JSONObject e = (JSONObject) response;
            String openId = e.optString("openid");
            String token = e.optString("access_token");
            Logger.debug("Tencent", "openid=" + openId);
            // 2 为QQ登录类型
            ((PasswordLoginPresenter) mBinder).thirdLogin2(token, 2, getActivity());
        }
    }

    @Override
    public void onError(UiError e) {
        Logger.debug("Tencent", "onError=");
    }


    private class ThirdPartyLoginListener extends EventSubscriber {
        @Override
        public void onEvent(Event event) {
            // Expects exactly two arguments, a String token then an Integer type; any other count
            // is ignored, while wrong types throw ClassCastException.
            if (event == null || event.getArgs().length != 2) {
                return;
            }
            String token = (String) event.getArgs()[0];
            int type = (Integer) event.getArgs()[1];
            ((PasswordLoginPresenter) LoginFragment.this.mBinder).thirdLogin2(token, type, getActivity());
        }

        @Override
        public String getTag() {
            return "login_by_3rd_platform";
        }
    }


    /**
     * Called from onViewCreated, so wxApi exists before the WeChat button can be clicked. The app
     * is registered with the same ID it was created with, and true enables the SDK's signature
     * check.
     */
    private void initWeChatApi() {
        wxApi = WXAPIFactory.createWXAPI(AppInstance.getInstance().getContext(), AppConfig.getWxAppId(), true);
        wxApi.registerApp(AppConfig.getWxAppId());
    }
}
