/*
 * Drives the refund request form: initViews fills the title, money label and a three-column
 * picture grid, showReasonDialog fills the reason, and submitRefund validates the form before
 * building an appeal for the presenter. Pictures live in picPaths, which the adapter is built on
 * and which always ends with a "1" entry for the add slot, so real images are inserted before it.
 * selectedPicSet tracks the paths added one by one through addImage; pickPhotos, refreshSelection,
 * setImages and the remove paths keep it in step with the grid. initViews must run first, because
 * it creates picPaths and imageAdapter.
 */
package com.zero.xbzx.module.refund.appeal;

import android.Manifest;
import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.refunk.AoStudentAppeal;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.mvp.permission.PermissionHelper;
import com.zero.xbzx.common.mvp.permission.PermissionResultListener;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.question.adapter.MyItemTouchHelperCallback;
import com.zero.xbzx.module.question.adapter.SendImageAdapter;
import com.zero.xbzx.module.refund.binder.RefundApplyPresenter;
import com.zero.xbzx.ui.MaterialDialog;
import com.zero.xbzx.ui.UIToast;
import com.zero.xbzx.ui.photopicker.PhotoPicker;
import com.zero.xbzx.ui.photopicker.PhotoPreview;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApplyRefundActivity extends BaseViewDelegate implements SendImageAdapter.OnItemClickListener {
    private TextView reasonView;
    public RecyclerView recyclerView;
    public LinearLayout progressLayout;
    public SendImageAdapter imageAdapter;
    private EditText feedbackEdit;
    private TextView moneyView;
    /**
     * Backing list handed to SendImageAdapter; every change here must be followed by an adapter
     * notify, and the last entry is kept as the "1" add-slot marker.
     */
    private ArrayList<String> picPaths;
    private boolean pendingFlag = false;
    private String reason;
    private String details;
    /**
     * Scratch list rebuilt on each picker or preview launch from the shown paths, without the
     * trailing marker.
     */
    private ArrayList<String> selectedPics = new ArrayList<String>();
    private Activity activity;
    /**
     * Paths added singly via addImage; pickPhotos subtracts it from the picker's preselection and
     * from the three-picture quota, and it is pruned when items are swiped or deleted.
     */
    private Set<String> selectedPicSet = new HashSet<String>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ask_refund;
    }

    /**
     * Stores the host activity for later picker, preview and presenter calls and builds the grid,
     * so every other method here depends on it.
     */
    public void initViews(Activity activity, int money) {
        this.activity = activity;
        ((TextView) findViewById(R.id.tv_title)).setText("申请退款");
        reasonView = (TextView) findViewById(R.id.tv_refund_reason);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_refund);
        progressLayout = (LinearLayout) findViewById(R.id.refund_progreee);
        feedbackEdit = (EditText) findViewById(R.id.et_feedback_question);
        moneyView = (TextView) findViewById(R.id.tv_refund_money);
        // The amount is shown exactly as the integer passed in, with no unit conversion.
        moneyView.setText("退款至钱包金额(￥" + money + ")");
        initPicGrid(activity);
    }

    /**
     * Reads the reason and description into fields that doSubmit later uses, so doSubmit must not
     * run before this has captured them; an empty reason is reported first, then an empty
     * description, and nothing is sent in either case.
     */
    public void submitRefund(final RefundApplyPresenter presenter, String groupId, int money) {
        //提交服务单
        reason = reasonView.getText().toString();
        details = feedbackEdit.getText().toString();
        if (TextUtils.isEmpty(reason)) {
            UIToast.show("请选择退款原因！");
            return;
        }
        if (TextUtils.isEmpty(details)) {
            UIToast.show("请添加描述信息，方便我们尽快给您回复！");
            return;
        }
        // With at least one image the presenter is handed this delegate to deal with the
        // attachments; without images the appeal is sent at once with no pictures.
        if (imageAdapter.getImageFiles().size() > 0) {
            presenter.pickAttachments(activity, this, groupId, money);
        } else {
            doSubmit(activity, presenter, groupId, money, null);
        }
    }

    /**
     * Builds the appeal from the logged-in user name, the reason and details saved by
     * submitRefund, the group id and the money, then gives it to presenter.applyRefund.
     */
    public void doSubmit(final Activity activity, final RefundApplyPresenter presenter, String groupId, final int money, final String[] pics) {
        AoStudentAppeal refundRequestBind = new AoStudentAppeal();
        refundRequestBind.setUsername(LoginPrefs.getUserName());
        refundRequestBind.setReason(reason);
        refundRequestBind.setDetails(details);
        refundRequestBind.setGroupId(groupId);
        refundRequestBind.setMoney(money);
        // A null or empty array leaves pics unset on the request rather than sending an empty
        // list.
        if (pics != null && pics.length > 0) {
            refundRequestBind.setPics(pics);
        }
        presenter.applyRefund(activity, refundRequestBind);
    }

    //展示退款原因
    public void showReasonDialog(Activity activity) {
        // The reason shown on the form is simply the label text of whichever of the two options is
        // tapped; dismissing without a tap leaves the previous reason in place.
        final MaterialDialog dialog = new MaterialDialog(activity);
        // Inflated with the application context and no parent, so the dialog content takes its
        // layout parameters from the dialog itself.
        View dialogView = LayoutInflater.from(AppInstance.getInstance().getContext())
                .inflate(R.layout.select_reason_item, null, false);
        final TextView wrongAnswer = (TextView) dialogView.findViewById(R.id.tv_answer_wrong);
        final TextView priceHigh = (TextView) dialogView.findViewById(R.id.tv_money_high);
        dialog.setContentView(dialogView);
        wrongAnswer.setOnClickListener(v -> {
            reasonView.setText(wrongAnswer.getText());
            dialog.dismiss();
        });
        priceHigh.setOnClickListener(v -> {
            reasonView.setText(priceHigh.getText());
            dialog.dismiss();
        });
        dialog.show();
    }

    public void setProgressVisible(boolean visible) {
        // progressLayout is only assigned in initViews, so calls made before that are ignored.
        if (progressLayout != null) {
            if (visible) {
                progressLayout.setVisibility(View.VISIBLE);
            } else {
                progressLayout.setVisibility(View.GONE);
            }
        }
    }

    //进行图片设置
    private void initPicGrid(Activity activity) {
        // A fresh list with only the "1" marker, which shows the add slot when there are no
        // pictures yet.
        picPaths = new ArrayList<>();
        picPaths.add("1");
        imageAdapter = new SendImageAdapter(activity, picPaths);
        imageAdapter.setOnClickListener(this);
        // Three columns, matching the limit of three pictures used by pickPhotos.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(imageAdapter);
        ItemTouchHelper.Callback callback = new MyItemTouchHelperCallback(imageAdapter) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Drops the swiped path from selectedPicSet before the parent callback removes the
                // row; if the position is not valid, for example -1, get throws, the set is left
                // as is and super.onSwiped still runs.
                try {
                    int pos = viewHolder.getAdapterPosition();
                    String key = picPaths.get(pos);
                    selectedPicSet.remove(key);
                } catch (Exception e) {
                }
                super.onSwiped(viewHolder, direction);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onItemClick(View v, int position) {
        // Routes by the id of the tapped child view: the add button opens the picker, the delete
        // icon removes the row, and the picture opens the preview at that position.
        int id = v.getId();
        if (id == R.id.iv_add) {
            pickPhotos();
        } else if (id == R.id.im_delete) {
            removeItem(position);
        } else if (id == R.id.iv_img) {
            previewImage(position);
        }
    }

    //选择图片，根据权限选择
    private void pickPhotos() {
        // The loop below stops before the last entry, leaving out the add-slot marker kept at the
        // end of picPaths.
        List<String> paths = imageAdapter.getImagePaths();
        selectedPics.clear();
        Set<String> incluedPics = new HashSet<String>();
        for (int i = 0; i < paths.size() - 1; i++) {
            selectedPics.add(paths.get(i));
            if (selectedPicSet.contains(paths.get(i))) {
                incluedPics.add(paths.get(i));
            }
        }
        // Example: shown [a, b, "1"] and set {a, x}: selectedPics becomes [a, b], incluedPics {a},
        // selectedPics then [b], and the set is cut to {a}, so the picker allows 3 - 1 = 2 and
        // preselects b.
        selectedPics.removeAll(selectedPicSet);
        selectedPicSet.clear();
        selectedPicSet.addAll(incluedPics);
        // 先检查有没有拍照权限，不然不能使用
        if (PermissionHelper.hasPermissions(AppInstance.getInstance().getContext(),
                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            // The picker's limit is three minus the pictures held in selectedPicSet, so those
            // count against the quota without being offered as preselected.
            PhotoPicker.builder()
                    .setPhotoCount(3 - selectedPicSet.size())
                    .setShowCamera(true)
                    .setSelected(selectedPics)
                    .start(activity);
        } else {
            // Permission is requested through the activity on top of the stack; when there is
            // none, nothing happens and no picker opens.
            BaseActivity baseActivity = (BaseActivity) ActivityStack.getInstance().getTopActivity();
            if (baseActivity != null) {
                baseActivity.requestPermission("获取相册需要申请开通系统拍照权限，是否申请开通？",
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResultListener() {
                            @Override
                            public void onGetPermission() {
                                PhotoPicker.builder()
                                        .setPhotoCount(3 - selectedPicSet.size())
                                        .setShowCamera(true)
                                        .setSelected(selectedPics)
                                        .start(activity);
                            }

                            @Override
                            public void onPermissionDenied() {
                                Toast.makeText(AppInstance.getInstance().getContext(),
                                        "拒绝了获取拍照权限", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }
    }

    /**
     * Keeps in selectedPicSet only the paths that also appear in the given list, then removes
     * those paths from that list, so the caller is left with the newly picked ones.
     */
    public void refreshSelection(List<String> paths) {
        Set<String> removeKey = new HashSet<String>();
        for (String key : paths) {
            if (!selectedPicSet.contains(key)) {
                continue;
            }
            removeKey.add(key);
        }
        selectedPicSet.clear();
        selectedPicSet.addAll(removeKey);
        paths.removeAll(selectedPicSet);
        // picPaths is reset to the marker alone without notifying the adapter, so a following
        // setImages is what refreshes the grid.
        picPaths.clear();
        picPaths.add("1");
    }

    public void removeItem(int position) {
        // Removes by position from picPaths and selectedPicSet together, then tells the adapter
        // only that single row went away.
        String key = picPaths.remove(position);
        selectedPicSet.remove(key);
        if (imageAdapter != null) {
            imageAdapter.notifyItemRemoved(position);
        }
    }

    /**
     * 图片预览
     */
    private void previewImage(int position) {
        // The position is used unchanged as the preview index, which matches because the marker is
        // the last entry and the real images keep their grid order.
        selectedPics.clear();
        List<String> paths = imageAdapter.getImagePaths();
        for (int i = 0; i < paths.size() - 1; i++) {
            selectedPics.add(paths.get(i));
        }
        PhotoPreview.builder()
                .setPhotos(selectedPics)
                .setCurrentItem(position)
                .setShowDeleteButton(true)
                .start(activity);
    }

    /**
     * Rebuilds the grid as the set's paths, then the given paths, then the marker; example: set
     * {a} and paths [b, c] give [a, b, c, "1"]. With several entries in the set their order
     * follows the HashSet, not the order they were added.
     */
    public void setImages(List<String> paths) {
        picPaths.clear();
        picPaths.addAll(selectedPicSet);
        picPaths.add("1");
        picPaths.addAll(picPaths.size() - 1, paths);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Inserts just before the trailing marker so the add slot stays last, and records the path in
     * selectedPicSet.
     */
    public void addImage(String path) {
        selectedPicSet.add(path);
        picPaths.add(picPaths.size() - 1, path);
        imageAdapter.notifyDataSetChanged();
    }
}
