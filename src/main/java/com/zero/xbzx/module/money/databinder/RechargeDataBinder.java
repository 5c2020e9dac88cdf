/*
 * Starts recharge payments through two payment SDKs once the server has created an order for
 * partyNo. requestAliPay fetches an order string on the IO scheduler; a worker thread pays it with
 * PayTask, and the result map is posted back to paymentHandler for toasts and navigation.
 * requestWxPay fetches order fields, copies them into a PayReq and sends it through IWXAPI. Both
 * methods share orderDisposable, so this binder has at most one order request of either kind
 * pending. selectAmount and showToast are standalone helpers.
 */
package com.zero.xbzx.module.money.databinder;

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
import com.zero.xbzx.api.pay.PayApi;
import com.zero.xbzx.api.pay.model.WXPayResult;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.common.util.ToastUtil;
import com.zero.xbzx.module.money.model.AlipayResult;
import com.zero.xbzx.module.money.presenter.RechargeActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.json.JSONObject;

public class RechargeDataBinder implements DataBinder {

    /**
     * Holds the last amount picked by selectAmount and keeps it when an unknown type is passed.
     */
    private String amount = "0";
    private final String logTag = "Recharge";

    //支付宝充值
    @SuppressLint("HandlerLeak")
    private Handler paymentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the result map from PayTask.payV2, sent by payByAliPay.
            AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
            Logger.debug(logTag, "recharge result:" + payResult.toString());
            // 判断resultStatus 为9000则代表支付成功
            payResult.getResult();
            String resultStatus = payResult.getResultStatus();
            if (TextUtils.equals(resultStatus, "9000")) {
                ToastUtil.showLongToast("充值成功");
                EventBus.getInstance().post(new Event("receive_pay_sucess"));
                // Subscribers receive the event before the top activity and any remaining
                // RechargeActivity are finished.
                ActivityStack.getInstance().getTopActivity().finish();
                ActivityStack.getInstance().finishActivityOfClass(RechargeActivity.class);
            } else {
                // Statuses other than the three listed fall to a generic failure toast.
                switch (resultStatus) {
                    case "4000":
                        ToastUtil.showShortToast("订单支付失败！");
                        break;

                    case "6001":
                        ToastUtil.showShortToast("取消支付！");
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

    /**
     * Both payment requests share this field. It is non-null while an order request is pending,
     * and every order callback clears it.
     */
    private Disposable orderDisposable;

    //选择充值金额

    /**
     * 0-8元
     * 1-18元
     * 2-58元
     * 3-118元
     * 4-218元
     * 5-588元
     */
    public String selectAmount(int type) {
        // For example, type 3 yields "118". A type outside 0–5 matches no case and returns the
        // previously selected amount, or "0" if none was picked.
        switch (type) {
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

    public void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    //支付宝充值
    public void requestAliPay(Activity activity, String partyNo) {
        // A second call is ignored while an order request from either payment method is pending.
        if (orderDisposable == null) {
            orderDisposable = RetrofitHelper.create(PayApi.class)
                    .aliPay(null, partyNo, 3, 0)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> onAliPayOrderCreated(activity, resultResponse),
                            throwable -> onAliPayFailed(throwable));
        }
    }

    private void onAliPayOrderCreated(final Activity activity, ResultResponse<JsonObject> resultResponse) throws Exception {
        JsonObject jsonObject = resultResponse.getResult();
        // The Gson object is reparsed as org.json so that getString can read the order string
        // under "body". If the key is missing, getString throws, and RxJava routes that exception
        // to onAliPayFailed.
        JSONObject json = new JSONObject(jsonObject.toString());
        String randStr = json.getString("body");

        Runnable payRunnable = () -> payByAliPay(activity, randStr);
        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();

        // The slot is cleared as soon as the worker thread starts, so a new order can be requested
        // while the payment is still in progress.
        orderDisposable = null;
    }

    private void payByAliPay(final Activity activity, String randStr) {
        PayTask alipay = new PayTask(activity);
        // This blocks the worker thread until the user finishes or leaves the payment screen.
        Map<String, String> result = alipay.payV2(randStr, true);
        Logger.debug(logTag, result.toString());
        Message msg = new Message();
        msg.obj = result;
        // Handing the result to paymentHandler makes the toasts and activity changes run on that
        // handler's thread.
        paymentHandler.sendMessage(msg);
    }


    private void onAliPayFailed(Throwable throwable) throws Exception {
        Logger.error(logTag, throwable.getMessage());
        orderDisposable = null;
    }

    //微信充值
    public void requestWxPay(String partyNo) {
        if (orderDisposable == null) {
            orderDisposable = RetrofitHelper.create(PayApi.class)
                    .wxPay(null, partyNo,3,0)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> onWxPayOrderCreated(resultResponse),
                            throwable -> onWxPayFailed(throwable));
        }
    }

    private void onWxPayOrderCreated(ResultResponse<WXPayResult> resultResponse) throws Exception {
        // A response with no result starts no payment but still frees the order slot.
        if (resultResponse.getResult() != null) {
            launchWxPay(resultResponse.getResult());
        }
        orderDisposable = null;
    }

    private void onWxPayFailed(Throwable throwable) throws Exception {
        orderDisposable = null;
        Logger.debugObjects(logTag, "获取支付订单失败==", throwable.getMessage());
    }

    private void launchWxPay(WXPayResult result) {
        // The API client is created with the application context and no app id; the configured id
        // is registered before the request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(AppInstance.getInstance().getContext(),null);

        api.registerApp( AppConfig.getWxAppId());
        PayReq request = new PayReq();
        request.appId = result.getAppId();
        request.partnerId = result.getPartnerId();
        request.prepayId  = result.getPrepayId();
        request.nonceStr  = result.getNonceStr();// 随机字符串
        // This value is a constant; every other request field is copied from the server response.
        request.packageValue = "Sign=WXPay";
        request.sign = result.getSign();
        request.timeStamp =  result.getTimeStamp();
        api.sendReq(request);
    }
}
