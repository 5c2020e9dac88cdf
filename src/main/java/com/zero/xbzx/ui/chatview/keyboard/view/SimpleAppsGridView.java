/*
 * Builds a keyboard panel that inflates a grid layout and fills it with function entries. Which
 * entries appear, and whether each is enabled, depends on the app type, the request status and two
 * flags. The constructor wires one adapter with the click listener. Each setShowData call rebuilds
 * the whole list and hands it to that adapter.
 */
package com.zero.xbzx.ui.chatview.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.zero.xbzx.R;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.ui.chatview.keyboard.adapter.AppsAdapter;
import com.zero.xbzx.ui.chatview.keyboard.data.AppBean;

import java.util.ArrayList;
import java.util.List;

public class SimpleAppsGridView extends RelativeLayout {

    protected View view;

    private AppsAdapter adapter;


    public SimpleAppsGridView(Context context, AppsAdapter.OnFunctionItemClickListener listener) {
        this(context, null, listener);
    }

    public SimpleAppsGridView(Context context, AttributeSet attrs, AppsAdapter.OnFunctionItemClickListener listener) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //注意inflate的第二个参数也设为this,使得LayoutParams生效
        view = inflater.inflate(R.layout.view_apps, this);
        // The grid is looked up inside the just-inflated layout, so view_apps must contain
        // gv_apps.
        GridView gv_buttons = (GridView) view.findViewById(R.id.gv_apps);
        adapter = new AppsAdapter(context, listener);
        gv_buttons.setAdapter(adapter);
    }


    /**
     * 展示数据
     */
    public void setShowData(int requestStatus, boolean isReqFail, boolean isMine) {
        // A fresh list is built on every call and replaces whatever the adapter showed before.
        List<AppBean> appBeanList = new ArrayList<>();

        AppBean appBean1 = new AppBean(1, R.mipmap.icon_photo, "图片", true);
        AppBean appBean2 = new AppBean(2, R.mipmap.icon_camera, "拍摄", true);
        AppBean appBean3 = new AppBean(5, R.mipmap.icon_video, "录视频", true);
        AppBean appBean4 = new AppBean(6, R.mipmap.icon_voice, "语音输入", true);
        appBeanList.add(appBean1);
        appBeanList.add(appBean2);
        // In the student app the order is photo, camera, video, voice, and without it the video
        // entry is left out.
        if (AppConfig.isStudentApp()) {
            appBeanList.add(appBean3);
        }
        appBeanList.add(appBean4);

        AppBean appBean5 = new AppBean(3, AppConfig.isStudentApp() ? R.mipmap.teacher_submit
                : R.mipmap.student_learned, AppConfig.isStudentApp() ? "提交答案" : "学会了", true);
        // When isReqFail is true the status checks are skipped, so this entry stays enabled with
        // its normal icon.
        if (!isReqFail) {
            if (!AppConfig.isStudentApp()) {
                // Outside the student app only statuses 3, 4 and 7 enable it; for example status 5
                // gives the disabled icon.
                appBean5.setEnable(requestStatus == 3 ||
                        requestStatus == 4 ||
                        requestStatus == 7);
                if (!appBean5.isEnable()) {
                    appBean5.setIcon(AppConfig.isStudentApp() ? R.mipmap.teacher_submit_disable
                            : R.mipmap.student_learned_disable);
                }
            } else {
                appBean5.setEnable(requestStatus == 4 ||
                        requestStatus == 5);
                // Ownership overrides status: status 4 with isMine false still ends up disabled.
                if (!isMine) {
                    appBean5.setEnable(false);
                }
                if (!appBean5.isEnable()) {
                    appBean5.setIcon(AppConfig.isStudentApp() ? R.mipmap.teacher_submit_disable
                            : R.mipmap.student_learned_disable);
                }
            }
        }
        appBeanList.add(appBean5);
        if (!AppConfig.isStudentApp()) {
            AppBean appBean6 = new AppBean(8, R.mipmap.icon_return_money, "申请退款", true);
            appBean6.setEnable(false);
            // Refund ignores isReqFail; status 1 stays disabled with the grey icon, while status 2
            // or higher enables it.
            if (requestStatus >= 2) {
                appBean6.setEnable(true);
            }
            if (!appBean6.isEnable()) {
                appBean6.setIcon(R.mipmap.icon_return_money_disable);
            }
            appBeanList.add(appBean6);
        }
        adapter.setDataList(appBeanList);
    }
}
