/*
 * Collects a student's certification photos (a diploma, an ID card and a hand-held ID card) and
 * uploads them with the name and identity number typed in the view. Each image button records its
 * slot in pickRequestCode and opens a one-photo picker once the camera and storage permissions are
 * held. An album choice comes back through onActivityResult, keyed by request code. A camera shot
 * is left in the static PhotoPickerFragment.camerPath and picked up in onResume. Both routes store
 * the path, show the photo and recompute whether submit is enabled.
 */
package com.zero.xbzx.module.usercenter.certify;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.permission.PermissionHelper;
import com.zero.xbzx.common.mvp.permission.PermissionResultListener;
import com.zero.xbzx.common.util.ToastUtil;
import com.zero.xbzx.module.usercenter.databind.CertificateBinder;
import com.zero.xbzx.module.usercenter.view.CollegeCertifyView;
import com.zero.xbzx.ui.photopicker.PhotoPicker;
import com.zero.xbzx.ui.photopicker.fragment.PhotoPickerFragment;

import java.util.ArrayList;
import java.util.List;

public class HStudentCertificatingActivity extends BaseActivity<CollegeCertifyView, CertificateBinder> {
    /**
     * The three request codes also serve as slot markers: onActivityResult matches them against
     * the returned request code, and onPhotoPicked matches them against pickRequestCode.
     */
    private final int REQUEST_DIPLOMA = 100;//学历证书常量
    private final int REQUEST_ID_CARD = 101;//学生证上身份证照片
    private final int REQUEST_ID_CARD_HAND = 102;//学生证上手持身份证照片
    private String diplomaPath;//学历证书path
    private String idCardPath;//学生证上证件照上传
    private String handIdCardPath;//学生证上手持证件照上传
    private int pickRequestCode;//标志位
    private List<String> selectedPaths;//上传的证书图片
    /**
     * These public static flags are reset to false in onCreate, so a new form starts with no
     * photos counted. Each is set to true when a photo for its slot arrives by either route.
     */
    public static boolean hasDiploma;//是否已选择证书
    public static boolean hasIdCard;//是否已选择身份证
    public static boolean hasHandIdCard;//是否已选择手持身份证

    @Override
    public CertificateBinder getDataBinder() {
        return createBinder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewDelegate.initView();
        selectedPaths = new ArrayList<>();
        hasDiploma = false;
        hasIdCard = false;
        hasHandIdCard = false;
    }

    @Override
    protected Class<CollegeCertifyView> getViewDelegateClass() {
        return CollegeCertifyView.class;
    }

    public CertificateBinder createBinder() {
        return new CertificateBinder();
    }

    @Override
    protected void bindEventListener() {
        mViewDelegate.setClickListeners(v -> onViewClick(v),
            new int[]{R.id.iv_navigate_icon,
                        R.id.iv_diploma_img,
                        R.id.iv_identify_card,
                        R.id.btn_submit_certificating_material,
                        R.id.iv_identify_card_forhand});
    }

