/*
 * Drives the screen for turning on auto-renewal. Two text fields are filled from option pickers
 * and read back as integers, and a URL can be opened inside WeChat. initView must run before any
 * other method, because it looks up the views and creates the WeChat API.
 */
package com.zero.xbzx.parent.module.familycard.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zero.xbzx.AppInstance;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.parent.R;

import java.util.List;

// 自动续费
public class AutoRechargeView extends BaseViewDelegate {

    private TextView overMoneyView, rechargeCoinView;
    private IWXAPI wxApi;

    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText("开通自动续费");
        overMoneyView = (TextView) findView(R.id.tv_over_money);
        rechargeCoinView = (TextView) findView(R.id.tv_recharge_coin);
        initWxApi();
    }

    private void initWxApi() {
        wxApi = WXAPIFactory.createWXAPI(AppInstance.getInstance().getContext(), null);
        wxApi.registerApp(AppConfig.getWxAppId());
    }

    /**
     * The picker's outside-tap cancel is turned off, so it closes only through its own buttons.
     * The chosen row is passed to onPicked together with type.
     */
    public void showPicker(Context context, List<String> list, int type) {
        OptionsPickerView pv = new OptionsPickerBuilder(context, (options1, option2, options3, v) -> {
            onPicked(type, list, options1, option2, options3, v);
        })
                .setTitleText("选择额度")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .setOutSideCancelable(false)
                .build();
        pv.setPicker(list);
        pv.show();
    }

    /**
     * Keeps only the text before the first "学豆", so "50学豆" becomes "50". Type 1 fills the
     * over-money field; any other type fills the recharge field.
     */
    private void onPicked(int type, List list, int options1, int option2, int options3, View v) {
        if (type == 1) {
            overMoneyView.setText(((String) list.get(options1)).split("学豆")[0]);
        } else {
            rechargeCoinView.setText(((String) list.get(options1)).split("学豆")[0]);
        }
    }

    /**
     * Sends the URL to WeChat as a web-view request, using the API registered in initWxApi.
     */
    public void openWebview(String url) {
        OpenWebview.Req req = new OpenWebview.Req();
        req.url = url;
        wxApi.sendReq(req);
    }

    public int getOverMoney() {
        // Throws NumberFormatException when the trimmed text is not a whole number, for example
        // before anything has been picked.
        return Integer.parseInt(overMoneyView.getText().toString().trim());
    }
    public int getRechargeCoin() {
        return Integer.parseInt(rechargeCoinView.getText().toString().trim());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.auto_recharge_money;
    }
}
