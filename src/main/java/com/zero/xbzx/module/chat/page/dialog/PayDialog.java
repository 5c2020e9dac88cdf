/*
 * Lets the user pay an amount, given as a string in hundredths, from a bottom sheet by in-app
 * balance (type 0), WeChat (type 1) or Alipay (type 2). onCreate shows the formatted amount,
 * starts loadAccount to fetch the balance and pay-password state that pick the default type, and
 * registers a password-update listener that the dismiss listener removes. The pay button routes by
 * payType: balance opens a password sub-dialog feeding balancePay2, while WeChat and Alipay
 * request payment data and hand it to the respective SDK. All three payment requests share
 * payDisposable, and each first disposes any request still in flight.
 */
package com.zero.xbzx.module.chat.page.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.pay.PayApi;
import com.zero.xbzx.api.pay.model.AccountInfo;
import com.zero.xbzx.api.pay.model.WXPayResult;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultCode;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.common.util.DeviceUtil;
import com.zero.xbzx.common.util.KeyboardUtil;
import com.zero.xbzx.common.util.PasswordUtils;
import com.zero.xbzx.common.util.ToastUtil;
import com.zero.xbzx.module.money.model.AlipayResult;
import com.zero.xbzx.module.money.presenter.SetPayPasswordActivity;
import com.zero.xbzx.ui.CommonAlertDialog;
import com.zero.xbzx.ui.PasswordEditView;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 支付Dialog
 */

public class PayDialog extends Dialog implements View.OnClickListener {

    /**
     * Amount as an integer string in 1/100 units; formatMoney parses it, so non-numeric text fails
     * when the dialog is created, and the unformatted string is what every payment request sends.
     */
    private String money;
    /**
     * Non-empty means a pay password exists; it is filled by the account query and by
     * PayPasswordUpdateListener, and checked before balance payment.
     */
    private String payPassword;
    private Context context;
    private IWXAPI wxApi;
    /**
     * 0 is balance, 1 is WeChat and 2 is Alipay; it stays 0 until loadAccount finishes, and any
     * other value makes the pay button do nothing.
     */
    private int payType;
    /**
     * Shared by the three payment requests; every success and error handler resets it to null so a
     * later payment can start.
     */
    private Disposable payDisposable;   // 支付请求
    private ImageView payTypeIcon;
    private TextView payTypeName;
    private String orderId;
    /**
     * Balance from the account query; it decides the default pay type and is passed to
     * PayTypeDialog.
     */
    private double balance;
    /**
     * Non-null only while the account query runs, which stops loadAccount from starting a second
     * query.
     */
    private Disposable accountDisposable;
    private PayPasswordUpdateListener passwordUpdateListener;   // 支付密码更新监听器

    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
            Logger.debug("Constraints","recharge result:" + payResult.toString());
            payResult.parseResult();

