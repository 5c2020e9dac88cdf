package com.zero.xbzx.wxapi;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.util.ToastUtil;

/**
 * WeChat hands pay results to this screen. Only errCode 0 from WeChat counts as paid and posts
 * "receive_pay_sucess"; cancel and failure only show a toast.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ToastUtil.showLongToast("支付成功");
                EventBus.getInstance().post(new Event("receive_pay_sucess"));
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtil.showShortToast("取消支付！");
            } else {
                ToastUtil.showShortToast("支付失败");
            }
        }
        finish();
    }
}
