/*
 * Drives a group search screen. setupViews wires the keyword box to a result list backed by
 * SearchAdapter and calls the supplied onSearch callback. That callback can read the query through
 * getKeyword and hand matches back through showResults. A search runs when the keyboard's search
 * action is pressed with a non-blank keyword, and also after every edit that leaves non-blank
 * text, so each keystroke triggers one.
 */
package com.zero.xbzx.module.common.view;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.module.common.view.adapter.SearchAdapter;
import com.zero.xbzx.ui.UIToast;

import java.util.List;

public class SearchGroupActivity2 extends BaseViewDelegate {

    private EditText keywordInput;
    private RecyclerView resultList;
    private View emptyView;
    private SearchAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_group;
    }

    public void setupViews(Runnable onSearch) {
        keywordInput = (EditText) findViewById(R.id.et_key_world);
        resultList = (RecyclerView) findViewById(R.id.rv_search_result);
        emptyView = findViewById(R.id.layout_empty);

        resultList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                getContext(), DividerItemDecoration.VERTICAL);
        Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.common_item_divider_shape);
        // The divider drawable is applied only when it resolves; otherwise the decoration keeps
        // its default look.
        if (divider != null) {
            itemDecoration.setDrawable(divider);
        }
        resultList.addItemDecoration(itemDecoration);

        adapter = new SearchAdapter(getContext());
        resultList.setAdapter(adapter);

        keywordInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // A blank or whitespace-only keyword shows a prompt toast and skips the search.
                if (TextUtils.isEmpty(v.getText().toString().trim())) {
                    UIToast.show("请输入搜索的关键字");
                    return true;
                }

                if (onSearch != null) {
                    onSearch.run();
                }
            }
            // Every editor action is reported as handled, including actions other than search.
            return true;
        });

        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(keywordInput.getText().toString().trim())) {
                    // Clearing the box hands null to setItems instead of searching; the list and
                    // empty views keep whatever visibility showResults last set.
                    adapter.setItems(null);
                } else {
                    if (onSearch != null) {
                        onSearch.run();
                    }
                }
            }
        });
    }

    public void showResults(List<AoGroup> results) {
        // Null and an empty list both count as no results, which shows the empty view and hides
        // the list.
        boolean isEmpty = results == null || results.isEmpty();
        resultList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        adapter.setItems(results);
    }

    public String getKeyword() {
        // The keyword is trimmed, so it matches the text that the blank checks above test.
        return keywordInput.getText().toString().trim();
    }
}
