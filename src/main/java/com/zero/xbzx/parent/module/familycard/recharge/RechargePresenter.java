/*
 * Drives recharging a child's family card. selectAmount turns a preset index into an amount
 * string; requestAliPay and requestWxPay fetch an order from the server and hand it to the Alipay
 * or WeChat SDK; requestChildAccountInfo loads the card balance for a RechargeFamilyView. Each
 * request has its own disposable that blocks a repeat call until the response or error clears it,
 * and cancelRequests disposes all three. Alipay runs on a worker thread and posts its result back
 * through mHandler, which shows a toast and, on success, closes the top activity.
 */
package com.zero.xbzx.parent.module.familycard.recharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zero.xbzx.AppInstance;
import com.zero.xbzx.api.child.ChildServiceApi;
import com.zero.xbzx.api.pay.PayApi;
import com.zero.xbzx.api.pay.model.AccountInfo;
import com.zero.xbzx.api.pay.model.WXPayResult;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.common.util.ToastUtil;
import com.zero.xbzx.module.money.model.AlipayResult;
import com.zero.xbzx.parent.module.familycard.view.RechargeFamilyView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.json.JSONObject;

public class RechargePresenter implements DataBinder {

    private final String logTag = "Recharge";

    /**
     * Last chosen amount; starts at "0" and keeps its value when selectAmount gets an index
     * outside 0 to 5.
     */
    private String amount = "0";

    private Disposable aliPayDisposable;
    private Disposable wxPayDisposable;
    private Disposable childAccountDisposable;

