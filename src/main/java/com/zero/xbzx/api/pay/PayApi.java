/*
 * Retrofit calls to payserver for the wallet: account lookup, paying an order by Alipay, WeChat
 * Pay or balance, withdrawals, parent kinpay payments, bean gifts, vouchers and student codes,
 * order history and bonus sharing. Each payment method has a voucher variant that sends an
 * activitId in place of mode and orderType. Every method returns an RxJava Observable that sends
 * its request only on subscription, and each new subscription, including a retry, sends it again,
 * so a POST is submitted again. Alipay order calls return a raw JsonObject, WeChat order calls a
 * typed WXPayResult, and balance calls an untyped Object.
 */
package com.zero.xbzx.api.pay;

import io.reactivex.Observable;

import com.google.gson.JsonObject;
import com.zero.xbzx.api.chat.model.entities.PayOrder;
import com.zero.xbzx.api.pay.model.AccountInfo;
import com.zero.xbzx.api.pay.model.LearnBeanGiveInfo;
import com.zero.xbzx.api.pay.model.PayConfig;
import com.zero.xbzx.api.pay.model.PayVoucherInfo;
import com.zero.xbzx.api.pay.model.StudentCode;
import com.zero.xbzx.api.pay.model.VoucherExchangeInfo;
import com.zero.xbzx.api.pay.model.VoucherInfo;
import com.zero.xbzx.api.pay.model.WXPayResult;
import com.zero.xbzx.common.okhttp.result.ResultResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PayApi {

    /**
     * Takes no user parameter, unlike ChildServiceApi.getChildAccountInfo, which names the child
     * whose account is read.
     */
    @GET("payserver/account")
    Observable<ResultResponse<AccountInfo>> queryAccount();

    /**
     * 请求获取支付宝授权码链接
     */
    @POST("payserver/pay/userAuthority")
    Observable<ResultResponse<String>> alipayAuth();

    /**
     * 支付宝支付，订单提交
     *
     * @param orderNum 订单号
     * @param money    金额
     */
    @POST("payserver/pay/aliPayOrderRequest")
    Observable<ResultResponse<JsonObject>> aliPay(@Query("tradeNo") String orderNum,
                                         @Query("money") String money, @Query("orderType") int type, @Query("mode") int mode);


    /**
     * 支付宝支付，订单提交
     */
    @POST("payserver/stupay/aliPayOrderResult")
    Observable<ResultResponse<JsonObject>> aliPayWithVoucher(@Query("tradeNo") String orderNum,
                                                    @Query("money") String money,
                                                    @Query("activitId") String activityId);

    /**
     * 微信支付，订单提交
     *
     * @param orderNum 订单号
     * @param money    金额
     */
    @POST("payserver/pay/wxPayOrderRequest")
    Observable<ResultResponse<WXPayResult>> wxPay(@Query("tradeNo") String orderNum,
                                         @Query("money") String money, @Query("orderType") int type, @Query("mode") int mode);

    /**
     * 微信支付，订单提交
     */
    @POST("payserver/stupay/wxPayOrderResult")
    Observable<ResultResponse<WXPayResult>> wxPayWithVoucher(@Query("tradeNo") String orderNum,
                                                    @Query("money") String money,
                                                    @Query("activitId") String activityId);

    /**
     * 余额支付，订单提交
     *
     * @param orderNum 订单号
     * @param money    金额
     */
    @POST("payserver/pay/rcPayOrderRequest")
    Observable<ResultResponse<Object>> balancePay(@Query("tradeNo") String orderNum,
                                         @Query("money") String money,
                                         @Query("password") String password, @Query("mode") int mode);

    /**
     * 余额支付，订单提交
     */
    @POST("payserver/stupay/balanceRequest")
    Observable<ResultResponse<Object>> balancePayWithVoucher(@Query("tradeNo") String orderNum,
                                                @Query("money") String money,
                                                @Query("password") String password,
                                                @Query("activitId") String activityId);

    /**
     * 支付宝提现
     *
     * @param account  授权码
     * @param password 密码
     * @param money    金额
     */
    @POST("payserver/pay/aliEntPayRequest")
    Observable<ResultResponse<Boolean>> withdrawToAlipay(@Query("code") String account,
                                                @Query("password") String password,
                                                @Query("money") int money);

    /**
     * 微信提现
     *
     * @param code     授权码
     * @param password 密码
     * @param money    金额
     */
    @POST("payserver/pay/entPayRequest")
    Observable<ResultResponse<Boolean>> withdrawToWXPay(@Query("code") String code,
                                               @Query("password") String password,
                                               @Query("money") int money);

    /**
     * 家长的微信支付
     */
    @POST("payserver/kinpay/wxPayOrderRequest")
    Observable<ResultResponse<WXPayResult>> wxPayForParent(@Query("childname") String childName, @Query("money") int amount);

    /**
     * 家长的支付宝支付
     */
    @POST("payserver/kinpay/aliPayOrderRequest")
    Observable<ResultResponse<JsonObject>> aliPayForParent(@Query("childname") String childName, @Query("money") int amount);

    /**
     * parentCardPay takes the same tradeNo, money, password and mode parameters as balancePay but
     * uses the kinpay path. Here money is a String, while the two kinpay top-ups above take an
     * int.
     */
    @POST("payserver/kinpay/rcPayOrderRequest")
    Observable<ResultResponse<Object>> parentCardPay(@Query("tradeNo") String orderNum,
                                            @Query("money") String money, @Query("password") String password, @Query("mode") int mode);

    /**
     * Voucher variant of parentCardPay. Like the other voucher calls it sits under stupay and
     * sends the voucher id under the query key activitId, which goes out exactly as spelled, so
     * renaming it changes the request.
     */
    @POST("payserver/stupay/kinRequest")
    Observable<ResultResponse<Object>> parentCardPayWithVoucher(@Query("tradeNo") String orderNum,
                                                   @Query("money") String money,
                                                   @Query("password") String password,
                                                   @Query("activitId") String activityId);

    /**
     * appType, balance and recharge are ints sent as query parameters along with the child's
     * username. The result is a raw JsonObject left for the caller to read.
     */
    @POST("payserver/kinpay/entrustwebMode")
    Observable<ResultResponse<JsonObject>> WXPremiss(@Query("appType") int appType, @Query("childname") String childName,
                                  @Query("balance") int balance, @Query("recharge") int recharge); // 微信支付授权

    /**
     * 获取赠送的学豆信息
     */
    @GET("payserver/giving/info")
    Observable<ResultResponse<LearnBeanGiveInfo>> queryLearnBeanGiveInfo();

    /**
     * 领取学豆赠送给用户
     */
    @POST("payserver/giving/present")
    Observable<ResultResponse<LearnBeanGiveInfo>> presenterLearnBean();

    /**
     * getPayConfig takes no parameters. isShared and shareGetCode below are POST calls with no
     * body and no parameters.
     */
    @GET("payserver/payconfig/infos")
    Observable<ResultResponse<List<PayConfig>>> getPayConfig();

    @POST("payserver/voucher/shared")
    Observable<ResultResponse<Boolean>> isShared();

    @POST("payserver/voucher/share")
    Observable<ResultResponse<Object>> shareGetCode();

    /**
     * 通过学生码获取优惠券
     */
    @POST("payserver/voucher/studentCode")
    Observable<ResultResponse<Boolean>> setCode(@Query("code") String code);

    /**
     * 查询学生码
     */
    @GET("payserver/studentCode")
    Observable<ResultResponse<StudentCode>> studentCode();

    /**
     * 查询学生码列表
     */
    @GET("payserver/studentCode/items")
    Observable<ResultResponse<List<StudentCode>>> studentCodeItems(@Query("page") int page);

    /**
     * Sends the order number as tradeNo, the teacher's user id as toUserId and the int status as
     * accept.
     */
    @POST("payserver/order/complete")
    Observable<ResultResponse<Object>> completeAnswer(@Query("tradeNo") String orderNum, @Query("toUserId") String teacherId, @Query("accept") int status);

    @GET("payserver/payorder")
    Observable<ResultResponse<ArrayList<PayOrder>>> queryPurseDetail(@Query("page") int page);

    @GET("payserver/payorder")
    Observable<ResultResponse<ArrayList<PayOrder>>> queryOrderDetail(@Query("username") String userName, @Query("page") int page);

    /**
     * Voucher and exchange-record lists are paged by page. The matching DELETE calls each remove
     * one entry by id and return a Boolean.
     */
    @GET("payserver/voucher/items")
    Observable<ResultResponse<List<VoucherInfo>>> queryMyVoucherList(@Query("page") int page);

    /**
     * getRechargeVoucherList and getVoucherPayList both return PayVoucherInfo, one from the
     * recharge path and one from the question path.
     */
    @GET("payserver/voucher/recharge")
    Observable<ResultResponse<PayVoucherInfo>> getRechargeVoucherList();

    @GET("payserver/voucher/question")
    Observable<ResultResponse<PayVoucherInfo>> getVoucherPayList();

    /**
     * Redeems a code for a VoucherExchangeInfo, the same type listed by
     * queryVoucherExchangeRecordList.
     */
    @POST("payserver/voucher/exchange")
    Observable<ResultResponse<VoucherExchangeInfo>> voucherExchange(@Query("code") String code);

    /**
     * Yields the received VoucherInfo, the same type listed by queryMyVoucherList.
     */
    @POST("payserver/voucher/receive")
    Observable<ResultResponse<VoucherInfo>> receiveVoucher(@Query("id") String id);

    @DELETE("payserver/voucher")
    Observable<ResultResponse<Boolean>> deleteVoucher(@Query("id") String id);

    @GET("payserver/exchangeRecord/items")
    Observable<ResultResponse<List<VoucherExchangeInfo>>> queryVoucherExchangeRecordList(@Query("page") int page);

    @DELETE("payserver/exchangeRecord")
    Observable<ResultResponse<Boolean>> deleteVoucherExchangeRecord(@Query("id") String id);

    //动态组队学豆奖励的切割佣金
    @POST("payserver/bonus/links")
    Observable<ResultResponse<String>> getBonusShareUrl(@Query("groupId") String groupId);

    /**
     * 查询动态组队切割佣金的奖励是否开启
     */
    @GET("payserver/bonus/isopen")
    Observable<ResultResponse<Boolean>> isBonusOpen();

    /**
     * 支付宝充值结果
     */
    @POST("payserver/stupay/aliRechargeResult")
    Observable<ResultResponse<JsonObject>> aliRechargeResult(@Query("payId") String orderNum,
                                                    @Query("activitId") String activityId);

    /**
     * Like aliRechargeResult, this sends the order number under payId rather than tradeNo, but it
     * returns the typed WXPayResult instead of a raw JsonObject.
     */
    @POST("payserver/stupay/wxRechargeResult")
    Observable<ResultResponse<WXPayResult>> wxRechargeResult(@Query("payId") String orderNum,@Query("activitId") String activityId);
}