    /**
     * 点击事件
     */
    private void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_navigate_icon) {
            finish();
        } else if (id == R.id.iv_diploma_img) {
            pickPhoto(new ArrayList<>(), REQUEST_DIPLOMA);
        } else if(id == R.id.iv_identify_card) {
            pickPhoto(new ArrayList<>(), REQUEST_ID_CARD);
        } else if (id == R.id.iv_identify_card_forhand) {
            pickPhoto(new ArrayList<>(), REQUEST_ID_CARD_HAND);
        } else if (id == R.id.btn_submit_certificating_material){
            // The list is rebuilt on every submit in the order ID card, diploma, hand-held. The
            // first two are skipped when empty.
            selectedPaths.clear();
            if (!TextUtils.isEmpty(idCardPath)) {
                selectedPaths.add(idCardPath);
            }
            if (!TextUtils.isEmpty(diplomaPath)) {
                selectedPaths.add(diplomaPath);
            }
            selectedPaths.add(handIdCardPath);
            // Name and identity are read from the view at the moment of submit, not when the
            // photos were chosen.
            mBinder.uploadCollegeCertificate(mViewDelegate.getRealName(), mViewDelegate.getIdentity(), selectedPaths);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<String> selectedPhotos = null;
        if (resultCode == RESULT_OK) {
            if (data != null) {
                selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            // A cancelled pick or an empty selection leaves paths, flags and the submit state
            // untouched. Only the first returned photo is used.
            if (selectedPhotos != null && selectedPhotos.size() > 0) {
                if (requestCode == REQUEST_DIPLOMA) {
                    mViewDelegate.loadDiplomaImage(selectedPhotos.get(0));
                    diplomaPath = selectedPhotos.get(0);
                    hasDiploma = true;
                } else if (requestCode == REQUEST_ID_CARD) {
                    mViewDelegate.loadCardImage(selectedPhotos.get(0));
                    idCardPath = selectedPhotos.get(0);
                    hasIdCard = true;
                } else if (requestCode == REQUEST_ID_CARD_HAND) {
                    handIdCardPath = selectedPhotos.get(0);
                    hasHandIdCard = true;
                    mViewDelegate.loadHandCardImage(handIdCardPath);
                }
                // Submit is enabled only when all three paths are non-empty and the view reports a
                // valid name and identity. For example, with the diploma and ID card chosen but no
                // hand-held photo yet, it stays disabled; choosing that photo while the text is
                // valid enables it.
                if (!TextUtils.isEmpty(diplomaPath) && !TextUtils.isEmpty(handIdCardPath) && !TextUtils.isEmpty(idCardPath)) {
                    if (mViewDelegate.identityValid && mViewDelegate.nameValid && hasDiploma && hasIdCard && hasHandIdCard) {
                        mViewDelegate.setSubmitEnabled(true);
                    } else {
                        mViewDelegate.setSubmitEnabled(false);
                    }
                } else {
                    mViewDelegate.setSubmitEnabled(false);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty camera path means a photo was just taken. It is handled after a 100 ms delay
        // posted on the root view, and pickRequestCode chooses its slot because this route has no
        // request code.
        final String cameraPath = PhotoPickerFragment.camerPath;
        if (!TextUtils.isEmpty(cameraPath)) {
            mViewDelegate.getRootView().postDelayed(() -> {
                onPhotoPicked(cameraPath);
            }, 100);
        }
    }

    private void onPhotoPicked(String path) {
        if (pickRequestCode == REQUEST_DIPLOMA) {
            mViewDelegate.loadDiplomaImage(path);
            diplomaPath = path;
            hasDiploma = true;
        } else if (pickRequestCode == REQUEST_ID_CARD) {
            mViewDelegate.loadCardImage(path);
            idCardPath = path;
            hasIdCard = true;
        } else if (pickRequestCode == REQUEST_ID_CARD_HAND) {
            handIdCardPath = path;
            hasHandIdCard = true;
            mViewDelegate.loadHandCardImage(handIdCardPath);
        }
        if (!TextUtils.isEmpty(diplomaPath) && !TextUtils.isEmpty(handIdCardPath) && !TextUtils.isEmpty(idCardPath)) {
            if (mViewDelegate.identityValid && mViewDelegate.nameValid && hasDiploma && hasIdCard && hasHandIdCard) {
                mViewDelegate.setSubmitEnabled(true);
            } else {
                mViewDelegate.setSubmitEnabled(false);
            }
        } else {
            mViewDelegate.setSubmitEnabled(false);
        }
        // Clearing the static path stops the next onResume from applying the same photo again.
        PhotoPickerFragment.camerPath = "";
    }

    /**
     * 选择图片
     * @param selected 已经选中的图片
     * @param requestCode 请求码
     */
    private void pickPhoto(ArrayList<String> selected, final int requestCode) {
        // The slot is saved before launching, so a camera result, which arrives without a request
        // code, goes to the right image.
        this.pickRequestCode = requestCode;
        if (PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            PhotoPicker.builder().setPhotoCount(1).setShowCamera(true).setSelected(selected).
                start(this, requestCode);
        } else {
            // Without the permissions the user is asked first. The picker opens only once they are
            // granted, and a refusal just shows a toast with no photo stored.
            requestPermission("获取相册需要申请开通系统拍照权限，是否申请开通？", new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResultListener() {
                @Override
                public void onGetPermission() {
                    PhotoPicker.builder().setPhotoCount(1).setShowCamera(true).setSelected(selected).
                        start(HStudentCertificatingActivity.this, requestCode);
                }

                @Override
                public void onPermissionDenied() {
                    ToastUtil.showLongToast("拒绝了获取拍照权限");
                }
            });
        }
    }
}
