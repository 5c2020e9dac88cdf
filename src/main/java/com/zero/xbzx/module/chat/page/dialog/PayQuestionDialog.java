/*
 * Bottom-sheet dialog for paying a reward on a question session. The user picks an amount between
 * the group's minimum and maximum in steps of 100, and a payment route: account balance, parent
 * card, WeChat Pay or Alipay, optionally with a voucher. onCreate wires the views, registers two
 * EventBus subscribers that are dropped on dismiss, and starts two requests: one for the account,
 * which picks the default route and shows whether a pay password exists, and one for the voucher
 * count. The pay button dispatches on selectedPayType. Balance and parent card go through a
 * password dialog, or a password setup dialog first, while WeChat and Alipay fetch a server order
 * and hand it to the SDK. Network calls run on the io scheduler, deliver on the main thread, and
 * keep their Disposable in a field that also acts as an in-flight guard.
 */
package com.zero.xbzx.module.chat.page.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.pay.PayApi;
import com.zero.xbzx.api.pay.model.AccountInfo;
import com.zero.xbzx.api.pay.model.PayVoucherInfo;
import com.zero.xbzx.api.pay.model.VoucherInfo;
import com.zero.xbzx.api.pay.model.WXPayResult;
import com.zero.xbzx.api.user.UserAuthApi;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.exception.ApiException;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultCode;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.common.util.DeviceUtil;
import com.zero.xbzx.common.util.KeyboardUtil;
import com.zero.xbzx.common.util.PasswordUtils;
import com.zero.xbzx.common.util.ToastUtil;
import com.zero.xbzx.module.chat.page.presenter.PayVoucherListActivity;
import com.zero.xbzx.module.money.model.AlipayResult;
import com.zero.xbzx.module.money.presenter.SetPayPasswordActivity;
import com.zero.xbzx.ui.CommonAlertDialog;
import com.zero.xbzx.ui.PasswordEditView;
import com.zero.xbzx.ui.UIToast;

import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Serves as the click listener for every clickable view in the layout and as the listener of the
 * teacher RadioGroup, so onClick dispatches on the view id.
 */
