/*
 * Shows a bottom sheet for paying a child's family-card amount and starts a WeChat or Alipay
 * payment for it. Pressing pay asks the server for an order through PayApi on an IO thread and
 * handles the answer on the main thread. For WeChat the order fields go into a PayReq sent to the
 * WeChat app; for Alipay the order string is paid on a worker thread and the result map goes back
 * through resultHandler to show a toast. The field disposable holds the single order request in
 * flight, and the result handlers clear it.
 */
package com.zero.xbzx.parent.module.familycard.pay;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.common.util.ToastUtil;
import com.zero.xbzx.module.chat.page.dialog.PayTypeDialog;
import com.zero.xbzx.module.money.model.AlipayResult;
import com.zero.xbzx.parent.R;

import java.util.Map;

import org.json.JSONObject;

/**
 * 快速支付弹窗
 */

public class PayDialog extends Dialog implements View.OnClickListener {
    /**
     * Selected method: 0, 1 or 2, as set by setPayType; onCreate starts it at 1, and onClick acts
     * only on 1 and 2.
     */
    private int payType;
    private ImageView payTypeLogo;
    private TextView payTypeName;
    private Context context;
    /**
     * Amount in hundredths of a coin; it is sent to the server unchanged and divided by 100 only
     * for display.
     */
    private int amount;
    private String childId;
    private IWXAPI wxApi;

    public PayDialog(@NonNull Context context
            , String childId
            , int amount) {
        super(context, R.style.DialogMenu);
        this.context = context;
        this.amount = amount;
        this.childId = childId;
        initWxApi();
        View view = getLayoutInflater().inflate(R.layout.dialog_pay_family_card, null);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the content spans the width and takes
        // only the height it needs.
        setContentView(view, new ViewGroup.LayoutParams(-1, -2));
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            // The window is also widened to match the parent, because the dialog style alone may
            // leave margins at the sides of the bottom-aligned sheet.
            params.width = -1;
            window.setAttributes(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvMoney = findViewById(R.id.tv_question_money);
        // Integer division drops the remainder, so an amount of 1050 shows as "10".
        tvMoney.setText(Integer.valueOf(amount) / 100 + "");
        Button btnPayMoney = findViewById(R.id.btn_pay_question_money);
        ImageView ivExit = findViewById(R.id.iv_exit);
        payTypeLogo = findViewById(R.id.iv_pay_type_logo);
        payTypeName = findViewById(R.id.tv_pay_type_name);
        btnPayMoney.setOnClickListener(this);
        ivExit.setOnClickListener(this);
        findViewById(R.id.rl_pay_type_to_choose).setOnClickListener(this);
        // The label views keep their layout text here; only setPayType, called from the chooser,
        // changes logo and name together.
        payType = 1;
        setOnDismissListener(dialog -> {
            onDismissed(dialog);
        });
    }

    private static void onDismissed(DialogInterface dialog) {
    }

    /**
     * Pay starts the order request and closes the dialog at once. Closing does not dispose the
     * request, so the payment still goes on after the dialog is gone. Only the exit button cancels
     * it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay_question_money:
                // With payType 0 or any value other than 1 and 2, neither branch runs, so nothing
                // is requested and the dialog stays open.
                if (payType == 1) {//微信支付
                    requestWxPay(childId, amount);
                    dismiss();
                } else if (payType == 2) {
                    requestAliPay(childId, amount);
                    dismiss();
                }
                break;
            case R.id.iv_exit:
                dismiss();
                //dispose请求数据
                disposeRequest();
                break;
            case R.id.rl_pay_type_to_choose:
                PayTypeDialog dialog = new PayTypeDialog(context, (double) 0);
                dialog.show();
                // The listener is attached after show(); a chosen type flows into setPayType,
                // which stores it and updates the logo and label.
                dialog.setPayTypeListener(type -> setPayType(type));
                break;
        }
    }

    /**
     * An unknown type is still stored, but the logo and label keep their previous values.
     */
    private void setPayType(int payType) {
        this.payType = payType;
        if (payType == 0) {
            payTypeLogo.setImageResource(R.drawable.ic_issue_money);
            payTypeName.setText("学豆支付");
        } else if (payType == 1) {
            payTypeLogo.setImageResource(R.drawable.weixinpay);
            payTypeName.setText("微信支付");
        } else if (payType == 2) {
            payTypeLogo.setImageResource(R.drawable.alipay);
            payTypeName.setText("支付宝支付");
        }
    }

    /**
     * Shared by both request methods, so only one order request, WeChat or Alipay, is tracked at a
     * time.
     */
    private Disposable disposable;

    /**
     * 微信支付订单请求
     */
    private void requestWxPay(String childId, int amount) {
        // Cancels any earlier order request first. After this the field is null, so a new
        // subscription starts.
        disposeRequest();
        if (disposable == null) {
            disposable = RetrofitHelper.create(PayApi.class)
                    .wxPayForParent(childId, amount)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::handleWxPayResponse, this::handleWxPayError);
        }
    }

