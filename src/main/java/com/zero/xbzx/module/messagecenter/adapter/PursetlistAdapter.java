/*
 * Lists wallet orders (PayOrder) in a RecyclerView, with every row inflated from one layout.
 * bindOrder first makes every optional section visible and clears its text. A switch on the
 * order's numeric type then sets the title and shows, hides or fills sections for that type. Steps
 * shared by all types after the switch write the title, time and amount. The title passes from the
 * switch to the view through the noticeTitle field. addItems appends each loaded page and
 * announces only the inserted range.
 */
package com.zero.xbzx.module.messagecenter.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.PayOrder;
import com.zero.xbzx.common.adapter.BaseAdapter;
import com.zero.xbzx.common.util.DateUtils2;

import java.text.DecimalFormat;
import java.util.List;

public class PursetlistAdapter extends BaseAdapter<PayOrder, RecyclerView.ViewHolder> {
	/**
	 * Formats amounts with exactly two decimals after the stored integer is divided by 100.
	 */
	private DecimalFormat amountFormat = new DecimalFormat("0.00");
	/**
	 * Each case of the switch in bindOrder writes this, and the line after the switch reads it; it
	 * belongs to the adapter, not to any one row.
	 */
	private String noticeTitle;
	public PursetlistAdapter(Context context) {
		super(context);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = getInflater().inflate(R.layout.item_teacher_purse_layout, parent, false);
		return new PurseViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		PayOrder payOrder = getItems().get(position);
		// The cast holds because getItemViewType returns 0 everywhere, and only PurseViewHolder is
		// created.
		bindOrder((PurseViewHolder) holder, payOrder, position);
	}

	@Override
	public int getItemCount() {
		return super.getItemCount();
	}

	private void bindOrder(PurseViewHolder viewHolder, PayOrder payOrder, int position) {
		if (payOrder != null) {
			// A recycled row first goes back to the freshly inflated state.
			viewHolder.payerLayout.setVisibility(View.VISIBLE);
			viewHolder.balanceLayout.setVisibility(View.VISIBLE);
			viewHolder.moneyToLayout.setVisibility(View.VISIBLE);
			viewHolder.payerView.setText("");
			viewHolder.purseMoneyView.setText("");
			viewHolder.moneyTypeView.setText("");
			viewHolder.moneyToView.setText("");
			viewHolder.remarkView.setText("");
			// Each case that fills the remark uses the order's remark when it is non-empty and
			// otherwise its own default text; cases 1 and 2 share the same default.
			switch (payOrder.getType()){
				case 0: // 提现
					noticeTitle = "提现成功通知";
					// A withdrawal row hides the payer section and shows two values. The
					// destination is named by getWayName from the order's way. The balance is
					// scaled like the amount, so a balance of 5000 shows as 50.00.
					viewHolder.payerLayout.setVisibility(View.GONE);
					viewHolder.balanceLayout.setVisibility(View.VISIBLE);
					viewHolder.moneyToLayout.setVisibility(View.VISIBLE);
					viewHolder.moneyToView.setText(getWayName(payOrder.getWay()));
					viewHolder.purseMoneyView.setText(amountFormat.format(payOrder.getBalance()/100.0));
					viewHolder.moneyTypeView.setText("提现学豆");
					if (!TextUtils.isEmpty(payOrder.getRemark()))
						viewHolder.remarkView.setText(payOrder.getRemark());
					else
						viewHolder.remarkView.setText("提现成功");
					break;
				case 1:// 扣款
					noticeTitle = "扣款通知";
					if (!TextUtils.isEmpty(payOrder.getRemark()))
						viewHolder.remarkView.setText(payOrder.getRemark());
					else
						viewHolder.remarkView.setText("无");
					break;
				case 2: // 支付
					noticeTitle = "支付通知";
					if (!TextUtils.isEmpty(payOrder.getRemark()))
						viewHolder.remarkView.setText(payOrder.getRemark());
					else
						viewHolder.remarkView.setText("无");
					break;
				case 3: // 充值
					noticeTitle = "充值通知";
					viewHolder.moneyTypeView.setText("充值学豆");
					if (!TextUtils.isEmpty(payOrder.getRemark()))
						viewHolder.remarkView.setText(payOrder.getRemark());
					else
						viewHolder.remarkView.setText("充值余额成功");
					break;
				case 4: // 退款
					noticeTitle = "退款通知";
					// A refund row fills fixed labels for the money type and destination, while
					// the payer and balance sections stay visible with the text cleared above.
					viewHolder.moneyTypeView.setText("支付学豆");
					viewHolder.moneyToView.setText("学生账户");
					if (!TextUtils.isEmpty(payOrder.getRemark()))
					viewHolder.remarkView.setText(payOrder.getRemark());
					else
					viewHolder.remarkView.setText("学生申请退款，扣款成功");
					break;
				case 5: // 收入
					noticeTitle = "收入通知";
					// Income is the only type that shows the payer while hiding the balance and
					// destination sections. Only a null payer falls back to the fixed label; an
					// empty string is shown as it is.
					viewHolder.payerLayout.setVisibility(View.VISIBLE);
					viewHolder.balanceLayout.setVisibility(View.GONE);
					viewHolder.moneyToLayout.setVisibility(View.GONE);
					viewHolder.moneyTypeView.setText("入账学豆");
					if(payOrder.getPayer()!=null) {
						viewHolder.payerView.setText(payOrder.getPayer());
					}else{
						viewHolder.payerView.setText("学生");
					}
					if (!TextUtils.isEmpty(payOrder.getRemark()))
					viewHolder.remarkView.setText(payOrder.getRemark());
					else
					viewHolder.remarkView.setText("答题完毕，对方支付问题费用");
					break;
				case 6: // 红包
					// A red-packet row sets only the title, so its other texts stay as cleared
					// above.
					noticeTitle = "红包通知";
					break;
				default:
					break;
			}
			viewHolder.titleView.setText(noticeTitle);
			viewHolder.updateTimeView.setText(DateUtils2.formatTime(payOrder.getCreateTime()));
			// The factor 1.0 makes the division floating point, so an amount of 1234 shows as
			// 12.34 and an amount of 5 as 0.05.
			viewHolder.amountView.setText(amountFormat.format(payOrder.getAmount()*1.0/100));
		}

	}