            //返回码拿到
            String resultStatus = payResult.getResultStatus();
            if (TextUtils.equals(resultStatus, "9000")) {
                ToastUtil.showLongToast("支付成功");
            } else {
                // 判断resultStatus 为非"9000"则代表可能支付失败
                switch (resultStatus) {
                    case "4000":
                        // 订单支付失败
                        ToastUtil.showShortToast("订单支付失败！");
                        break;
                    case "6001":
                        // 用户中途取消
                        ToastUtil.showShortToast("取消支付！");
                        break;
                    case "6002":
                        // 网络连接出错
                        ToastUtil.showShortToast("网络错误！");
                        break;
                    default:
                        // 其他错误
                        ToastUtil.showShortToast("充值失败");
                        break;
                }
            }
        }
    };

    /**
     * order is the order id sent with every payment request and money is the amount in hundredths;
     * the content view and the bottom, full-width window are set here so onCreate can find the
     * views.
     */
    public PayDialog(@NonNull Context context, String order,String money) {
        super(context, R.style.DialogMenu);
        this.context = context;
        this.money = money;
        this.orderId = order;
        initWxApi();
        View dlg = getLayoutInflater().inflate(R.layout.dialog_pay_question, null);
        setContentView(dlg, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(params);
        }
    }

    /**
     * Amount in 1/100 units: whole amounts without decimals, others with two decimals.
     */
    private static String formatMoney(String money) {
        int cents = Integer.valueOf(money);
        return cents % 100 == 0 ? String.valueOf(cents / 100) : String.format(Locale.US, "%.2f", cents / 100.0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //        总金额
        TextView tv_total = findViewById(R.id.tv_question_money);
        // "1500" displays as 15元, "1999" as 19.99元. Text that is not an integer throws
        // NumberFormatException here.
        String totalMoney = formatMoney(money);
        tv_total.setText(totalMoney + "元");
        Button btn_pay = findViewById(R.id.btn_pay_question_money);
        ImageView dismissView = findViewById(R.id.iv_exit);

        payTypeIcon = findViewById(R.id.iv_pay_type_logo);
        payTypeName = findViewById(R.id.tv_pay_type_name);

        // Runs asynchronously; until it finishes, the icon and name keep their layout defaults and
        // payType stays 0.
        loadAccount();

        btn_pay.setOnClickListener(this);
        dismissView.setOnClickListener(this);
        findViewById(R.id.rl_pay_type_to_choose).setOnClickListener(this);
        passwordUpdateListener = new PayPasswordUpdateListener();
        // Registered here and unregistered in the dismiss listener, so a password set while this
        // dialog is open updates payPassword.
        EventBus.getInstance().register(passwordUpdateListener);
        this.setOnDismissListener(dialog -> {
            if (passwordUpdateListener != null) {
                EventBus.getInstance().unregister(passwordUpdateListener);
            }
        });
    }


    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btn_pay_question_money) {
            // Without a pay password the user is offered SetPayPasswordActivity instead of the
            // password sub-dialog; once a password is set, the event listener makes the next click
            // go through.
            if (payType == 0) {   // 学豆支付
                if (TextUtils.isEmpty(payPassword)) {
                    CommonAlertDialog dialog = new CommonAlertDialog(context, -1);
                    dialog.setTile(-1);
                    dialog.setMessage("您未设置支付密码，请先设置支付密码");
                    dialog.setCancel("取消");
                    dialog.setConfirm("设置密码");
                    Dialog dialog1 = dialog.getDialog();
                    dialog.setOnOKListener(v2 -> {   // 前往设置支付密码
                        dialog1.dismiss();
                        Intent intent = new Intent(context, SetPayPasswordActivity.class);
                        context.startActivity(intent);
                    });
                    dialog.setOnCancelListener(v2 -> {
                        dialog1.dismiss();
                    });
                } else {
                    showBalancePayDialog(orderId,money);
                }
            } else if (payType == 1) {   // 微信支付
                // The dialog closes right after the request starts; dismissing does not dispose
                // payDisposable, so the request and the hand-off to the SDK still complete.
                wxPay2(orderId, money);
                PayDialog.this.dismiss();
            } else if (payType == 2) {   // 支付宝支付
                aliPay2(orderId,money);
                PayDialog.this.dismiss();
            }
        } else if (vid == R.id.iv_exit) {
            // Closing also disposes any payment request in flight, so its callbacks no longer run.
            PayDialog.this.dismiss();
            cancelPayRequest();
        } else if (vid == R.id.rl_pay_type_to_choose) {
            // The current balance goes to the chooser, and the selected type comes back through
            // the listener to updatePayType.
            PayTypeDialog payTypeDialog = new PayTypeDialog(context, balance);
            payTypeDialog.show();
            payTypeDialog.setPayTypeListener(type -> updatePayType(type));
        }
    }

    /**
     * 更新支付方式
     *
     * @param payType
     */
    private void updatePayType(int payType) {
        // payType is stored even for values other than 0, 1 and 2, in which case the icon and name
        // keep their previous state.
        this.payType = payType;
        if (payType == 0) {
            payTypeIcon.setImageResource(R.drawable.ic_issue_money);
            payTypeName.setText("学豆支付");
        } else if (payType == 1) {
            payTypeIcon.setImageResource(R.drawable.weixinpay);
            payTypeName.setText("微信支付");
        } else if (payType == 2) {
            payTypeIcon.setImageResource(R.drawable.alipay);
            payTypeName.setText("支付宝支付");
        }
    }

    /**
     * 查询用户的学豆余额
     */
    private void loadAccount() {
        // Skips the call while a query is already in flight; both handlers reset the field so a
        // later call can query again.
        if (accountDisposable == null) {
            accountDisposable = RetrofitHelper.create(PayApi.class)
                    .queryAccount()
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        AccountInfo account = response.getResult();
                        payPassword = account.getPassword();
                        balance = account.getAmount();
                        // Example: a balance of 1.0 selects WeChat, while 1.5 selects balance
                        // payment.
                        if (balance > 1) {  // 如果学豆余额大于1则默认使用学豆支付
                            payType = 0;
                            payTypeIcon.setImageResource(R.drawable.ic_issue_money);
                            payTypeName.setText("学豆支付");
                        } else {
                            payType = 1;
                            payTypeIcon.setImageResource(R.drawable.weixinpay);
                            payTypeName.setText("微信支付");
                        }
                        accountDisposable = null;
                    }, throwable -> {
                        Logger.error("AccountInfo", throwable.getMessage());
                        payType = 1;
                        payTypeIcon.setImageResource(R.drawable.weixinpay);
                        payTypeName.setText("微信支付");
                        accountDisposable = null;
                    });
        }
    }

    //    通过学豆支付
    private void showBalancePayDialog(String orderId, String money) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.layout_pay_by_balance, null);
        // A separate dialog holds the password input; it is shown before its content is set, and a
        // touch outside does not close it.
        Dialog dialog = new Dialog(context);
        dialog.show();
        dialog.setContentView(linearLayout);