    private void handleWxPayResponse(ResultResponse response) throws Exception {
        // With no order in the response, WeChat is not opened; the request is still marked
        // finished.
        if (response.getResult() != null) {
            launchWxPay((WXPayResult) response.getResult());
        }
        disposable = null;
    }

    private void handleWxPayError(Throwable throwable) throws Exception {
        disposable = null;
        Logger.debugObjects("Constraints", "获取支付订单失败==", throwable.getMessage());
    }

    private void launchWxPay(WXPayResult result) {
        // The WeChat API is created and registered again here, replacing the instance from
        // initWxApi, before the request is sent.
        wxApi = WXAPIFactory.createWXAPI(AppInstance.getInstance().getContext(), null);
        wxApi.registerApp(AppConfig.getWxAppId());
        PayReq req = new PayReq();
        // Each field of the request comes from the server's order response. Only packageValue is
        // fixed in the client.
        req.appId = result.getAppId();
        req.partnerId = result.getPartnerId();
        req.prepayId = result.getPrepayId();
        req.nonceStr = result.getNonceStr();
        req.packageValue = "Sign=WXPay";
        req.sign = result.getSign();
        req.timeStamp = result.getTimeStamp();
        wxApi.sendReq(req);
    }

    private void initWxApi() {
        wxApi = WXAPIFactory.createWXAPI(AppInstance.getInstance().getContext(), null);
        wxApi.registerApp(AppConfig.getWxAppId());
    }

    //dispose请求数据
    private void disposeRequest() {
        if (disposable != null) {
            disposable.dispose();
            disposable=null;
        }
    }

    /**
     * 支付宝支付订单请求
     */
    private void requestAliPay(String childId, int amount) {
        disposeRequest();
        if (disposable == null) {
            disposable = RetrofitHelper.create(PayApi.class)
                    .aliPayForParent(childId, amount)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::handleAliPayResponse, this::handleAliPayError);
        }
    }

    /**
     * The result arrives as a Gson JsonObject and is parsed again with org.json to read its "body"
     * string. getString throws JSONException if that key is missing.
     */
    private void handleAliPayResponse(ResultResponse resultResponse) throws Exception {
        JsonObject result = (JsonObject) resultResponse.getResult();
        String msg = new JSONObject(result.toString()).getString("body");
        // payWithAliPay blocks until the Alipay flow ends, so it runs on its own thread rather
        // than on the main thread that delivered this response.
        Thread thread = new Thread(() -> {
            payWithAliPay(msg);
        });
        thread.start();
        // The field is cleared once the order arrives, so exit can no longer cancel the payment
        // started on the thread.
        disposable = null;
    }

    private void payWithAliPay(String msg) {
        // The outcome goes back through a Handler because this method runs on the worker thread
        // started in handleAliPayResponse. The toasts in handleMessage then run on the handler's
        // looper thread.
        Handler handler = resultHandler;
        PayTask payTask = new PayTask(ActivityStack.getInstance().getTopActivity());
        // The second argument asks the SDK to show its loading indicator while the call blocks.
        Map<String, String> result = payTask.payV2(msg, true);
        Logger.debug("Constraints", result.toString());

        Message message = new Message();
        message.obj = result;
        handler.sendMessage(message);
    }

    private void handleAliPayError(Throwable throwable) throws Exception {
        Logger.error("Constraints", throwable.getMessage());
        disposable = null;
    }

    /**
     * Built with the no-argument constructor, so the handler is bound to the looper of the thread
     * that constructed the dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Map<String, String> map = (Map<String, String>) msg.obj;
            AlipayResult alipayResult = new AlipayResult(map);
            Logger.debug("Constraints", String.format("recharge result:%s", alipayResult.toString()));
            String resultInfo = alipayResult.getResult();
            String resultStatus = alipayResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                ToastUtil.showLongToast("支付成功");
                EventBus.getInstance().post(new Event("receive_pay_sucess"));
            } else {
                // 判断resultStatus 为非"9000"则代表可能支付失败
                switch (resultStatus) {
                    case "6001":
                        ToastUtil.showShortToast("取消支付！");
                        break;
                    case "6002":
                        ToastUtil.showShortToast("网络错误！");
                        break;
                    case "4000":
                        ToastUtil.showShortToast("订单支付失败！");
                        break;
                    default:
                        ToastUtil.showShortToast("支付失败");
                        break;
                }
            }
        }
    };

}
