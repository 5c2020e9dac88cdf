/*
 * Lists family-card entries for children and appends one extra row at the end that opens a
 * child-selection dialog. Child rows show the name, an auto-renew link that is active only when
 * auto-renew is off, the balance and a recharge button, whose taps start AutoRechargeMoneyActivity
 * or RechargeFamilyCardActivity. The add row builds the dialog from the list given to setChildren,
 * which is kept apart from the adapter's own items, so callers need to feed both for the dialog
 * and the rows to match. The dialog hosts a ChildListAdapter that receives the dialog and
 * dismisses it once a child is picked.
 */
package com.zero.xbzx.parent.module.familycard.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.api.familycard.model.FamilyChildDetail;
import com.zero.xbzx.api.home.BindingChild;
import com.zero.xbzx.common.adapter.BaseAdapter;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.parent.R;
import com.zero.xbzx.parent.module.familycard.presenter.AutoRechargeMoneyActivity;
import com.zero.xbzx.parent.module.familycard.presenter.RechargeFamilyCardActivity;
import com.zero.xbzx.ui.RoundImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FamilyCardAdapter extends BaseAdapter<FamilyChildDetail, RecyclerView.ViewHolder> {

    private RecyclerView recyclerView;
    private Context context;
    /**
     * Source for the selection dialog only; filled by setChildren and not read when binding rows.
     */
    private List<FamilyChildDetail> childDetails=new ArrayList<>();
    /**
     * This view and the three fields after it are replaced on every showChildSelectDialog call, so
     * they refer to the latest dialog.
     */
    private View dialogView;
    private LinearLayout noChildLayout;
    private LinearLayout childListLayout;
    public FamilyCardAdapter(Context context) {
        super(context);
        this.context = context;
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (HolderType.TYPE_ADD_VIEW == viewType) {
            View view = getInflater().inflate(R.layout.add_family_card_view, parent, false);
            return new AddChildHolder(view);
        } else {
            View view = getInflater().inflate(R.layout.family_card_item_layout, parent, false);
            return new FamilyChildItemHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof FamilyChildItemHolder) {
            // Positions below the last map straight to the item list, since the add row sits after
            // every item.
            FamilyChildDetail item = getItems().get(position);
            bindChildItem((FamilyChildItemHolder) viewHolder, item);
        } else if (viewHolder instanceof AddChildHolder) {
            bindAddChildButton((AddChildHolder) viewHolder);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the add row: with 3 items the count is 4 and position 3 is the add
        // row; with no items the add row is the only row.
        return super.getItemCount()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Compares against the overridden count: with 2 items the count is 3, so position 2 gets
        // TYPE_ADD_VIEW and positions 0 and 1 get TYPE_CHILD_ITEM.
        if (getItemCount() - 1 == position) {
            return HolderType.TYPE_ADD_VIEW;
        } else {
            return HolderType.TYPE_CHILD_ITEM;
        }
    }


    public void setChildren(List<FamilyChildDetail> childDetails){
        // Replaces rather than appends; null or empty input leaves the list empty. The adapter is
        // not notified, since rows come from the base items.
        this.childDetails.clear();
        if(childDetails!=null&&childDetails.size()>0){
            this.childDetails.addAll(childDetails);
        }
    }

    private void bindAddChildButton(AddChildHolder viewHolder) {
        viewHolder.addChildText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh list is built on each tap, so the dialog reflects the children set at
                // tap time, not at bind time.
                List<BindingChild> list=new ArrayList<>();
                list.clear();
                if(childDetails!=null&&childDetails.size()>0){
                    Iterator<FamilyChildDetail> iterator = childDetails.iterator();
                    while (iterator.hasNext()){
                        FamilyChildDetail familyChildDetail = iterator.next();
                        // Each detail contributes its embedded child info, so the dialog shows one
                        // entry per family-card detail, in the same order.
                        list.add(familyChildDetail.getChildInfo());
                    }
                }
                showChildSelectDialog(list);
            }
        });
    }

    /**
     * @description:显示选择孩子弹出
     */
    public void showChildSelectDialog(List<BindingChild> list) {
        // A new Dialog is built per call; nothing here dismisses an earlier one.
        Dialog dialog=new Dialog(context,R.style.custom_dialog2);
        dialog.setTitle("选择孩子");
        dialogView=LayoutInflater.from(context).inflate(R.layout.add_family_card_dialog,null,false);
        noChildLayout=dialogView.findViewById(R.id.ll_no_child);
        childListLayout=dialogView.findViewById(R.id.ll_list_child);
        recyclerView =dialogView.findViewById(R.id.recycler_view);
        // With children, the list panel is shown and the no-child panel hidden; otherwise the
        // reverse, so exactly one of the two is visible.
        if(list.size()>0){
            noChildLayout.setVisibility(View.GONE);
            childListLayout.setVisibility(View.VISIBLE);
            // The horizontal layout manager is given the application context from AppInstance
            // rather than the adapter's context.
            recyclerView.setLayoutManager(new LinearLayoutManager(AppInstance.getInstance().
                    getContext(), LinearLayoutManager.HORIZONTAL, false));
            // Passing the dialog lets the child list close it after starting the open-card screen.
            ChildListAdapter childListAdapter=new ChildListAdapter(context,dialog);
            childListAdapter.setItems(list);
            recyclerView.setAdapter(childListAdapter);
        }else {
            noChildLayout.setVisibility(View.VISIBLE);
            childListLayout.setVisibility(View.GONE);
        }
        dialogView.findViewById(R.id.im_cancel).setOnClickListener(view -> dismissDialog(dialog,view));
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private static void dismissDialog(Dialog dialog,View v) {
        dialog.dismiss();
    }

    private static class HolderType {
        /**
         * The values only need to differ; getItemViewType returns them and onCreateViewHolder
         * compares against them.
         */
        static final int TYPE_ADD_VIEW = 1;
        static final int TYPE_CHILD_ITEM = 2;
    }



    /**
     * @description:绑定子项信息
     */
    private void bindChildItem(FamilyChildItemHolder viewHolder, FamilyChildDetail familyChildDetail) {
        // Same naming rule as the selection list: remark when non-empty, else nickname.
        String nickName = TextUtils.isEmpty(familyChildDetail.getChildInfo().getRemark())?
                familyChildDetail.getChildInfo().getNickname():familyChildDetail.getChildInfo().getRemark();
        viewHolder.childName.setText(nickName);//名字
        // Autorenew 0 means it is not yet on, so the link is enabled and blue; any other value
        // disables the link and greys it out.
        if(familyChildDetail.getFamilyAccount().getAutorenew() == 0){//开通自动续费
            viewHolder.autoRenewText.setClickable(true);
            viewHolder.autoRenewText.setEnabled(true);
            viewHolder.autoRenewText.setText("开通自动续费");
            viewHolder.autoRenewText.setTextColor(Color.parseColor("#007AFF"));

        }else {
            viewHolder.autoRenewText.setClickable(false);
            viewHolder.autoRenewText.setEnabled(false);
            viewHolder.autoRenewText.setText("已开通自动续费");
            viewHolder.autoRenewText.setTextColor(Color.parseColor("#A0A0A0"));
        }
        // Kamount is divided by 100 before the unit text is appended.
        viewHolder.totalMoneyText.setText(familyChildDetail.getFamilyAccount().getKamount()/100+"学豆");//学豆数
        ImageLoader.with(context).load(familyChildDetail.getChildInfo().getAvatar()).into(viewHolder.avatarView);
        //开通自动续费按钮
        viewHolder.autoRenewText.setOnClickListener(new View.OnClickListener() {
            // Set on every bind, even when auto-renew is already on; setOnClickListener makes the
            // view clickable again, so it is the disabled state that keeps the greyed link from
            // responding to taps.
            @Override
            public void onClick(View v) {
                // The screen is started from the tapped view's activity with the child info, whereas
                // the recharge button below passes the family account.
                Intent intent=new Intent(AppInstance.getInstance().getContext(), AutoRechargeMoneyActivity.class);
                intent.putExtra("childInfo",familyChildDetail.getChildInfo());
                v.getContext().startActivity(intent);

            }
        });
        //充值
        viewHolder.rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AppInstance.getInstance().getContext(), RechargeFamilyCardActivity.class);
                intent.putExtra("familyAccount",familyChildDetail.getFamilyAccount());
                v.getContext().startActivity(intent);
            }
        });

    }

    class AddChildHolder extends RecyclerView.ViewHolder {
        private TextView addChildText;

        AddChildHolder(View itemView) {
            super(itemView);
            addChildText = itemView.findViewById(R.id.tv_add_child);
        }
    }

    class FamilyChildItemHolder extends RecyclerView.ViewHolder {
        private TextView autoRenewText;
        private TextView totalMoneyText;
        private Button rechargeButton;
        private TextView childName;
        private RoundImageView avatarView;

        FamilyChildItemHolder(View itemView) {
            super(itemView);

            childName = itemView.findViewById(R.id.child_name);//孩子的名字
            autoRenewText = itemView.findViewById(R.id.open_auto_monet);//开通自动续费
            totalMoneyText = itemView.findViewById(R.id.iv_total_money);//学豆的数目
            avatarView = itemView.findViewById(R.id.iv_child_avatar);//孩子的头像
            rechargeButton = itemView.findViewById(R.id.btn_recharge_now);//充值

        }
    }


}
