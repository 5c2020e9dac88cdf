/*
 * Collects a teacher's qualification certificate photo and ID card photo and uploads them with the
 * name and ID number typed in the view. Image taps save the slot in pickRequestCode and open a
 * one-photo picker once the camera and storage permissions are held. Album picks return through
 * onActivityResult by request code, and camera shots are read from the static
 * PhotoPickerFragment.camerPath in onResume. Either route stores the path, shows the photo and
 * recomputes whether submit is enabled.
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
import com.zero.xbzx.module.usercenter.view.TeacherCertificationFragment;
import com.zero.xbzx.ui.photopicker.PhotoPicker;
import com.zero.xbzx.ui.photopicker.fragment.PhotoPickerFragment;

import java.util.ArrayList;
import java.util.List;

public class TeacherCertificatingActivity extends BaseActivity<TeacherCertificationFragment, CertificateBinder> {
    /**
     * The request codes also mark the pending slot in pickRequestCode for the camera route.
     */
    private final int REQUEST_CERT_CARD = 100;
    private final int REQUEST_ID_CARD = 101;
    private String certCardPath;//教师资格证上传
    /**
     * The album pick replaces this list, and a camera capture replaces its contents.
     */
    private List<String> idCardPaths;//身份证上传
    private int pickRequestCode;//标志位
    private List<String> selectedPaths;//上传的证书图片
    /**
     * onCreate resets hasCertCard to false. Both flags become true when a photo for their slot
     * arrives by either route.
     */
    public static boolean hasCertCard; //是否已选择教师资格证
    public static boolean hasIdCard; //是否已选择身份证

    @Override
    public CertificateBinder getDataBinder() {
        return createBinder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewDelegate.initViews();
        selectedPaths = new ArrayList<>();
        idCardPaths = new ArrayList<>();
        hasCertCard = false;
    }

    @Override
    protected Class<TeacherCertificationFragment> getViewDelegateClass() {
        return TeacherCertificationFragment.class;
    }

    public CertificateBinder createBinder() {
        return new CertificateBinder();
    }

    @Override
    protected void bindEventListener() {
        mViewDelegate.setClickListeners(v -> onViewClick(v),
            new int[]{R.id.iv_navigate_icon,
                R.id.iv_teacher_certification_card,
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
        } else if (id == R.id.iv_teacher_certification_card) {
            pickPhoto(new ArrayList<>(), REQUEST_CERT_CARD);
        } else if(id == R.id.iv_identify_card) {
            pickPhoto(new ArrayList<>(), REQUEST_ID_CARD);
        } else if (id == R.id.btn_submit_certificating_material){
            // The upload list is rebuilt from the slot fields on each submit: the certificate path
            // first, then every ID card path. Any entries that earlier picks added to
            // selectedPaths are dropped here.
            selectedPaths.clear();
            selectedPaths.add(certCardPath);
            selectedPaths.addAll(idCardPaths);
            mBinder.uploadTeacherCertificate(mViewDelegate.getName(), mViewDelegate.getIdCard(), selectedPaths);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<String> selectedPhotos;
        if (resultCode == RESULT_OK) {
            selectedPhotos = null;
            if (data != null) {
                selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            // A cancelled or empty result changes nothing.
            if (selectedPhotos != null && selectedPhotos.size() > 0) {
                selectedPaths.add(selectedPhotos.get(0));
                if (requestCode == REQUEST_CERT_CARD) {
                    certCardPath = selectedPhotos.get(0);
                    hasCertCard = true;
                    mViewDelegate.showCertificatePhoto(certCardPath);
                } else if (requestCode == REQUEST_ID_CARD) {
                    mViewDelegate.showIdCardPhoto(selectedPhotos.get(0));
                    // The whole returned list becomes idCardPaths, so every path in it is
                    // submitted, while only the first is shown.
                    idCardPaths = selectedPhotos;
                    hasIdCard = true;
                }
                // Submit is enabled only with a certificate path, at least one ID path, and a
                // valid name and ID number in the view. For example, a certificate alone keeps it
                // disabled until an ID photo is chosen.
                if (!TextUtils.isEmpty(certCardPath) && !idCardPaths.isEmpty()) {
                    if (mViewDelegate.idCardValid && mViewDelegate.nameValid && hasCertCard && hasIdCard) {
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
        // A non-empty camera path is handled after 100 ms on the root view. pickRequestCode, set
        // in pickPhoto, tells onPhotoPicked which slot the photo fills.
        final String cameraPath = PhotoPickerFragment.camerPath;
        if (!TextUtils.isEmpty(cameraPath)) {
            mViewDelegate.getRootView().postDelayed(() -> onPhotoPicked(cameraPath), 100);
        }
    }

    private void onPhotoPicked(String path) {
        selectedPaths.add(path);
        if (pickRequestCode == REQUEST_CERT_CARD) {
            certCardPath = path;
            hasCertCard = true;
            mViewDelegate.showCertificatePhoto(certCardPath);
        } else if (pickRequestCode == REQUEST_ID_CARD) {
            mViewDelegate.showIdCardPhoto(path);
            // A camera capture replaces the ID paths. For example, an album pick followed by a
            // camera pick leaves one path.
            idCardPaths.clear();
            idCardPaths.add(path);
            hasIdCard = true;
        }
        if (!TextUtils.isEmpty(certCardPath) && !idCardPaths.isEmpty()) {
            if (mViewDelegate.idCardValid && mViewDelegate.nameValid && hasCertCard && hasIdCard) {
                mViewDelegate.setSubmitEnabled(true);
            } else {
                mViewDelegate.setSubmitEnabled(false);
            }
        } else {
            mViewDelegate.setSubmitEnabled(false);
        }
        // Clearing the shared path keeps a later onResume from applying the same shot twice.
        PhotoPickerFragment.camerPath = "";
    }

    /**
     * 选择图片
     * @param selected 已经选中的图片
     * @param requestCode 请求码
     */
    private void pickPhoto(ArrayList<String> selected, final int requestCode) {
        this.pickRequestCode = requestCode;
        if (PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            PhotoPicker.builder().setPhotoCount(1).setShowCamera(true).setSelected(selected).
                start(this, requestCode);
        } else {
            // Without the permissions the user is asked first. The picker opens only after a
            // grant, and a refusal shows a toast without storing any photo.
            requestPermission("获取相册需要申请开通系统拍照权限，是否申请开通？", new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResultListener() {
                @Override
                public void onGetPermission() {
                    PhotoPicker.builder().setPhotoCount(1).setShowCamera(true).setSelected(selected).
                        start(TeacherCertificatingActivity.this, requestCode);
                }

                @Override
                public void onPermissionDenied() {
                    ToastUtil.showLongToast("拒绝了获取拍照权限");
                }
            });
        }
    }
}
