/*
 * Builds the official notice list from the local SystemNotify table, newest CreateTime first. When
 * the query returns no rows, it shows one welcome entry instead.
 */
package com.zero.xbzx.module.messagecenter.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.user.model.SystemNotify;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.greendao.gen.SystemNotifyDao;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.messagecenter.adapter.NoticelistAdapter;

import java.util.ArrayList;
import java.util.List;

public class SystemNoticeViewDelegate extends BaseViewDelegate{
    /**
     * Replaced in initView by the query result.
     */
    private List<SystemNotify> notices = new ArrayList<>();
    private NoticelistAdapter noticeAdapter;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_system_notice_view;
    }

    public void initView(){
        ((TextView) findViewById(R.id.tv_title)).setText("学霸官方通知");

        RecyclerView rv_notice_list = (RecyclerView) findViewById(R.id.rv_notice_list);
        rv_notice_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        noticeAdapter = new NoticelistAdapter(getContext());
        rv_notice_list.setAdapter(noticeAdapter);

        // orderDesc on CreateTime puts the newest notice at the top of the list.
        notices = GreenDaoManager.getInstance().getDaoSession().getSystemNotifyDao().queryBuilder().orderDesc(SystemNotifyDao.Properties.CreateTime).list();
        // When the query returns no rows, the welcome entry is added to that same returned list.
        if(notices != null && notices.size() >0){
            noticeAdapter.setItems(notices);
        }else {
            // The welcome entry exists only in memory and is never inserted into the table, so it
            // reappears whenever the table is empty; its time comes from
            // LoginPrefs.getFirstTimeInMainview.
            SystemNotify systemNotify =  new SystemNotify();
            systemNotify.setCreateTime(LoginPrefs.getFirstTimeInMainview());
            systemNotify.setTitle("学霸小助手");
            systemNotify.setMessage("你好,欢迎来到学霸在线,我是学霸小助手!使用学霸在线过程中任何问题你都可以在“我的-帮助与反馈”中寻求帮助哦!");
            notices.add(systemNotify);
            noticeAdapter.setItems(notices);
        }
    }
}