public class PayQuestionDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Context given at construction; it inflates and hosts the secondary password dialogs and
     * starts activities from them.
     */
    private final Context context;
    /**
     * Entries from the two steps of the password setup dialog, compared with equals on confirm, so
     * both start as empty strings rather than null.
     */
    private String firstPassword = "";
    private String confirmPassword = "";
    private RadioGroup teacherGroup;
    private RadioButton normalTeacherButton;
    private RadioButton bestTeacherButton;
    private String dialogTitle;
    /**
     * Holds the set-password request while it runs; setPayPassword ignores new calls until either
     * callback clears it.
     */
    private Disposable passwordSetDisposable;

    /**
     * Catches the event that setPayPassword posts after a successful setup, so the next pay click
     * opens the password entry dialog instead of the setup dialog again.
     */
    private class PayPasswordUpdateListener extends EventSubscriber {

        @Override
        public String getTag() {
            return "pay_password_update_event";
        }

        @Override
        public void onEvent(Event event) {
            if (event != null) {
                // Any non-empty value works, because onClick only tests accountPassword with
                // TextUtils.isEmpty.
                accountPassword = "payPassword";
            }
        }
    }

    private PayPasswordUpdateListener payPasswordListener;

    /**
     * Runs on dismiss. payPasswordListener is assigned in onCreate next to both registrations, so
     * the null check skips unregistering when onCreate never ran.
     */
    private void unregisterListeners(DialogInterface dialog) {
        if (payPasswordListener != null) {
            EventBus.getInstance().unregister(payPasswordListener);
            EventBus.getInstance().unregister(voucherSelectListener);
        }
    }

    private TextView minusView;
    private TextView plusView;
    private TextView payAmountView;
    private TextView titleView;
    private TextView balanceView;

    /**
     * Stepper bounds copied from the group in onCreate, in hundredths of the displayed unit (the
     * labels divide by 100).
     */
    private int minMoney;
    private int maxMoney;
    /**
     * payAmount is what gets sent to the server; currentAmount is the stepper position, clamped to
     * minMoney..maxMoney. Both start at group.getMoney().
     */
    private int payAmount;
    private int currentAmount;

    private Disposable accountDisposable;
    private Disposable voucherDisposable;
    /**
     * Pay password as returned by queryAccount; while it is empty or null the balance and
     * parent-card routes open the setup dialog (getPriority) instead of the entry dialog.
     */
    private String accountPassword;
    /**
     * Account balance in hundredths, displayed divided by 100 and used to choose the default
     * route.
     */
    private double balance;

    public ImageButton commonCheckButton;
    public ImageButton weixinCheckButton;
    public ImageButton alipayCheckButton;
    public ImageButton parentCardCheckButton;
    /**
     * Created and registered in the constructor, and created again in launchWechatPay before each
     * request.
     */
    private IWXAPI wxApi;
    /**
     * In-flight payment request. Every pay method calls cancelRequests first and then assigns a
     * new request; each callback clears the field.
     */
    private Disposable payDisposable;
    private String sessionId;
    private AoGroup group;
    private TextView voucherCountView;

    private int questionType;
    //支付方式 0 余额，1 微信，2 支付宝，5 家长卡余额
    private int selectedPayType;
    /**
     * Voucher delivered through voucherSelectListener; null means paying without a voucher.
     */
    private VoucherInfo selectedVoucher;
    private RelativeLayout parentCardLayout;
    private View parentCardSeparator;
    private TextView parentCardBalanceView;
    /**
     * Voucher amount subtracted for display in the password dialog; it is updated on a balance or
     * parent-card pay click when a voucher is selected.
     */
    private int voucherAmount;

    /**
     * 发起悬赏弹窗
     */
    public PayQuestionDialog(@NonNull Context context, String sessionId, AoGroup group, int questionType, String title) {
        // The constructor only inflates the layout and positions the window. View lookups and
        // requests wait for onCreate, which runs the first time the dialog is shown.
        super(context, R.style.DialogMenu);
        this.context = context;
        this.group = group;
        this.sessionId = sessionId;
        this.questionType = questionType;
        dialogTitle = title;
        // Registers the app with the WeChat SDK before any order is requested.
        initWechatApi();
        View view = getLayoutInflater().inflate(R.layout.dialog_pay_question_new, null);
        ViewGroup.LayoutParams mlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view, mlp);

        // Anchors the dialog to the bottom of the screen at full width, as a bottom sheet.
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView = (TextView) findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(dialogTitle)) {
            titleView.setText(dialogTitle);
        }

        parentCardLayout = (RelativeLayout) findViewById(R.id.rl_type_parent_card);
        parentCardSeparator = (View) findViewById(R.id.view_parent_card_separate);

        voucherCountView = (TextView) findViewById(R.id.tv_voucher_available_count);
        Button payQuestionMoneyButton = (Button) findViewById(R.id.btn_pay_question_money);
        ImageView closeDialogButton = (ImageView) findViewById(R.id.iv_exit);
        teacherGroup = (RadioGroup) findViewById(R.id.rg_select_teacher_one);
        teacherGroup.setOnCheckedChangeListener(this);
        normalTeacherButton = (RadioButton) findViewById(R.id.rb_normal_teacher);
        bestTeacherButton = (RadioButton) findViewById(R.id.rb_best_teacher);
        // The teacher options show the group's bounds divided by 100; for example, a minimum of
        // 500 reads 5学豆(普通老师).
        normalTeacherButton.setText(group.getMinMoney() / 100 + "学豆(普通老师)");
        bestTeacherButton.setText(group.getMaxMoney() / 100 + "学豆(金牌老师)");
        payQuestionMoneyButton.setOnClickListener(this);
        closeDialogButton.setOnClickListener(this);
        //监听支付密码更新事件
        payPasswordListener = new PayPasswordUpdateListener();
        // Registration happens here rather than in the constructor, so it is paired with the
        // unregistration in the dismiss listener set just below.
        EventBus.getInstance().register(payPasswordListener);
        //监听选中代金券事件
        EventBus.getInstance().register(voucherSelectListener);
        // Both subscribers are dropped on any dismiss, so later events no longer reach this
        // dialog's views.
        setOnDismissListener(dialog -> unregisterListeners(dialog));

        // The bounds must be set before the minus styling check below and before any stepper click
        // reads them.
        minMoney = group.getMinMoney();
        maxMoney = group.getMaxMoney();

        commonCheckButton = (ImageButton) findViewById(R.id.btn_checked_common);
        parentCardCheckButton = (ImageButton) findViewById(R.id.btn_checked_parent_card);
        weixinCheckButton = (ImageButton) findViewById(R.id.btn_checked_weixinpay);
        alipayCheckButton = (ImageButton) findViewById(R.id.btn_checked_alipay);
        minusView = (TextView) findViewById(R.id.tv_jian);
        plusView = (TextView) findViewById(R.id.tv_plus);
        payAmountView = (TextView) findViewById(R.id.tv_question_pay);
        balanceView = (TextView) findViewById(R.id.tv_has_money);
        parentCardBalanceView = (TextView) findViewById(R.id.tv_parent_card_money);

        // The stepper starts from the group's current amount; for example, 500 is shown through
        // text_account_pay_money as 5.
        payAmount = group.getMoney();
        currentAmount = group.getMoney();

        payAmountView.setText(getContext().getString(R.string.text_account_pay_money, group.getMoney() / 100));

        minusView.setOnClickListener(this);
        plusView.setOnClickListener(this);

        View commonTypeView = findViewById(R.id.rl_common_type);
        View parentCardView = findViewById(R.id.rl_type_parent_card);
        View alipayView = findViewById(R.id.rl_alipay_type);
        View weixinTypeView = findViewById(R.id.rl_weixin_pay_type);
        View voucherView = findViewById(R.id.ll_voucher_click);

        commonTypeView.setOnClickListener(this);
        parentCardView.setOnClickListener(this);
        alipayView.setOnClickListener(this);
        weixinTypeView.setOnClickListener(this);
        voucherView.setOnClickListener(this);
        // Loads the account asynchronously. Until it returns, selectedPayType stays at its default
        // of 0.
        getTag();
        // The minus button gets the usable style only when there is room above the minimum. The
        // plus button keeps its layout style.
        if (currentAmount > minMoney) {
            minusView.setTextColor(Color.parseColor("#007AFF"));
            minusView.setBackgroundResource(R.drawable.shape_blue_stoke_bg);
        }
        loadVoucherList();
    }


    @SuppressLint("HandlerLeak")
    private Handler payResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the map returned by PayTask.payV2, wrapped to read its status fields.
            AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
            /**
             * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            Logger.debug("Constraints", "recharge result:" + payResult.toString());
            payResult.getResult();
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                ToastUtil.showLongToast("支付成功");
                // Same success event that the balance and parent-card routes post.
                EventBus.getInstance().post(new Event("receive_pay_sucess"));
            } else {
                String tip;
                // 判断resultStatus 为非"9000"则代表可能支付失败
                switch (resultStatus) {
                    case "6001":
                        tip = "取消支付！";
                        ToastUtil.showShortToast(tip);
                        break;
                    case "6002":
                        tip = "网络错误！";
                        ToastUtil.showShortToast(tip);
                        break;
                    case "4000":
                        tip = "订单支付失败！";
                        ToastUtil.showShortToast(tip);
                        break;
                    default:
                        ToastUtil.showShortToast("充值失败");
                        break;
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A voucher that covers the whole amount bypasses the selected route: payByBalance sends
        // the voucher alone, with no password.
        if (id == R.id.btn_pay_question_money) {
            if (selectedVoucher != null && selectedVoucher.getAmount() == payAmount) {
                payByBalance(sessionId);
                return;
            }
            // Null when no voucher is chosen; it is passed through to every route's request.
            String voucherId = selectedVoucher == null ? null : selectedVoucher.getId();
            //余额和家长卡需要输入密码
            if (selectedPayType == 0 || selectedPayType == 5) {
                if (selectedVoucher != null) {
                    voucherAmount = selectedVoucher.getAmount();
                }
                // With no known password, the setup dialog opens. After setup succeeds, the update
                // event fills accountPassword and a second pay click reaches the entry dialog.
                if (TextUtils.isEmpty(accountPassword)) {
                    getPriority();
                } else {
                    // isAccount is true for the balance route (0) and false for the parent card
                    // (5).
                    showPayByBalanceDialog(selectedPayType == 0, sessionId, payAmount, voucherAmount, voucherId);
                }

            } else if (selectedPayType == 1) {
                // The dialog closes right away while the order request keeps running;
                // launchWechatPay fires when the order arrives.
                payByWechat(sessionId, payAmount + "", voucherId);
                dismiss();
                //支付宝
            } else if (selectedPayType == 2) {
                payByAlipay(sessionId, payAmount + "", voucherId);
                dismiss();
            }
        } else if (id == R.id.iv_exit) {
            // Closing also cancels any payment or voucher request still in flight; the account
            // request is not cancelled.
            dismiss();
            cancelRequests();
        } else if (id == R.id.rl_common_type) {
            // Each route click sets the type and selects only its own check mark, keeping the four
            // marks mutually exclusive.
            selectedPayType = 0;
            alipayCheckButton.setSelected(false);
            weixinCheckButton.setSelected(false);
            commonCheckButton.setSelected(true);
            parentCardCheckButton.setSelected(false);
        } else if (id == R.id.rl_type_parent_card) {
            selectedPayType = 5;
            alipayCheckButton.setSelected(false);
            weixinCheckButton.setSelected(false);
            commonCheckButton.setSelected(false);
            parentCardCheckButton.setSelected(true);
        } else if (id == R.id.rl_alipay_type) {
            selectedPayType = 2;
            alipayCheckButton.setSelected(true);
            weixinCheckButton.setSelected(false);
            commonCheckButton.setSelected(false);
            parentCardCheckButton.setSelected(false);
        } else if (id == R.id.rl_weixin_pay_type) {
            //微信支付
            selectedPayType = 1;
            alipayCheckButton.setSelected(false);
            weixinCheckButton.setSelected(true);
            commonCheckButton.setSelected(false);
            parentCardCheckButton.setSelected(false);
        } else if (id == R.id.tv_jian) {
            // Steps down by 100. With min 300 at 400, one click reaches 300, which equals min, so
            // payAmount drops to 300 and minus goes gray. Another click computes 200, payAmount
            // stays 300 and currentAmount snaps back to 300.
            currentAmount = currentAmount - 100;
            if (currentAmount <= minMoney) {
                minusView.setTextColor(Color.parseColor("#e2e2e2"));
                minusView.setBackgroundResource(R.drawable.shape_dark_gray_stoke_bg);
                if (currentAmount == minMoney) {
                    payAmount = payAmount - 100;
                    payAmountView.setText(getContext().getString(R.string.text_account_pay_money, payAmount / 100));
                }
                currentAmount = minMoney;
            } else {
                payAmount = payAmount - 100;
                payAmountView.setText(getContext().getString(R.string.text_account_pay_money, payAmount / 100));
                minusView.setTextColor(Color.parseColor("#007AFF"));
                minusView.setBackgroundResource(R.drawable.shape_blue_stoke_bg);
            }
            // Any step down leaves room below the maximum, so plus gets the usable style back.
            plusView.setTextColor(Color.parseColor("#007AFF"));
            plusView.setBackgroundResource(R.drawable.shape_blue_stoke_bg);
        } else if (id == R.id.tv_plus) {
            // Mirror of the minus branch. With max 800 at 700, a click reaches 800 and pays 800. A
            // further click computes 900, leaves payAmount at 800 and clamps currentAmount to 800.
            currentAmount = currentAmount + 100;
            if (currentAmount >= maxMoney) {
                plusView.setTextColor(Color.parseColor("#e2e2e2"));
                plusView.setBackgroundResource(R.drawable.shape_dark_gray_stoke_bg);
                if (currentAmount == maxMoney) {
                    payAmount = payAmount + 100;
                    payAmountView.setText(getContext().getString(R.string.text_account_pay_money, payAmount / 100));
                }
                currentAmount = maxMoney;
            } else {
                payAmount = payAmount + 100;
                plusView.setTextColor(Color.parseColor("#007AFF"));
                plusView.setBackgroundResource(R.drawable.shape_blue_stoke_bg);
                payAmountView.setText(getContext().getString(R.string.text_account_pay_money, payAmount / 100));
            }
            minusView.setTextColor(Color.parseColor("#007AFF"));
            minusView.setBackgroundResource(R.drawable.shape_blue_stoke_bg);
        } else if (id == R.id.ll_voucher_click) {
            // Opens the voucher list; the chosen voucher comes back as a select_pay_voucher event,
            // not as an activity result.
            Intent intent = new Intent(getContext(), PayVoucherListActivity.class);
            getContext().startActivity(intent);
        }
    }

    /**
     * 从云端拉取账户信息，并初始化账户显示
     */
    private void getTag() {
        // Skips if a query is already running. Both callbacks clear the field, so a later call can
        // query again.
        if (accountDisposable == null) {
            accountDisposable = RetrofitHelper
                    .create(PayApi.class)
                    .queryAccount()
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> {
                        AccountInfo accountInfo = resultResponse.getResult();
                        accountPassword = accountInfo.getPassword();
                        balance = accountInfo.getAmount();
                        // Displayed as balance / 100.0, so 1234 becomes 12.34 before formatting.
                        balanceView.setText(getContext().getString(R.string.text_account_balance_new, balance / 100.0D));
                        // The parent card row and its separator are shown only when the account
                        // reports a nonzero open flag.
                        parentCardLayout.setVisibility(accountInfo.getIsOpenParentCard() != 0 ? View.VISIBLE : View.GONE);
                        parentCardSeparator.setVisibility(accountInfo.getIsOpenParentCard() != 0 ? View.VISIBLE : View.GONE);
                        parentCardBalanceView.setText(getContext().getString(R.string.text_parent_card_balance_new, accountInfo.getParentCardAmount() / 100.0D));
                        // Default route: balance when it exceeds 1 (in hundredths), otherwise
                        // WeChat Pay.
                        if (balance > 1) {
                            selectedPayType = 0;
                            alipayCheckButton.setSelected(false);
                            weixinCheckButton.setSelected(false);
                            commonCheckButton.setSelected(true);
                            parentCardCheckButton.setSelected(false);
                        } else {
                            selectedPayType = 1;
                            alipayCheckButton.setSelected(false);
                            weixinCheckButton.setSelected(true);
                            commonCheckButton.setSelected(false);
                            parentCardCheckButton.setSelected(false);
                        }
                        accountDisposable = null;
                    }, throwable -> {
                        Logger.error("AccountInfo", throwable.getMessage());
                        // On failure the route falls back to WeChat Pay (type 1).
                        selectedPayType = 1;
                        accountDisposable = null;
                    });
        }
    }

    /**
     * 设置支付密码
     */
    private void getPriority() {
        // Builds a separate bottom dialog for a two-step pay password setup, shown over the pay
        // dialog, which stays open beneath it.
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_set_pay_password, null);
        final Dialog dialog = new Dialog(context, R.style.custom_dialog2);
        dialog.show();
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.BOTTOM);
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);

        }

        PasswordEditView firstPasswordView = (PasswordEditView) layout.findViewById(R.id.input_set_password);
        PasswordEditView confirmPasswordView = (PasswordEditView) layout.findViewById(R.id.input_set_password_two);
        TextView typeTextView = (TextView) layout.findViewById(R.id.tv_set_password_tip);
        TextView typeTitleTextView = (TextView) layout.findViewById(R.id.tv_set_title);
        Button firstPasswordButton = (Button) layout.findViewById(R.id.btn_set_password_next);
        Button secondPasswordButton = (Button) layout.findViewById(R.id.btn_set_password_ok);

        //设置密码的时候，按钮是不可点击的
        firstPasswordButton.setClickable(false);
        firstPasswordButton.setEnabled(false);
        secondPasswordButton.setClickable(false);
        secondPasswordButton.setEnabled(false);
        // Clears the first entry from any earlier attempt. confirmPassword is always overwritten
        // before the OK button can be enabled, since only its input callback enables OK.
        firstPassword = "";

        // PasswordEditView calls this once input is complete; that is the only place the Next
        // button is enabled.
        firstPasswordView.setOnFinishInput(string -> {
            firstPasswordButton.setClickable(true);
            firstPasswordButton.setEnabled(true);
            firstPassword = string;
        });

        confirmPasswordView.setOnFinishInput(string -> {
            secondPasswordButton.setClickable(true);
            secondPasswordButton.setEnabled(true);
            confirmPassword = string;
        });

        // Next swaps to the confirm field and focuses it 300 ms later, after the visibility
        // changes have taken effect.
        firstPasswordButton.setOnClickListener(view -> {
            typeTitleTextView.setText("请确认支付密码");
            typeTextView.setText("设置一个六位数字的支付密码");
            typeTextView.setTextColor(context.getResources().getColor(R.color.common_text_gray_color));
            firstPasswordButton.setVisibility(View.GONE);
            secondPasswordButton.setVisibility(View.VISIBLE);
            firstPasswordView.setVisibility(View.GONE);
            confirmPasswordView.setVisibility(View.VISIBLE);

            confirmPasswordView.setOnClickListener(v -> new Handler().postDelayed(confirmPasswordView::requestFocus, 100));
            new Handler().postDelayed(() -> focusEditText(confirmPasswordView), 300);
        });

        // Equal entries are submitted together with this setup dialog, which setPayPassword
        // dismisses on success or failure. A mismatch resets to the first step with both fields
        // cleared and both buttons disabled.
        secondPasswordButton.setOnClickListener(view -> {
            boolean isTheSame = firstPassword.equals(confirmPassword);
            if (isTheSame) {
                setPayPassword(confirmPassword, dialog);
            } else {
                typeTitleTextView.setText("请先设置支付密码");
                typeTextView.setText("两次密码输入不一致，请重新设置");
                typeTextView.setTextColor(context.getResources().getColor(R.color.red_text_color));
                firstPasswordButton.setVisibility(View.VISIBLE);
                secondPasswordButton.setVisibility(View.GONE);
                firstPasswordView.setVisibility(View.VISIBLE);
                firstPasswordView.setText("");
                confirmPasswordView.setVisibility(View.GONE);
                confirmPasswordView.setText("");
                UIToast.show("两次密码输入不一致！");

                firstPasswordButton.setClickable(false);
                firstPasswordButton.setEnabled(false);
                secondPasswordButton.setClickable(false);
                secondPasswordButton.setEnabled(false);
            }
        });

        View closeButton = layout.findViewById(R.id.iv_close_set_password);

        // Closing here leaves accountPassword empty, so the next pay click opens setup again.
        closeButton.setOnClickListener(view -> dialog.dismiss());

        // Tapping the field requests focus again after a short delay.
        firstPasswordView.setOnClickListener(view -> {
            new Handler().postDelayed(firstPasswordView::requestFocus, 100);
        });
        //调用方法显示键盘
        new Handler().postDelayed(() -> focusAndShowKeyboard(firstPasswordView), 300);
    }

    /**
     * 显示输入支付密码框
     */
    private void showPayByBalanceDialog(boolean isAccount, String questionId, int money, int voucherAmount, String voucherId) {
        // Password entry dialog for the balance route (isAccount true) or the parent-card route;
        // completing the password submits the payment at once.
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_pay_by_balance, null);
        final Dialog dialog = new Dialog(context, R.style.custom_dialog2);
        dialog.show();
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.BOTTOM);
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }
        // The shown amount is money minus the voucher, in hundredths, with one decimal: money 800
        // and voucher 300 show 5.0. The request still carries money and the voucher id.
        double payAmount1 = (money - voucherAmount) * 1D / 100D;
        TextView payTextView = (TextView) layout.findViewById(R.id.tv_pay_money);
        DecimalFormat formate = new DecimalFormat("0.0");
        payTextView.setText("" + formate.format(payAmount1));
        PasswordEditView passwordView = (PasswordEditView) layout.findViewById(R.id.input_pay_password);
        // Fires when the password is complete, with the entered digits as string.
        passwordView.setOnFinishInput(string -> payByBalanceWithVoucher(isAccount, questionId, money, voucherId, dialog, passwordView, string));
        //关闭
        layout.findViewById(R.id.iv_close_dlg).setOnClickListener(view -> dialog.dismiss());

        // Tapping the field requests focus again after a short delay; the first focus and keyboard
        // come from the delayed call below.
        passwordView.setOnClickListener(view -> {
            new Handler().postDelayed(passwordView::requestFocus, 100);
        });

        new Handler().postDelayed(() -> focusAndShowKeyboard(passwordView), 300);
    }

    private void payByBalanceWithVoucher(boolean isAccount, String questionId, int money, String voucherId, Dialog dialog, PasswordEditView passwordView, String string) {
        // cancelRequests has just cleared payDisposable, so the guard below passes and this
        // request replaces any pending one.
        cancelRequests();
        if (payDisposable == null) {
            // Only the PasswordUtils.encrypt form of the entry is passed to the API.
            String md5Pwd = PasswordUtils.encrypt(string);
            Observable<? extends ResultResponse> payObservable;
            if (isAccount) {
                payObservable = RetrofitHelper
                        .create(PayApi.class)
                        .balancePayWithVoucher(questionId, money + "", md5Pwd, voucherId);
            } else {
                payObservable = RetrofitHelper
                        .create(PayApi.class)
                        .parentCardPayWithVoucher(questionId, money + "", md5Pwd, voucherId);
            }
            // This chain has no processorResult step, so the raw response code is checked in the
            // consumer.
            payDisposable = payObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> {
                        ResultCode resultCode = resultResponse.getCode();
                        // 200 closes both dialogs and posts the success event.
                        if (resultCode.code() == 200) {
                            dialog.dismiss();
                            dismiss();
                            EventBus.getInstance().post(new Event("receive_pay_sucess"));
                        } else {
                            ToastUtil.showLongToast(resultResponse.getMessage());
                            // For -1, the entry is cleared and an alert offers retry or the
                            // password reset screen; choosing reset also closes the entry dialog.
                            if (resultCode.code() == -1) {
                                passwordView.setText("");
                                CommonAlertDialog dialog2 = new CommonAlertDialog(context, -1);
                                dialog2.setTile(-1);
                                dialog2.setMessage("支付密码不正确");
                                dialog2.setCancel("重新输入");
                                dialog2.setConfirm("忘记密码");
                                Dialog confirmDialog = dialog2.getDialog();
                                dialog2.setOnOKListener(view1 -> {
                                    confirmDialog.dismiss();
                                    dialog.dismiss();
                                    Intent i = new Intent(context, SetPayPasswordActivity.class);
                                    context.startActivity(i);
                                });
                                dialog2.setOnCancelListener(view1 -> confirmDialog.dismiss());
                                // When the alert closes through either button, the keyboard is
                                // reopened for the entry field, but only on the device brand
                                // checked in showKeyboardOnXiaomi.
                                confirmDialog.setOnDismissListener(di -> {
                                    showKeyboardOnXiaomi(passwordView, di);
                                });
                            } else if (resultCode.code() == -2) {
                                ToastUtil.showLongToast(resultResponse.getMessage());
                            }
                        }
                        payDisposable = null;
                    }, throwable -> {
                        // A transport error closes the entry dialog; the pay dialog stays open, so
                        // the user can pick another route.
                        dialog.dismiss();
                        ToastUtil.showLongToast("支付失败");
                        payDisposable = null;
                        Logger.debugObjects("Constraints", "获取支付订单失败==", throwable.getMessage());
                    });
        }
    }

    private void showKeyboardOnXiaomi(PasswordEditView passwordView, DialogInterface di) {
        // Compared case-insensitively with the string below; other brands get no refocus.
        String device = DeviceUtil.getBrand();
        if ("xiaomi".equalsIgnoreCase(device)) {
            new Handler().postDelayed(() -> focusAndShowKeyboard(passwordView), 300);

        }
    }

    /**
     * Disposes the payment and voucher requests and nulls their fields, so their guards accept a
     * new call. The account and set-password requests are left running.
     */
    private void cancelRequests() {
        if (payDisposable != null) {
            payDisposable.dispose();
            payDisposable = null;
        }
        if (voucherDisposable != null) {
            voucherDisposable.dispose();
            voucherDisposable = null;
        }
    }

    /**
     * 余额支付
     */
    private void payByBalance(String questionId) {
        cancelRequests();
        if (payDisposable == null) {
            // Used only when the voucher covers the whole amount. The voucher amount is sent as
            // the money, with a null password.
            payDisposable = RetrofitHelper
                    .create(PayApi.class)
                    .balancePayWithVoucher(questionId, selectedVoucher.getAmount() + "", null, selectedVoucher.getId())
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> {
                        // Posts success before dismissing, so subscribers see the event while this
                        // dialog is closing.
                        EventBus.getInstance().post(new Event("receive_pay_sucess"));
                        dismiss();
                        payDisposable = null;
                    }, throwable -> {
                        // ApiException errors show their own message; any other error shows a
                        // generic failure toast.
                        if (throwable instanceof ApiException) {
                            UIToast.show(throwable.getMessage());
                        } else {
                            UIToast.show("支付失败");
                        }
                        payDisposable = null;
                        Logger.debugObjects("Constraints", "获取支付订单失败==", throwable.getMessage());
                    });
        }
    }

    /**
     * 微信支付
     */
    private void payByWechat(String questionId, String money, String voucherId) {
        // cancelRequests has just cleared payDisposable, so this order request replaces any
        // pending payment.
        cancelRequests();
        if (payDisposable == null) {
            payDisposable = RetrofitHelper
                    .create(PayApi.class)
                    .wxPayWithVoucher(questionId, money, voucherId)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> {
                        // A null order result ends silently; otherwise the signed order fields
                        // launch the WeChat client.
                        if (resultResponse.getResult() != null) {
                            launchWechatPay(resultResponse.getResult());
                        }
                        payDisposable = null;
                    }, throwable -> {
                        payDisposable = null;
                        ToastUtil.showLongToast("支付失败");
                        Logger.debugObjects("Constraints", "获取支付订单失败==", throwable.getMessage());
                    });
        }
    }

    /**
     * Copies the server-signed order into a PayReq. packageValue is the fixed string the WeChat
     * SDK uses for app payments; every other field must match what the server signed.
     */
    private void launchWechatPay(WXPayResult wxPayResult) {
        wxApi = WXAPIFactory.createWXAPI(AppInstance.getInstance().getContext(), null);
        // 将该app注册到微信
        wxApi.registerApp(AppConfig.getWxAppId());
        PayReq request = new PayReq();
        request.appId = wxPayResult.getAppId();
        request.partnerId = wxPayResult.getPartnerId();
        request.prepayId = wxPayResult.getPrepayId();
        request.nonceStr = wxPayResult.getNonceStr();
        request.packageValue = "Sign=WXPay";
        request.sign = wxPayResult.getSign();
        request.timeStamp = wxPayResult.getTimeStamp();
        // sendReq hands the request to the WeChat app; this class handles no result from it.
        wxApi.sendReq(request);
    }

    /**
     * 初始化微信API
     */
    private void initWechatApi() {
        // Same client setup as the start of launchWechatPay.
        wxApi = WXAPIFactory.createWXAPI(AppInstance.getInstance().getContext(), null);
        // 将该app注册到微信
        wxApi.registerApp(AppConfig.getWxAppId());
    }

    /**
     * Fetches an Alipay order string from the server, then runs PayTask.payV2 on a new thread with
     * the top activity as host. The result map returns through payResultHandler.
     */
    private void payByAlipay(String questionId, String money, String voucherId) {
        cancelRequests();
        if (payDisposable == null) {
            payDisposable = RetrofitHelper
                    .create(PayApi.class)
                    .aliPayWithVoucher(questionId, money, voucherId)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> {
                        JsonObject jsonObject = resultResponse.getResult();
                        // The Gson result is re-parsed with org.json so the body field can be read
                        // as a string.
                        JSONObject obj = new JSONObject(jsonObject.toString());
                        // The order string is read from the "body" field. If that field is
                        // missing, getString throws and RxJava routes the error to the error
                        // consumer, which logs it and shows a failure toast.
                        final String orderInfo = obj.getString("body");
                        // payV2 blocks until the Alipay flow ends, which is why it runs off the
                        // main thread that this consumer is on.
                        Runnable payRunnable = () -> {
                            PayTask alipay = new PayTask(ActivityStack.getInstance().getTopActivity());
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Logger.debug("Constraints", result.toString());
                            Message msg = new Message();
                            msg.obj = result;
                            payResultHandler.sendMessage(msg);
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                        // Cleared right after the thread starts; from here the payment is tracked
                        // only through the handler message.
                        payDisposable = null;
                    }, throwable -> {
                        Logger.error("Constraints", throwable.getMessage());
                        ToastUtil.showLongToast("支付失败");
                        payDisposable = null;
                    });
        }
    }

    /**
     * 当调用此方法后，获取焦点，并且弹出输入法键盘
     *
     * @param editText 一个文本编辑框，Edittext
     */
    private void focusAndShowKeyboard(EditText editText) {
        // Makes the field focusable, clickable and enabled before requesting focus, then toggles
        // the soft keyboard through the top activity. Callers post this with a delay so the
        // hosting dialog is already shown.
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
     * 当调用此方法后，获取焦点
     *
     * @param editText 一个文本编辑框，Edittext
     */
    private void focusEditText(EditText editText) {
        // Same preparation as focusAndShowKeyboard but without the keyboard call; the confirm step
        // of password setup uses it.
        if (editText != null) {
            editText.setFocusable(true);
            editText.setClickable(true);
            editText.setFocusableInTouchMode(true);
            editText.setEnabled(true);
            editText.requestFocus();
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Returns for a missing group, a cleared selection (negative id) or the normal-teacher
        // option. The remaining branch only reads the best-teacher id and changes no state.
        if (group == null || checkedId <= -1 || checkedId == R.id.rb_normal_teacher) {
            return;
        }
        int bestTeacherId = R.id.rb_best_teacher;
    }

    /**
     * Confirm step of the pay-password setup as a listener body: equal entries are submitted,
     * otherwise both entries are cleared and the flow goes back to the first step.
     */
    static void checkPasswordsMatch(PayQuestionDialog owner, TextView titleView, TextView tipView, Button nextButton,
                                    Button okButton, PasswordEditView firstView, PasswordEditView confirmView, View clicked) {
        if (owner.firstPassword.equals(owner.confirmPassword)) {
            // The owner itself is passed as the dialog to dismiss, so both success and failure of
            // the request close the pay dialog.
            owner.setPayPassword(owner.confirmPassword, owner);
            return;
        }
        titleView.setText("请先设置支付密码");
        tipView.setText("两次密码输入不一致，请重新设置");
        tipView.setTextColor(owner.context.getResources().getColor(R.color.red_text_color));
        nextButton.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.GONE);
        firstView.setVisibility(View.VISIBLE);
        firstView.setText("");
        confirmView.setVisibility(View.GONE);
        confirmView.setText("");
        UIToast.show("两次密码输入不一致！");
        nextButton.setEnabled(false);
        okButton.setEnabled(false);
    }

    /**
     * 设置密码
     */
    public void setPayPassword(String password1, Dialog dialog) {
        // Ignores calls while a request is pending; both callbacks clear the field.
        if (passwordSetDisposable == null) {
            // Only the encrypted form of the password is sent.
            String securityPwd = PasswordUtils.encrypt(password1);
            passwordSetDisposable = RetrofitHelper
                    .create(UserAuthApi.class)
                    .settingPayPassword(securityPwd)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        Logger.debug("Constraints", "loginByPassword success.");
                        ToastUtil.showLongToast("设置密码成功");
                        // This tag matches PayPasswordUpdateListener, which marks accountPassword
                        // as set for the next pay click.
                        EventBus.getInstance().post(new Event("pay_password_update_event"));
                        dialog.dismiss();
                        passwordSetDisposable = null;
                    }, throwable -> {
                        // On failure the given dialog closes too, and accountPassword stays empty,
                        // so the next pay click reopens setup.
                        dialog.dismiss();
                        Logger.debug("Constraints", "loginByPassword fail: " + throwable.getMessage());
                        ToastUtil.showLongToast("设置密码失败");
                        passwordSetDisposable = null;
                    });
        }
    }

    /**
     * 获取代金券信息
     */
    private void loadVoucherList() {
        // Started from onCreate. A null result and a failure both end in showVoucherCount(0),
        // which shows 暂无可用.
        if (voucherDisposable == null) {
            voucherDisposable = RetrofitHelper
                    .create(PayApi.class)
                    .getVoucherPayList()
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> {
                        PayVoucherInfo payVoucherInfo = resultResponse.getResult();
                        int count = payVoucherInfo == null ? 0 : payVoucherInfo.getCount();
                        showVoucherCount(count);
                        voucherDisposable = null;
                        Logger.debug("kiwi", "获取代金券信息成功");
                    }, throwable -> {
                        showVoucherCount(0);
                        voucherDisposable = null;
                        Logger.debugObjects("kiwi", "获取代金券信息失败====", throwable.getMessage());
                    });
        }
    }

    /**
     * 显示代金券的个数
     *
     * @param count 代金券的个数
     */
    private void showVoucherCount(int count) {
        // Resets the background that voucherSelectListener sets when a voucher is chosen.
        voucherCountView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        if (count != 0) {
            voucherCountView.setText(count + "张可用");
            voucherCountView.setTextColor(Color.parseColor("#FFF5A623"));
        } else {
            voucherCountView.setText("暂无可用");
            voucherCountView.setTextColor(Color.parseColor("#FF9B9B9B"));
        }
    }

    /**
     * Handles select_pay_voucher events. The first argument becomes selectedVoucher, and its
     * amount replaces the count text, so 250 shows as 2.5学豆.
     */
    private EventSubscriber voucherSelectListener = new EventSubscriber() {
        @Override
        public String getTag() {
            return "select_pay_voucher";
        }

        @Override
        public void onEvent(Event event) {
            if (event != null) {
                // Replaces any earlier choice; the next pay click compares this amount with
                // payAmount to decide whether the voucher covers everything.
                selectedVoucher = ((VoucherInfo) event.getArgs()[0]);
                DecimalFormat formate = new DecimalFormat("0.0");
                String amount = formate.format(selectedVoucher.getAmount() * 1.0 / 100) + "学豆";
                voucherCountView.setText(amount);
                voucherCountView.setTextColor(Color.parseColor("#FFFFFFFF"));
                voucherCountView.setBackgroundColor(Color.parseColor("#FFA78FB0"));
            }
        }
    };
}
