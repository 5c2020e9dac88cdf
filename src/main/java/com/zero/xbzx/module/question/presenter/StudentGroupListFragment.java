/*
 * Shows the student's list of question groups and reacts to taps on them. In onCreate it connects
 * the list to the shared group cache and an event subscriber, and it either shows a one-time
 * invite-code dialog to new users or asks the presenter to check sharing. While the fragment is
 * resumed, a one-second timer refreshes the status items on every third tick, and onPause stops
 * the timer. A long press on a group in a finished state offers a delete popup. The ask button
 * opens QuestionActivity once the network is connected.
 */
package com.zero.xbzx.module.question.presenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.enums.StudentStatus;
import com.zero.xbzx.common.prefs.SharedPrefsHelper;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.BaseFragment;
import com.zero.xbzx.common.util.DensityUtil;
import com.zero.xbzx.common.util.NetworkUtil;
import com.zero.xbzx.common.util.ToastUtil;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.page.presenter.StudentChatActivity;
import com.zero.xbzx.module.question.adapter.StudentGroupListAdapter;
import com.zero.xbzx.module.question.ask.ShareCardPresenter;
import com.zero.xbzx.module.question.ui.StudentGroupListFragment2;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class StudentGroupListFragment extends BaseFragment<StudentGroupListFragment2, ShareCardPresenter> {
    /**
     * Null means no timer is running; startPolling checks it so that repeated resumes never start
     * a second timer.
     */
    private Disposable pollingDisposable;
    /**
     * Separates the first onResume, which triggers the initial load, from later ones.
     */
    private boolean firstResume = true;

    @Override
    public ShareCardPresenter createDataBinder() {
        return createDataBinder3();
    }

    public ShareCardPresenter createDataBinder3() {
        return new ShareCardPresenter();
    }

    @Override
    protected Class<StudentGroupListFragment2> getViewDelegateClass() {
        return StudentGroupListFragment2.class;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cache pushes group changes to the delegate's callback; this is cleared in onDestroy
        // so the cache drops the reference.
        ChatMessageManager.getInstance().getGroupCache().setGroupListener(mViewDelegate.getCallback());
        EventBus.getInstance().register(groupRefreshReceiver);

    	SharedPrefsHelper mSharedPrefsHelper = SharedPrefsHelper.getInstance("Settings");
    	// Defaults to false when absent. The flag is cleared before the dialog is shown, so the
    	// dialog appears at most once even if it is dismissed.
    	boolean userIsNew = mSharedPrefsHelper.getBoolean("user_is_new", false);
        if (userIsNew) {
        	mSharedPrefsHelper.putBoolean("user_is_new", false);
        	showStudyCodeDialog(getActivity(), dataBinder);
        } else {
        	dataBinder.checkShared(getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A pull-to-refresh only marks the shared cache as loading; the cache does the actual
        // fetch.
        mViewDelegate.initList(StudentGroupListFragment::requestListRefresh);
        setupAdapterCallbacks();
    }

    private static void requestListRefresh() {
        ChatMessageManager.getInstance().getGroupCache().setLoading(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume starts the first load through the refresh indicator. Later resumes mark
        // the cache as not refreshing.
        if (firstResume) {
            mViewDelegate.autoRefresh();
            firstResume = false;
        } else {
            ChatMessageManager.getInstance().getGroupCache().setLoading(false);
        }
        startPolling();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the timer so that ticks never reach the view while the fragment is not visible.
        stopPolling();
    }

    private void setupAdapterCallbacks() {
        mViewDelegate.setOnGroupListItemClickCallback(new StudentGroupListAdapter.GroupItemClickListener() {
            @Override
            public void onGroupClick(AoGroup group) {
                Intent intent = new Intent(AppInstance.getInstance().getContext(), StudentChatActivity.class);
                intent.putExtra("groupInfo", group);
                startActivity(intent);
            }

            @Override
            public boolean onGroupLongClick(View v, AoGroup group) {
                boolean isDelete = false;
                Integer status = group.getStatus();
                // Only these nine statuses allow deletion. Any other status returns false below,
                // so the long press is not consumed and no popup appears.
                if (status.equals(StudentStatus.完成.getStatus()) || status.equals(StudentStatus.已经解决.getStatus())
                    || status.equals(StudentStatus.审核完成退款.getStatus()) || status.equals(StudentStatus.审核不通过.getStatus())
                    || status.equals(StudentStatus.撤销问题.getStatus()) || status.equals(StudentStatus.抢答超时.getStatus())
                    || status.equals(StudentStatus.超时未确认.getStatus()) || status.equals(StudentStatus.超时解决.getStatus())
                    || status.equals(StudentStatus.超时支付.getStatus()))
                    isDelete = true;
                else
                    isDelete = false;

                if (isDelete == false) {
                    return false;
                }

                // 下拉菜单的 TextView
                TextView view2 =  new TextView(v.getContext());
                view2.setTextColor(Color.parseColor("#333333"));
                view2.setText("删除该问题");
                view2.setTextSize(14);

                // 下拉菜单的容器
                LinearLayout container = new LinearLayout(v.getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                container.setOrientation(LinearLayout.VERTICAL);
                container.setMinimumWidth(DensityUtil.dp2px(120));
                container.setBackgroundResource(R.drawable.common_popup_bg);
                int padding = DensityUtil.dp2px(8);
                container.setPadding(padding, padding, padding, padding);
                container.addView(view2, layoutParams);
                container.setElevation(DensityUtil.dp2px(8));

                // 整体的 PopupWindow
                final PopupWindow popupWindow =  new PopupWindow(getContext());
                popupWindow.setContentView(container);
                popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                // A background drawable, even an empty one, is needed for setOutsideTouchable to
                // dismiss the popup on a tap outside it.
                popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
                popupWindow.setOutsideTouchable(true);
                popupWindow.setTouchable(true);
                // The popup is offset to the right by half the screen width minus 20 dp, and 10 dp
                // upward. For example, on a 1080 px wide screen where 20 dp is 60 px, the x offset
                // is 540 − 60 = 480 px.
                popupWindow.showAsDropDown(v, DensityUtil.getScreenWidth() / 2 - DensityUtil.dp2px(20), DensityUtil.dp2px(-10), Gravity.START);

                // The whole container reacts to a tap, not only the text, which makes the delete
                // target larger.
                container.setOnClickListener(viewv -> onDeleteClick(group, popupWindow, viewv));
                return true;
            }

            private void onDeleteClick(AoGroup group, PopupWindow popupWindow, View v) {
                // Deletion goes through the presenter, and the popup is closed right after the
                // request is made.
                dataBinder.deleteQuestion4(group);
                popupWindow.dismiss();
            }

            @Override
            public void onAskClick() {
                // The question page opens only once the network is available.
                NetworkUtil.runWhenConnected(() -> openQuestionPage());
            }

            private void openQuestionPage() {
                Intent intent = new Intent(AppInstance.getInstance().getContext(), QuestionActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
    	// Cleanup mirrors onCreate: the cache listener and the event subscription registered there
    	// are removed here.
    	dataBinder.dispose();
        ChatMessageManager.getInstance().getGroupCache().setGroupListener(null);
        EventBus.getInstance().unregister(groupRefreshReceiver);
        super.onDestroy();
    }

    private void startPolling() {
    	if (pollingDisposable == null) {
    		// interval(0, 1, SECONDS) emits 0 at once and then 1, 2, 3 and so on each second, with
    		// every tick handled on the main thread.
    		pollingDisposable = Observable
    				.interval(0, 1, TimeUnit.SECONDS)
    				.subscribeOn(AndroidSchedulers.mainThread())
    				.observeOn(AndroidSchedulers.mainThread())
    				.subscribe(this::onPollTick, this::onPollError);
    	}
    }

    private void onPollTick(Long aLong) throws Exception {
        Logger.debug("StudentGroupListFragment", "定时刷新首页列表====");
        // 每3秒刷新一次状态条目
        if (mViewDelegate != null && aLong % 3 == 0) {
        	mViewDelegate.refreshStatusItems();
        }
    }

    private void onPollError(Throwable e) throws Exception {
        Logger.debugObjects("StudentGroupListFragment", "定时刷新首页列表失败====", e.getMessage());
        // An error ends the subscription. Resetting the field to null lets the next onResume start
        // a new timer.
        pollingDisposable = null;
    }

    private void stopPolling() {
        if (pollingDisposable != null) {
            Logger.debug("StudentGroupListFragment", "停止定时刷新首页列表====");
            pollingDisposable.dispose();
            pollingDisposable = null;
        }
    }

    private EventSubscriber groupRefreshReceiver = new EventSubscriber() {
        @Override
        public String getTag() {
            return "refresh_group_list_item";
        }

        @Override
        public void onEvent(Event event) {
            // The first argument is cast to AoGroup and added to the list; null groups are
            // ignored.
            if (event != null && event.getArgs().length > 0) {
                AoGroup group = (AoGroup) event.getArgs()[0];
                if (group != null) {
                    Logger.debugObjects("StudentGroupListFragment", "返回首页分组列表，刷新分组条目==", group.getGroupName());
                    mViewDelegate.addGroup(group);
                }
            }
        }
    };

	public void showStudyCodeDialog(Context context, ShareCardPresenter dataBinder) {
		final Dialog dialog = new Dialog(context, R.style.custom_dialog2);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_get_study_code, null, false);
		EditText inputEdit = view.findViewById(R.id.et_input_code);
		TextView nextAsk = view.findViewById(R.id.tv_next_ask);
		// The confirm button stays disabled until the watcher below sees at least one character.
		nextAsk.setClickable(false);
		nextAsk.setEnabled(false);
		nextAsk.setOnClickListener(v -> submitStudyCode(inputEdit, dataBinder, dialog, v));
		view.findViewById(R.id.im_cancel).setOnClickListener(v -> cancelStudyCode(dialog, dataBinder, v));
		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int length = s.length();
				// Non-empty text enables the button and turns it black; clearing the text disables
				// it again and turns it grey.
				if (length > 0) {
					nextAsk.setClickable(true);
					nextAsk.setEnabled(true);
					nextAsk.setTextColor(Color.parseColor("#000000"));
				} else if (length == 0) {
					nextAsk.setClickable(false);
					nextAsk.setEnabled(false);
					nextAsk.setTextColor(Color.parseColor("#E0E0E0"));
				}
			}
		});
        dialog.setContentView(view);
        dialog.setCancelable(true);
        // Tapping outside does not close the dialog, but the back button does, because the dialog
        // is still cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
	}

	private void submitStudyCode(EditText inputEdit, ShareCardPresenter dataBinder, Dialog dialog, View view) {
		if (!TextUtils.isEmpty(inputEdit.getText())) {
			// Passes this fragment to the presenter along with the entered code.
			dataBinder.setCode2(inputEdit.getText().toString(), this);
			dialog.dismiss();
		} else {
			ToastUtil.showLongToast("请输入正确邀请码");
		}
	}

	private void cancelStudyCode(Dialog dialog, ShareCardPresenter dataBinder, View view) {
		// Closing without a code falls back to the same sharing check that existing users get in
		// onCreate.
		dialog.dismiss();
        dataBinder.checkShared(getActivity());
	}
}
