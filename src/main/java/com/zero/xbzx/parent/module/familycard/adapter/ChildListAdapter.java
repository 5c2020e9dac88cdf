/*
 * Shows a horizontal picker of bound children inside the family-card selection dialog. Each row
 * shows the child's remark, or the nickname when the remark is empty, plus the avatar. Tapping an
 * avatar starts OpenFamilyCardActivity with that child under the "childInfo" extra and then
 * dismisses the dialog handed to the constructor, so the picker closes once a choice is made.
 */
package com.zero.xbzx.parent.module.familycard.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zero.xbzx.api.home.BindingChild;
import com.zero.xbzx.common.adapter.BaseAdapter;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.parent.R;
import com.zero.xbzx.parent.module.familycard.presenter.OpenFamilyCardActivity;
import com.zero.xbzx.ui.RoundImageView;

public class ChildListAdapter extends BaseAdapter{

    private Context context;
    /**
     * Dialog that owns this list; may be null, in which case a tap only starts the activity.
     */
    private Dialog dialog;
    public ChildListAdapter(Context context,Dialog dialog){
        super(context);
        this.context=context;
        this.dialog=dialog;
    }
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds ChildSelectHolder instances.
        bindChild((ChildSelectHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createChildViewHolder(parent, viewType);
    }
    @NonNull
    public ChildSelectHolder createChildViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = getInflater().inflate(R.layout.add_family_child_item, parent, false);
        return new ChildSelectHolder(itemView);
    }
    @SuppressLint("SimpleDateFormat")
    public void bindChild(@NonNull ChildSelectHolder viewHolder, int position) {
        // Items are read through the raw base adapter, so each one must be a BindingChild; a null
        // item leaves the recycled row's previous text, image and click listener in place.
        BindingChild  childInfo = (BindingChild) getItem(position);
        if(childInfo != null) {
            String Name = TextUtils.isEmpty(childInfo.getRemark())?childInfo.getNickname():childInfo.getRemark();
            viewHolder.nameText.setText(Name);
            ImageLoader.with(context).load(childInfo.getAvatar()).into(viewHolder.avatarView);
            // The listener captures this row's child, so a recycled holder gets a new listener on
            // each bind.
            viewHolder.avatarView.setOnClickListener(view->openFamilyCard(childInfo,view));
        }
    }

    /**
     * open family card
     */
    private void openFamilyCard(BindingChild childInfo,View view) {
        Intent intent=new Intent(context, OpenFamilyCardActivity.class);
        intent.putExtra("childInfo",childInfo);
        context.startActivity(intent);
        if(dialog!=null) {
            dialog.dismiss();
        }
    }

    class ChildSelectHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private RoundImageView avatarView;
        ChildSelectHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.child_pic);
            nameText =  itemView.findViewById(R.id.child_name);
        }
    }


}