	@Override
	public void addItems(@Nullable List<PayOrder> items) {
		// A null or empty page is ignored. Otherwise the old size is the first inserted position,
		// so only the new rows are bound.
		if (items != null && items.size() > 0) {
			int lastSize = getItems().size();
			getItems().addAll(items);
			notifyItemRangeInserted(lastSize, items.size());
		}
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, not a value taken from the order.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	private String getWayName(int way){
		// Only way codes 2 and 3 have a name; any other code leaves the destination text empty.
		if(way==2){
			return "微信";
		}else if(way==3){
			return "支付宝";
		}else{
			return "";
		}

	}

	class PurseViewHolder extends RecyclerView.ViewHolder {
		private TextView updateTimeView, amountView, titleView, payerView, purseMoneyView,moneyTypeView,moneyToView,remarkView;
		/**
		 * These are the three sections that bindOrder shows or hides for each order type.
		 */
		private LinearLayout payerLayout,balanceLayout,moneyToLayout;


		PurseViewHolder(View itemView) {
			super(itemView);
			updateTimeView = (TextView) itemView.findViewById(R.id.tv_update_time);
			amountView = (TextView) itemView.findViewById(R.id.tv_money);
			titleView=(TextView)itemView.findViewById(R.id.tv_purse_title);
			payerView = (TextView) itemView.findViewById(R.id.pay_user_name);
			purseMoneyView=(TextView)itemView.findViewById(R.id.purse_money);
			moneyTypeView=(TextView)itemView.findViewById(R.id.tv_money_type);
			moneyToView=(TextView)itemView.findViewById(R.id.money_to);
			remarkView =(TextView) itemView.findViewById(R.id.tv_purse_mark);

			payerLayout=(LinearLayout)itemView.findViewById(R.id.ll_pay_user);
			balanceLayout=(LinearLayout)itemView.findViewById(R.id.ll_now_money);
			moneyToLayout=(LinearLayout)itemView.findViewById(R.id.ll_money_to);
		}
	}
}
