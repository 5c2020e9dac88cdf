/*
 * Shows the family-card list screen: it sets the title and fills a vertical RecyclerView through a
 * FamilyCardAdapter. initView must run first, because showFamilyCards uses the adapter created
 * there.
 */
package com.zero.xbzx.parent.module.familycard.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zero.xbzx.api.familycard.model.FamilyChildDetail;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.parent.R;
import com.zero.xbzx.parent.module.familycard.adapter.FamilyCardAdapter;

import java.util.List;

public class FamilyCardView extends BaseViewDelegate {
    private RecyclerView recyclerView;
    private FamilyCardAdapter adapter;

    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText("亲属卡");
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new FamilyCardAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Both lists go straight to the adapter, which decides how the items and the children are
     * shown.
     */
    public void showFamilyCards(List<FamilyChildDetail> items, List<FamilyChildDetail> children) {
        adapter.setItems(items);
        adapter.setChildren(children);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.family_card_layout;
    }
}
