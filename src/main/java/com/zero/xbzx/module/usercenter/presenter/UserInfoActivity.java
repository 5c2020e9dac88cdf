/*
 * Edits the signed-in user's profile: nickname, signature, grade, gender, region, birthday and
 * avatar. The UserInfo arrives as an intent extra, and an empty one is used if it is missing.
 * Dialogs and pickers change it in place and set dataChanged, and onPause sends it through
 * EditUserInfoDataBinder.uploadUserInfo when that flag is set. The avatar path runs from
 * showAvatarDialog to the camera or gallery, then through onActivityResult to a system crop that
 * writes crop.jpg, then to uploadAvatar, which uploads with QiniuUploader and saves the returned
 * key. A "user_new_info" event replaces the local UserInfo, and photoFile survives recreation
 * through the saved instance state.
 */
package com.zero.xbzx.module.usercenter.presenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.mvp.permission.PermissionResultListener;
import com.zero.xbzx.common.upload.QiniuUploader;
import com.zero.xbzx.common.util.BitmapUtils;
import com.zero.xbzx.common.util.DateUtils;
import com.zero.xbzx.common.util.DensityUtil;
import com.zero.xbzx.common.util.ToastUtil;
import com.zero.xbzx.module.login.model.UserInfo;
import com.zero.xbzx.module.login.presenter.student.SettingGradeActivity;
import com.zero.xbzx.module.question.PetStorage;
import com.zero.xbzx.module.usercenter.databind.EditUserInfoDataBinder;
import com.zero.xbzx.module.usercenter.model.DistrictBean;
import com.zero.xbzx.module.usercenter.view.UserInfoViewDelegate;
import com.zero.xbzx.ui.StartCameraDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UserInfoActivity extends BaseActivity {

    /**
     * 换头像 选择 照片
     */
    private static final int REQUEST_IMAGE = 0X02;
    /**
     * 换头像 拍摄 照片
     */
    public static final int REQUEST_TAKE_PHOTO = 0X01;
    /**
     * 换头像 裁剪 照片
     */
    private static final int REQUEST_CUT_PHOTO = 0X03;
    /**
     * 用户信息的 Intent 参数键
     */
    public static final String INTENT_KEY_USER_INFO = "intent_key_user_info";

    /**
     * 正在编辑 昵称
     */
    private static final int EDIT_TYPE_NICKNAME = 0;
    /**
     * 正在编辑 标签/签名
     */
    private static final int EDIT_TYPE_MARK = 1;
    private UserInfo userInfo;
    private TimePickerView timePicker;

    /**
     * -1 means no text field is being edited. The nickname and mark rows set 0 and 1, which are
     * the only values saveEditedText acts on; the grade row sets 2, which it ignores.
     */
    private int editType = -1;

    /**
     * Set by every local edit, cleared in onResume, and checked in onPause. Because of this, one
     * batch of edits made while the screen is in front is uploaded once, when it leaves the
     * foreground.
     */
    private boolean dataChanged = false;

    /**
     * The file the camera writes into. It is kept in the saved state because the activity can be
     * recreated while the camera app is in front.
     */
    public File photoFile;

    private UserInfoChangeListener userInfoListener = new UserInfoChangeListener();

    @Override
    public DataBinder getDataBinder() {
        return createBinder();
    }

    public EditUserInfoDataBinder createBinder() {
        return new EditUserInfoDataBinder();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Class<UserInfoViewDelegate> getViewDelegateClass() {
        return UserInfoViewDelegate.class;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target so that the REQUEST_TAKE_PHOTO result still finds the photo
        // after recreation.
        if (savedInstanceState != null && savedInstanceState.getString("photo_file") != null) {
            photoFile = new File(savedInstanceState.getString("photo_file"));
        }
        EventBus.getInstance().register(userInfoListener);
        ((UserInfoViewDelegate) mViewDelegate).loadViews();
        userInfo = (UserInfo) getIntent().getSerializableExtra(INTENT_KEY_USER_INFO);
        // With no extra, later setters act on a blank UserInfo instead of throwing.
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        ((UserInfoViewDelegate) mViewDelegate).showUserInfo(userInfo);
        ((EditUserInfoDataBinder) mBinder).loadDistricts(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        dataChanged = false;
    }

    @Override
    protected void onPause() {
        // The mBinder null check skips the upload when the binder is gone.
        if (dataChanged && mBinder != null) {
            ((EditUserInfoDataBinder) mBinder).uploadUserInfo(userInfo);
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photo_file", photoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(userInfoListener);
        super.onDestroy();
    }

    @SuppressLint("DefaultLocale")
    @SuppressWarnings("unchecked")
    @Override
    protected void bindEventListener() {
        ((UserInfoViewDelegate) mViewDelegate).setClickListeners(this::onViewClick, ((UserInfoViewDelegate) mViewDelegate).getClickableIds());
    }

    private void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_navigate_icon) {
            finish();
        } else if (id == R.id.rl_user_avatar) {
            ((UserInfoViewDelegate) mViewDelegate).bottomLayout.setVisibility(View.GONE);
            showAvatarDialog();
        } else if (id == R.id.rl_edit_nickname) {
            editType = EDIT_TYPE_NICKNAME;
            ((UserInfoViewDelegate) mViewDelegate).showEditMode(userInfo, editType);
        } else if (id == R.id.rl_teacher_user_mark) {
            editType = EDIT_TYPE_MARK;
            ((UserInfoViewDelegate) mViewDelegate).showEditMode(userInfo, editType);
        } else if (id == R.id.rl_student_user_grade) {
            // The grade itself is edited in SettingGradeActivity. This value only marks the mode
            // and has no case in saveEditedText.
            editType = 2;
            ((UserInfoViewDelegate) mViewDelegate).bottomLayout.setVisibility(View.GONE);
            Intent intent = new Intent(UserInfoActivity.this, SettingGradeActivity.class);
            intent.putExtra("gradeInfo", userInfo.getGrade());
            startActivity(intent);
        } else if (id == R.id.rl_edit_user_gender) {
            ((UserInfoViewDelegate) mViewDelegate).bottomLayout.setVisibility(View.GONE);
            showGenderDialog(userInfo.getGender());
        } else if (id == R.id.rl_edit_user_district) {
            ((UserInfoViewDelegate) mViewDelegate).bottomLayout.setVisibility(View.GONE);
            showRegionPicker(((EditUserInfoDataBinder) mBinder).getDistricts(), ((EditUserInfoDataBinder) mBinder).getCityNames(), ((EditUserInfoDataBinder) mBinder).getAreaNames());
        } else if (id == R.id.rl_user_age) {
            if (timePicker == null) {
                // Built lazily once and reused, so a second tap reopens the same picker.
                timePicker = new TimePickerBuilder(UserInfoActivity.this, this::onTimeSelected).setOutSideCancelable(false).build();
            }
            timePicker.show();
        } else if (id == R.id.tv_text_cancel) {
            ((UserInfoViewDelegate) mViewDelegate).hideInput(view);
        } else if (id == R.id.tv_text_ok) {
            // Saves into whichever field the last nickname or mark row tap selected.
            saveEditedText(editType);
            ((UserInfoViewDelegate) mViewDelegate).hideInput(view);
        }
    }

    private void onTimeSelected(Date date, View view) {
        // The birthday is stored as epoch milliseconds from the picked Date.
        userInfo.setBirthday(date.getTime());
        ((UserInfoViewDelegate) mViewDelegate).showUserInfo(userInfo);
        dataChanged = true;
        Logger.info("PickerTime", "onTimeSelect");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are passed to super without touching any field.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //FileProvider是一个特殊的ContentProvider，为保护数据安全，替换file://Uri
                    String authority = AppInstance.getInstance().getContext().getPackageName() + ".fileProvider";
                    uri = FileProvider.getUriForFile(this, authority, photoFile);
                } else {
                    uri = Uri.fromFile(photoFile);
                }
                // Reads from photoFile, which capturePhoto set or onCreate restored. The crop
                // result returns as REQUEST_CUT_PHOTO.
                cropImage(uri);
                break;
            case REQUEST_IMAGE:
                if (data != null && data.getData() != null) {
                    cropImage(data.getData());
                }
                break;
            case REQUEST_CUT_PHOTO:
                if (data != null) {
                    // The cropped image is read from the fixed path that cropImage asked the
                    // cropper to write, not from the returned intent.
                    Uri path = Uri.fromFile(new File(PetStorage.getPath(), "crop.jpg"));
                    // Uploads at once when storage permissions are already granted; otherwise it
                    // uploads only from the grant callback.
                    if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        uploadAvatar(path);
                    } else {
                        requestPermission("更新头像需要申请开通系统文件读写权限", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                new PermissionResultListener() {
                                    @Override
                                    public void onGetPermission() {
                                        uploadAvatar(path);
                                    }

                                    @Override
                                    public void onPermissionDenied() {
                                        ToastUtil.showLongToast("需要开通文件读写权限，请到设置中打开权限！");
                                    }
                                });
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes the cropped file, shows it right away as the avatar, saves a copy under a
     * timestamped name, and uploads that copy. The loading dialog is dismissed when decoding
     * fails, when saving fails, or on an upload error.
     */
    private void uploadAvatar(Uri path) {
        // The loading dialog is shown first. It is dismissed when no image or saved copy is
        // obtained, or on an upload error.
        DateUtils.showLoading(ActivityStack.getInstance().getTopActivity(), R.string.upload_pic_processing);
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            DateUtils.dismissLoading();
        }
        if (bitmap == null) {
            DateUtils.dismissLoading();
            return;
        }
        ((UserInfoViewDelegate) mViewDelegate).setAvatar(bitmap);
        // A null path means the copy could not be written, and nothing is uploaded.
        String filePath = BitmapUtils.saveBitmap(bitmap, createAvatarFileName());
        if (filePath != null) {
            // The saved path is passed for both arguments of uploadFilePath.
            QiniuUploader.getInstance().uploadFilePath(filePath, filePath, new QiniuUploader.UploadCallback() {
                @Override
                public void onSuccess(String key) {
                    // Writes the returned key into the current UserInfo, or into a fresh one if
                    // there is none, and uploads it. dataChanged is then cleared so onPause does
                    // not send the same record again.
                    if (mBinder != null) {
                        UserInfo newInfo = new UserInfo();
                        if (userInfo != null) {
                            newInfo = userInfo;
                        }
                        newInfo.setAvatar(key);
                        ((EditUserInfoDataBinder) mBinder).uploadUserInfo(newInfo);
                        dataChanged = false;
                    }
                }

                @Override
                public void onError(Throwable e) {
                    DateUtils.dismissLoading();
                    ToastUtil.showLongToast("上传头像失败！");
                }

                @Override
                public void onProgress(double percent) {

                }
            });
        } else {
            DateUtils.dismissLoading();
        }
        // Deletes the camera file once the upload has been started; the upload itself reads the
        // separate saved copy.
        if (photoFile != null && photoFile.exists()) {
            photoFile.delete();
        }
    }

    private void showAvatarDialog() {
        // The directory is created before any path under PetStorage.getPath() is used by cropImage.
        PetStorage.ensureDirectory();
        StartCameraDialog dialog = new StartCameraDialog(this);
        dialog.updateUIForUpdateAvatar();
        dialog.setOnItemClickListener(new StartCameraDialog.OnItemClickListener() {
            @Override
            public void onStartCapture() {
                if (checkPermission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    capturePhoto();
                } else {
                    requestPermission("获取照片需要申请开通系统拍照权限和相册访问权限", new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            new PermissionResultListener() {
                                @Override
                                public void onGetPermission() {
                                    capturePhoto();
                                }

                                @Override
                                public void onPermissionDenied() {
                                    ToastUtil.showLongToast("需要开通系统拍照和访问相册权限，请到设置中打开权限！");
                                }
                            });
                }
            }

            private void capturePhoto() {
                // The file sits in the external storage root and is named by createAvatarFileName.
                photoFile = new File(Environment.getExternalStorageDirectory(), createAvatarFileName());
                //启动相机
                // 隐式打开拍照页面
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // setFlags replaces all flags on the intent rather than adding to them.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //判断版本是否在7.0以上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //这是7.0以上的版本
                    //FileProvider是一个特殊的ContentProvider，为保护数据安全，替换file://Uri
                    String authority = AppInstance.getInstance().getContext().getPackageName() + ".fileProvider";
                    Uri uri = FileProvider.getUriForFile(UserInfoActivity.this, authority, photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }
                // The captured photo returns to onActivityResult as REQUEST_TAKE_PHOTO.
                startActivityForResult(intent, REQUEST_TAKE_PHOTO);
            }

            @Override
            public void onPicImage() {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Gallery picks return with the image Uri in the result data, as REQUEST_IMAGE.
                startActivityForResult(intent, REQUEST_IMAGE);
            }
        });
        dialog.show();
    }

    /**
     * Produces "avatar_" followed by the local date and time as yyyyMMdd_HHmmss plus ".jpg". The
     * resolution is one second, so two calls within the same second return the same name.
     */
    public String createAvatarFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("'avatar'_yyyyMMdd_HHmmss");
        return format.format(date) + ".jpg";
    }

    /**
     * 裁剪图片方法 而后回到onActivityResult方法
     */
    private void cropImage(Uri uri) {
        File cropFile = new File(PetStorage.getPath(), "crop.jpg");
        try {
            // An old crop.jpg is removed so that a crop which writes nothing leaves no stale
            // image; decoding then yields null and uploadAvatar stops.
            if (cropFile.exists()) {
                boolean deleted = cropFile.delete();
                Logger.debug("UserInfo", "delete result=" + deleted);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Uri path = Uri.fromFile(cropFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        // 24 is Build.VERSION_CODES.N, the same threshold used for FileProvider above.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Requests a square 1:1 crop, scaled to 180 by 180 pixels.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        // With return-data false, the cropper writes the image to EXTRA_OUTPUT instead of putting
        // a bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, path);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUEST_CUT_PHOTO);
    }

    /**
     * 保存编辑的标签/昵称
     *
     * @param editType 0-昵称 1-标签
     */
    private void saveEditedText(int editType) {
        // Takes the text from the shared input box; which field receives it depends only on
        // editType.
        String inputText = ((UserInfoViewDelegate) mViewDelegate).getInputText();
        switch (editType) {
            case EDIT_TYPE_NICKNAME:
                userInfo.setNickname(inputText);
                break;
            case EDIT_TYPE_MARK:
                userInfo.setSignature(inputText);
                break;
            default:
                break;
        }
        ((UserInfoViewDelegate) mViewDelegate).showUserInfo(userInfo);
        dataChanged = true;
    }

    /**
     * 显示城市选择列表
     */
    private void showRegionPicker(ArrayList<DistrictBean> districtList, ArrayList<ArrayList<String>> cityList,
            ArrayList<ArrayList<ArrayList<String>>> areaList) {
        // Only two levels are set on the picker, so options3 is never used by onRegionSelected.
        com.bigkoo.pickerview.view.OptionsPickerView pvOptions = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(this, (options1, option2, options3, v) -> onRegionSelected(districtList, cityList, options1, option2, options3, v))
                .setTitleText("选择城市")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .setOutSideCancelable(false)
                .build();
        pvOptions.setPicker(districtList, cityList);
        pvOptions.show();
    }

    @SuppressWarnings("uncheck")
    private void onRegionSelected(ArrayList districtList, ArrayList cityList, int options1, int option2, int options3, View v) {
        //返回的分别是三个级别的选中位置
        String region = ((DistrictBean) districtList.get(options1)).getPickerViewText();
        // This is a substring test against one fixed string of names. A province found in it is
        // stored alone; any other is stored with the picked city appended and no separator, e.g.
        // province "A" with city "B" becomes "AB".
        if (!"北京市上海市重庆市天津市香港澳门".contains(region)) {
            region = region + (String) ((ArrayList) cityList.get(options1)).get(option2);
        }
        userInfo.setRegion(region);
        ((UserInfoViewDelegate) mViewDelegate).showUserInfo(userInfo);
        dataChanged = true;
    }

    /**
     * 显示选择性别的对话框
     */
    @SuppressLint("InflateParams")
    private void showGenderDialog(int gender) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.setting_gender_alert_dialog, null);
        Dialog genderDialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its content and window size are set; the size is then changed
        // through the window attributes.
        genderDialog.show();
        genderDialog.setContentView(dialogView);
        genderDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = genderDialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();  //获取对话框当前的参数值
            dialogWindow.setGravity(Gravity.CENTER);
            // The width is the screen width minus 48dp, which leaves 24dp on each side.
            lp.width = DensityUtil.getScreenWidth() - DensityUtil.dp2px(this, 48);
            dialogWindow.setAttributes(lp);
        }
        RadioGroup rgChoose = (RadioGroup) dialogView.findViewById(R.id.rg_choose_gender);
        // Gender 1 preselects male; any other value, including unset, preselects female.
        rgChoose.check(gender == 1 ? R.id.rb_gender_male : R.id.rb_gender_female);
        // The listener is attached after check, so the preselection itself does not save anything
        // or dismiss the dialog.
        rgChoose.setOnCheckedChangeListener((radioGroup, checkId) -> onGenderChecked(genderDialog, radioGroup, checkId));
    }

    private void onGenderChecked(Dialog genderDialog, RadioGroup group, int checkId) {
        if (checkId == R.id.rb_gender_female) {
            // The female button stores 2, and any other checked id stores 1.
            userInfo.setGender(2);
        } else {
            userInfo.setGender(1);
        }
        ((UserInfoViewDelegate) mViewDelegate).showUserInfo(userInfo);
        dataChanged = true;
        genderDialog.dismiss();
    }

    class UserInfoChangeListener extends EventSubscriber {

        @Override
        public String getTag() {
            return "user_new_info";
        }

        @Override
        public void onEvent(Event event) {
            // Takes the single argument as the new UserInfo. It is applied only while a local
            // UserInfo and a view exist, and it does not set dataChanged, so it is not uploaded
            // again on pause.
            if (event != null && event.getArgs().length == 1) {
                UserInfo resultInfo = (UserInfo) event.getArgs()[0];
                if (userInfo != null && mViewDelegate != null) {
                    userInfo = resultInfo;
                    ((UserInfoViewDelegate) mViewDelegate).showUserInfo(userInfo);
                }
            }
        }
    }
}