    /**
     * Maps six preset slots to amounts, e.g. index 2 gives "58"; an unknown index such as 9
     * returns whatever was chosen before, or "0" if nothing was.
     */
    public String selectAmount(int selectIndex) {
        switch (selectIndex) {
            case 0:
                amount = "8";
                break;
            case 1:
                amount = "18";
                break;
            case 2:
                amount = "58";
                break;
            case 3:
                amount = "118";
                break;
            case 4:
                amount = "218";
                break;
            case 5:
                amount = "588";
                break;
        }

        return amount;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            // Only messages sent by payWithAlipay arrive here, each carrying the map returned by
            // payV2.
            Map<String, String> mapResult = (Map<String, String>) msg.obj;
            AlipayResult aliPayResult = new AlipayResult(mapResult);
            Logger.debug(logTag, "recharge result:" + aliPayResult.toString());
            aliPayResult.parse();
            // 判断resultStatus 为9000则代表支付成功
            String resultStatus = aliPayResult.getResultStatus();
            if (TextUtils.equals(resultStatus, "9000")) {
                ToastUtil.showLongToast("充值成功");
                // On success the activity at the top of ActivityStack is finished, closing
                // whichever screen is foremost.
                Activity topActivity = ActivityStack.getInstance().getTopActivity();
                topActivity.finish();
            } else {
                // Each listed status gets its own toast; any other value shows the generic failure
                // text.
                switch (resultStatus) {
                    case "6001":
                        ToastUtil.showShortToast("取消支付！");
                        break;
                    case "4000":
                        ToastUtil.showShortToast("订单支付失败！");
                        break;
                    case "6002":
                        ToastUtil.showShortToast("网络错误！");
                        break;
                    default:
                        ToastUtil.showShortToast("充值失败");
                        break;
                }

            }
        }
    };

    public void showToast(Context context, String toastText) {
        Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
    }

    /**
     * The int amount parameter is independent of the amount field set by selectAmount.
     */
    public void requestAliPay(final Activity activity, final String childTid, final int amount) {
        if (aliPayDisposable == null) {
            aliPayDisposable = RetrofitHelper.create(PayApi.class).aliPayForParent(childTid, amount)
                    .subscribeOn(Schedulers.io()).flatMap(ResultUtils::processorResult).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> onAliPayOrder(activity, resultResponse), this::onAliPayError);
        }
    }

    private void onAliPayOrder(final Activity activity, final ResultResponse<JsonObject> resultResponse) throws Exception {
        JsonObject result = resultResponse.getResult();
        JSONObject jsonObject = new JSONObject(result.toString());
        // The server's order string under "body" is passed unchanged to the Alipay SDK.
        final String body = jsonObject.getString("body");
        Runnable payRunnable = () -> payWithAlipay(activity, body);
        // The payment call runs on its own thread so the main thread stays free; its result comes
        // back through mHandler.
        Thread payThread = new Thread(payRunnable);
        payThread.start();

        // The guard is cleared once the thread starts, before payment finishes, so another order
        // can be requested while a payment is open.
        aliPayDisposable = null;
    }

    private void payWithAlipay(final Activity activity, final String body) {
        // 构造PayTask 对象
        PayTask alipay = new PayTask(activity);
        // 调用支付接口，获取支付结果
        Map<String, String> result = alipay.payV2(body, true);
        Logger.debug(logTag, result.toString());
        Message msg = new Message();
        msg.obj = result;
        // sendMessage hands the map to mHandler on its own thread, where the toasts run.
        mHandler.sendMessage(msg);
    }

    private void onAliPayError(final Throwable throwable) throws Exception {
        Logger.error(logTag, throwable.getMessage());
        aliPayDisposable = null;
    }

    public void requestWxPay(final String childTid, final int amount) {
        if (wxPayDisposable == null) {
            wxPayDisposable = RetrofitHelper.create(PayApi.class).wxPayForParent(childTid, amount)
                    .subscribeOn(Schedulers.io()).flatMap(ResultUtils::processorResult).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onWxPayOrder, this::onWxPayError);
        }
    }

    private void onWxPayOrder(final ResultResponse<WXPayResult> resultResponse) throws Exception {
        WXPayResult payResult = resultResponse.getResult();
        // A null order skips launching WeChat but still clears the guard.
        if (payResult != null) {
            launchWxPay(payResult);
        }

        wxPayDisposable = null;
    }

    private void onWxPayError(final Throwable throwable) throws Exception {
        wxPayDisposable = null;
        Logger.debugObjects(logTag, "获取支付订单失败==", throwable.getMessage());
    }

    /**
     * @description:请求孩子信息
     */
    public void requestChildAccountInfo(String tid, RechargeFamilyView rechargeFamilyView) {
        if (childAccountDisposable == null) {
            childAccountDisposable = RetrofitHelper.create(ChildServiceApi.class).getChildAccountInfo(tid).subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(resultResponse ->
                            onChildAccountInfo(rechargeFamilyView, resultResponse), this::onChildAccountError);
        }
    }

    private void onChildAccountInfo(RechargeFamilyView rechargeFamilyView, ResultResponse<AccountInfo> resultResponse) throws Exception {
        if (resultResponse.getResult() != null) {
            AccountInfo accountInfo = resultResponse.getResult();
            // The parent card amount is narrowed to int before it reaches the view.
            rechargeFamilyView.findCachedView((int) accountInfo.getParentCardAmount());
        }
        childAccountDisposable = null;
    }

    private void onChildAccountError(Throwable throwable) throws Exception {
        childAccountDisposable = null;
        Logger.debugObjects(logTag, "获取支付订单失败==", throwable.getMessage());
    }

    private void launchWxPay(WXPayResult payResult) {
        // A new API handle is created and registered with the configured app id on each launch,
        // before the request is sent.
        IWXAPI iwxAPI = WXAPIFactory.createWXAPI(AppInstance.getInstance().getContext(), null);
        iwxAPI.registerApp(AppConfig.getWxAppId());

        PayReq request = new PayReq();
        request.appId = payResult.getAppId();
        request.partnerId = payResult.getPartnerId();
        request.prepayId = payResult.getPrepayId();
        request.nonceStr = payResult.getNonceStr();
        // The package value is a fixed string; the other fields come straight from the server's
        // order.
        request.packageValue = "Sign=WXPay";
        request.sign = payResult.getSign();
        request.timeStamp = payResult.getTimeStamp();
        iwxAPI.sendReq(request);
    }

    /**
     * Disposes every pending request and clears its guard, so all three request methods can start
     * fresh afterwards.
     */
    public void cancelRequests() {
        if (aliPayDisposable != null) {
            aliPayDisposable.dispose();
            aliPayDisposable = null;
        }

        if (wxPayDisposable != null) {
            wxPayDisposable.dispose();
            wxPayDisposable = null;
        }

        if (childAccountDisposable != null) {
            childAccountDisposable.dispose();
            childAccountDisposable = null;
        }
    }
}