//        点击dialog外部不消失
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        //设置弹框出现的位置
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
        }
        // Same formatting as onCreate, shown with a ￥ prefix.
        String totalMoney = formatMoney(money);
//        设置问题的要支付的钱
        ((TextView) linearLayout.findViewById(R.id.tv_pay_money)).setText("￥" +totalMoney);
        PasswordEditView passwordEditView = linearLayout.findViewById(R.id.input_pay_password);
        // Fires once the password input reports completion. The raw money string, not the
        // formatted figure, is sent.
        passwordEditView.setOnFinishInput((password) -> {
            // The password is passed raw and is encrypted inside balancePay2.
            balancePay2(orderId,money,dialog, passwordEditView,password);
        });
        linearLayout.findViewById(R.id.iv_close_dlg).setOnClickListener(v -> {
//           隐藏当前dialog
            dialog.dismiss();
        });

        passwordEditView.setOnClickListener(v -> {
            // A tap on the input requests focus after a 100 ms delay rather than at once.
            new Handler().postDelayed(passwordEditView::requestFocus, 100);
        });
        // Focuses the input and toggles the keyboard 300 ms after the sub-dialog is shown.
        new Handler().postDelayed(() -> focusEditText(passwordEditView), 300);
    }

    private void balancePay2(String orderId,String money,Dialog dialog,PasswordEditView passwordInput,String inputPassword) {
        // Disposes any earlier payment request first, so finishing the input a second time
        // replaces the request rather than doubling it.
        cancelPayRequest();
        if (payDisposable == null) {
            // Only the encrypted form of the password goes into the request.
            String encrypt = PasswordUtils.encrypt(inputPassword);
            // Unlike the account, WeChat and Alipay requests, this chain has no processorResult
            // step, so the response code is checked here directly.
            payDisposable = RetrofitHelper.create(PayApi.class)
                    .balancePay(orderId, money, encrypt, 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
//                                成功及其错误处理
                        ResultCode code = response.getCode();
                        // On 200, both the password sub-dialog and this dialog close.
                        if (code.code() == 200) {
                            dialog.dismiss(); // 密码弹窗
                            PayDialog.this.dismiss();   // 支付弹出
                            ToastUtil.showLongToast("支付成功!");
                        } else {
                            ToastUtil.showLongToast(response.getMessage());
                        if (code.code() == -1) {    // 密码错误
//                            清空已经输入的内容
                            passwordInput.setText("");
//                            显示重新输入的对话框
                            CommonAlertDialog alertDialog = new CommonAlertDialog(context, -1);
                            alertDialog.setTile(-1);
                            alertDialog.setMessage("支付密码不正确");
                            alertDialog.setCancel("重新输入");
                            alertDialog.setConfirm("忘记密码");
                            Dialog dialog1 = alertDialog.getDialog();
                            alertDialog.setOnOKListener(v -> {   // 前往设置支付密码
                                dialog1.dismiss();
                                dialog.dismiss();
                                Intent intent = new Intent(context, SetPayPasswordActivity.class);
                                context.startActivity(intent);
                            });
                            alertDialog.setOnCancelListener(v -> {
                                dialog1.dismiss();
                            });

                            // When the alert closes, the input is focused again after 300 ms, but
                            // only on the one device brand that DeviceUtil reports.
                            dialog1.setOnDismissListener(dialog2 -> {
                                if ("xiaomi".equalsIgnoreCase(DeviceUtil.getBrand())) {
                                    new Handler().postDelayed(() -> focusEditText(passwordInput), 300);
                                }
                            });
                        } else if (code.code() == -2) {
                            ToastUtil.showLongToast(response.getMessage());
                        }
                    }
                        payDisposable = null;
                    }, throwable -> {
                        // Any error closes the password sub-dialog, so the user has to press pay
                        // again to retry.
                        dialog.dismiss();
                        ToastUtil.showLongToast("支付失败");
                        payDisposable = null;
                        Logger.debugObjects("Constraints", "获取支付订单失败==", throwable.getMessage());
                    });
        }
    }

    private void wxPay2(String orderId,String money) {
        cancelPayRequest();
        if (payDisposable == null) {
            payDisposable = RetrofitHelper.create(PayApi.class)
                    .wxPay(orderId, money, 2, 0)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        // A null result does nothing beyond clearing payDisposable, and the user
                        // gets no message.
                        if (response.getResult() != null) {
                            startWxPay(response.getResult());
                        }
                        payDisposable = null;
                    }, throwable -> {
                        payDisposable = null;
                        Logger.debugObjects("Constraints", "获取支付订单失败==", throwable.getMessage());
                    });
        }
    }

    private void startWxPay(WXPayResult result) {
        // Creates and registers a fresh API instance with the configured app id, replacing the one
        // from initWxApi, before the request is sent.
        wxApi = WXAPIFactory.createWXAPI(AppInstance.getInstance().getContext(), null);
        wxApi.registerApp(AppConfig.getWxAppId());
        PayReq req = new PayReq();
        // Every field except packageValue is copied unchanged from the server's response;
        // packageValue is a fixed string.
        req.appId = result.getAppId();
        req.partnerId = result.getPartnerId();
        req.prepayId = result.getPrepayId();
        req.nonceStr = result.getNonceStr();
        req.packageValue = "Sign=WXPay";
        req.sign = result.getSign();
        req.timeStamp = result.getTimeStamp();
        // Hands the request to the WeChat SDK; this class does not handle the outcome.
        wxApi.sendReq(req);
    }

    /**
     * Called from the constructor, so wxApi is registered before any payment starts.
     */
    private void initWxApi() {
        wxApi = WXAPIFactory.createWXAPI(AppInstance.getInstance().getContext(), null);
        wxApi.registerApp(AppConfig.getWxAppId());
    }

    /**
     * 取消支付请求
     */
    private void cancelPayRequest() {
        // Leaves payDisposable null, which each pay method checks before starting a new request.
        if (payDisposable != null) {
            payDisposable.dispose();
            payDisposable = null;
        }
    }

    private void aliPay2(String orderId,String money) {
        cancelPayRequest();
        if (payDisposable == null) {
            payDisposable = RetrofitHelper.create(PayApi.class)
                    .aliPay(orderId, money, 2, 0)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onAlipayOrderReceived, this::onAliPayError);
        }
    }

    private void onAlipayOrderReceived(ResultResponse response) throws Exception {
        // The result is cast to a Gson JsonObject and re-parsed with org.json to read the "body"
        // string; a missing key throws JSONException.
        JsonObject result = (JsonObject) response.getResult();
        JSONObject object = new JSONObject(result.toString());
        String orderInfo = object.getString("body");
        // payV2 must not run on the main thread, so it runs on a new thread and its result map
        // reaches payHandler as a Message.
        Thread payThread = new Thread(() -> {
            // The top activity from ActivityStack hosts the payment page.
            PayTask alipay = new PayTask(ActivityStack.getInstance().getTopActivity());
            Map<String, String> result1 = alipay.payV2(orderInfo, true);
            Logger.debug("Constraints", result1.toString());
            // 将支付结果封装到消息中
            Message msg = new Message();
            msg.obj = result1;
            payHandler.sendMessage(msg);
        });
        payThread.start();
        // Cleared as soon as the thread starts; the payment itself is no longer tied to a
        // disposable, so cancelPayRequest cannot stop it.
        payDisposable = null;
    }

    private void onAliPayError(Throwable throwable) throws Exception {
        Logger.error("Constraints", throwable.getMessage());
        payDisposable = null;
    }

    /**
     * Does nothing on null; otherwise re-enables focus and clicks on the input before requesting
     * focus, then toggles the keyboard for the top activity.
     */
    private void focusEditText(EditText editText) {
        if (editText != null) {
            editText.setFocusable(true);
            editText.setClickable(true);
            editText.setFocusableInTouchMode(true);
            editText.setEnabled(true);
            editText.requestFocus();
            KeyboardUtil.toggleKeyboard(ActivityStack.getInstance().getTopActivity());
        }
    }

    /**
     * An inner class, so onEvent can write payPassword on the enclosing dialog.
     */
    private class PayPasswordUpdateListener extends EventSubscriber {

        @Override
        public String getTag() {
            return "pay_password_update_event";
        }

        @Override
        public void onEvent(Event e) {
            if (e != null) {
                // Any non-null event sets payPassword to a fixed non-empty string; the real
                // password is never stored, only that one now exists, which is all the isEmpty
                // check in onClick needs.
                payPassword = "payPassword";
            }
        }
    }
}
