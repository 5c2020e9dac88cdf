/*
 * Backs the question-composing screen: a text field, a three-column grid of attached photo paths,
 * a subject grid and a radio group choosing the answer mode. The photo list always ends with one
 * placeholder entry, so every count below is its size minus one. Photos enter through addPhoto,
 * updatePhotos and syncSelected, which the host calls after the picker or preview started here
 * returns. They leave through the delete icon or by dragging a cell onto the bottom bar. After
 * each change the publish button is enabled only while there is at least one photo or some text.
 * init must run first, because it binds the views and creates both adapters.
 */
package com.zero.xbzx.module.question.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.chat.model.message.ImContentType;
import com.zero.xbzx.api.question.SubjectInfo;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.mvp.permission.PermissionHelper;
import com.zero.xbzx.common.mvp.permission.PermissionResultListener;
import com.zero.xbzx.common.util.DensityUtil;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.question.ask.AskQuestionPresenter;
import com.zero.xbzx.module.question.adapter.MyItemTouchHelperCallback;
import com.zero.xbzx.module.question.adapter.SendImageAdapter;
import com.zero.xbzx.module.question.adapter.SubjectInfoAdapter;
import com.zero.xbzx.ui.chatview.keyboard.utils.ScreenUtil;
import com.zero.xbzx.ui.photopicker.PhotoPicker;
import com.zero.xbzx.ui.photopicker.PhotoPreview;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PublishQuestionActivity extends BaseViewDelegate implements RadioGroup.OnCheckedChangeListener, SendImageAdapter.OnItemClickListener {

    /**
     * Set to 0 by init and by the bid-mode radio button, and to 1 by the answer-mode button.
     */
    public int answerMode;
    /**
     * Filled by buildMessage, one entry per call; nothing here clears it.
     */
    public List<AoMessage> messages = new ArrayList<>();
    public RecyclerView imageRecycler;
    public RecyclerView subjectRecycler;
    public EditText contentEdit;

    /**
     * Photo paths followed by the placeholder; size() - 1 is the number shown in the counter and
     * checked for the publish state.
     */
    private ArrayList<String> imagePaths;
    private TextView publishButton;
    private TextView titleView;
    private TextView lengthView;
    private RadioGroup modeGroup;
    private TextView picTotalView;
    private TextView subjectNameView;
    private LinearLayout progressLayout;
    private LinearLayout deleteLayout;
    private TextView deleteHint;

    public SendImageAdapter imageAdapter;
    private SubjectInfoAdapter subjectAdapter;
    private List<SubjectInfo> subjects = new ArrayList<>();

    private Activity activity;
    private AskQuestionPresenter presenter;
    /**
     * Set when a drag starts at adapter position 0 below one third of the screen height; read when
     * the drag ends to decide whether to delete.
     */
    private boolean deleteArmed = false;
    private int screenHeight;
    /**
     * Last vertical drag position reported by onItemDraw, compared against screenHeight when a
     * drag starts.
     */
    private float touchY;

    /**
     * Scratch list rebuilt by pickPhotos and previewPhoto and handed to the picker or preview as
     * its photo list.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * Paths added through addPhoto; pickPhotos and syncSelected shrink it to the paths still in
     * use, and each removal drops the removed path.
     */
    private Set<String> selectedPhotoSet = new HashSet<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_view_question;
    }

    /**
     * activity is assigned first because setPublishEnabled, called a few lines below, reads
     * resources through it.
     */
    public void init(Activity activity, AskQuestionPresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
        this.screenHeight = ScreenUtil.getDisplayHeight();

        publishButton = (TextView) findViewById(R.id.tv_auxiliary_tool);
        modeGroup = (RadioGroup) findViewById(R.id.rg_select_mode);
        picTotalView = (TextView) findViewById(R.id.tv_pic_total);
        subjectNameView = (TextView) findViewById(R.id.tv_subject_name);
        contentEdit = (EditText) findViewById(R.id.edit_question_content);
        progressLayout = (LinearLayout) findViewById(R.id.send_progreee);
        imageRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        lengthView = (TextView) findViewById(R.id.tv_edit_length);
        deleteLayout = (LinearLayout) findViewById(R.id.ll_bottom_del);
        deleteHint = (TextView) findViewById(R.id.tv_can_delete);
        subjectRecycler = (RecyclerView) findViewById(R.id.recyclerView_subject);
        titleView = (TextView) findViewById(R.id.tv_title);

        publishButton.setText("发布");
        // 18dp horizontal and 6dp vertical padding, plus a 12dp right margin, turn the title bar's
        // auxiliary text into a button.
        publishButton.setPadding(DensityUtil.dp2px(18.0F), DensityUtil.dp2px(6.0F), DensityUtil.dp2px(18.0F), DensityUtil.dp2px(6.0F));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) publishButton.getLayoutParams();
        params.setMargins(0, 0, DensityUtil.dp2px(12.0F), 0);
        publishButton.setLayoutParams(params);
        titleView.setText("提问");
        // Starts disabled because there is neither text nor a photo yet.
        setPublishEnabled(false);

        setupViews(activity);
        answerMode = 0;

        // The subject grid starts on an empty list; setSubjects replaces it with whatever is
        // loaded.
        presenter.loadSubjectList(this);
        modeGroup.setOnCheckedChangeListener(this);
    }

    private void setupViews(Activity activity) {
        imagePaths = new ArrayList<>();
        // trailing placeholder entry for the "add photo" cell
        imagePaths.add("1");
        imageAdapter = new SendImageAdapter(activity, imagePaths);
        imageAdapter.setOnClickListener(this);
        imageRecycler.setLayoutManager(new GridLayoutManager(activity, 3));
        imageRecycler.setHasFixedSize(true);
        imageRecycler.setAdapter(imageAdapter);

        // The adapter is given subjectNameView; getSelectedSubject later asks it for the user's
        // choice.
        subjectAdapter = new SubjectInfoAdapter(subjectNameView);
        subjectRecycler.setLayoutManager(new GridLayoutManager(activity, 3));
        subjectRecycler.setHasFixedSize(true);
        subjectRecycler.setAdapter(subjectAdapter);
        subjectAdapter.setSubjects(subjects);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Uses the untrimmed length, so text made only of spaces still enables publishing.
                // Example: no text and paths ["a.jpg", "1"] gives 2 - 1 = 1 > 0, so the button is
                // enabled.
                if (imagePaths.size() - 1 > 0 || s.length() > 0) {
                    setPublishEnabled(true);
                } else {
                    setPublishEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Drag handling for the photo grid: onItemDraw drives the delete bar, onItemSelected arms
        // a delete, and onItemCleared carries it out.
        ItemTouchHelper.Callback callback = new MyItemTouchHelperCallback(imageAdapter);
        ((MyItemTouchHelperCallback) callback).setOnItemRemoveListener(new MyItemTouchHelperCallback.OnItemRemoveListener() {
            @Override
            public void onItemDraw(float x, float y, int dropAdapterPosition) {
                touchY = y;
                if (y > screenHeight / 3) {
                    deleteLayout.setBackgroundColor(Color.parseColor("#33FF0000"));
                    deleteHint.setText("松手即可删除");
                } else if (y > screenHeight / 4) {
                    if (!deleteLayout.isShown()) {
                        deleteLayout.setVisibility(View.VISIBLE);
                    }
                    deleteLayout.setBackgroundColor(Color.parseColor("#FF0000"));
                    deleteHint.setText("拖动到此处可以删除");
                } else {
                    if (deleteLayout.isShown()) {
                        deleteLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onItemSelected(int position) {
                // Only position 0 together with the last drawn y beyond one third arms deletion;
                // any other start disarms it.
                if (position == 0 && touchY > screenHeight / 3) {
                    deleteArmed = true;
                } else {
                    deleteArmed = false;
                }
            }

            @Override
            public void onItemCleared(int position) {
                if (deleteArmed) {
                    // The last index is the add-photo placeholder and must never be removed.
                    if (position == imageAdapter.getImagePaths().size() - 1) {
                        return;
                    }
                    // The path is dropped from the set before removeItem, while position still
                    // points at it.
                    selectedPhotoSet.remove(imageAdapter.getImagePaths().get(position));
                    imageAdapter.removeItem(position);
                    picTotalView.setText(getContext().getString(R.string.pic_num, "" + (imagePaths.size() - 1)));
                    if (imagePaths.size() - 1 > 0 || !TextUtils.isEmpty(contentEdit.getText().toString())) {
                        setPublishEnabled(true);
                    } else {
                        setPublishEnabled(false);
                    }
                }
            }
        });
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(imageRecycler);
    }

    /**
     * Ignored before init, since the adapter does not exist yet.
     */
    public void setSubjects(List<SubjectInfo> subjects) {
        if (subjectAdapter != null) {
            subjectAdapter.setSubjects(subjects);
        }
    }

    public void setProgressVisible(boolean isVisible) {
        if (progressLayout != null) {
            if (isVisible) {
                progressLayout.setVisibility(View.VISIBLE);
            } else {
                progressLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Trims before checking, so whitespace-only text counts as no content here, unlike the
     * publish-button check.
     */
    public boolean hasContent() {
        String trim = contentEdit.getText().toString().trim();
        return !"".equals(trim) && trim != null;
    }

    /**
     * Rebuilds the list as set paths (in HashSet order), then the placeholder, then pathList
     * inserted just before the placeholder. Example: set {a} and pathList [b, c] give [a, "1"],
     * then [a, b, c, "1"], and the counter shows 3.
     */
    public void updatePhotos(List<String> pathList) {
        imagePaths.clear();
        imagePaths.addAll(selectedPhotoSet);
        imagePaths.add("1");
        imagePaths.addAll(imagePaths.size() - 1, pathList);
        picTotalView.setText(getContext().getString(R.string.pic_num, "" + (imagePaths.size() - 1)));
        imageAdapter.notifyDataSetChanged();
        if (imagePaths.size() - 1 > 0 || !TextUtils.isEmpty(contentEdit.getText().toString())) {
            setPublishEnabled(true);
        } else {
            setPublishEnabled(false);
        }
    }

    /**
     * Inserts just before the placeholder so it stays last, and records the path in
     * selectedPhotoSet.
     */
    public void addPhoto(String path) {
        selectedPhotoSet.add(path);
        imagePaths.add(imagePaths.size() - 1, path);
        picTotalView.setText(getContext().getString(R.string.pic_num, "" + (imagePaths.size() - 1)));
        imageAdapter.notifyDataSetChanged();
        if (imagePaths.size() - 1 > 0 || !TextUtils.isEmpty(contentEdit.getText().toString())) {
            setPublishEnabled(true);
        } else {
            setPublishEnabled(false);
        }
    }

    public List<AoMessage> getMessages() {
        return messages;
    }

    /**
     * Appends one text message: the sender is the logged-in user name, and the order number is 2
     * in the student app and 1 otherwise.
     */
    public void buildMessage() {
        AoMessage message = new AoMessage();
        message.setSender(LoginPrefs.getUserName());
        String previewMessage = contentEdit.getText().toString();
        if (TextUtils.isEmpty(previewMessage)) {
            // Fallback question text used when the field is empty.
            previewMessage = "请问学霸这道题该怎么解答?";
        }

        if (AppConfig.isStudentApp()) {
            message.setOrderNum(2);
        } else {
            message.setOrderNum(1);
        }
        message.setMessage(previewMessage);
        message.setType(ImContentType.Text);
        messages.add(message);
    }

    public SubjectInfo getSelectedSubject() {
        return subjectAdapter.getSelectedSubject();
    }

    /**
     * Dispatches on the clicked child view: the add cell opens the picker, the delete icon removes
     * the photo at that position, and the image opens the preview.
     */
    @Override
    public void onItemClick(View view, int position) {
        int id = view.getId();
        if (id == R.id.iv_add) {
            pickPhotos();
        } else if (id == R.id.im_delete) {
            findCachedView(position);
        } else if (id == R.id.iv_img) {
            previewPhoto(position);
        }
    }

    /**
     * The parameter shadows the field. The set keeps only the paths found in the given list. Those
     * paths are then removed from that list, and the field is reset to just the placeholder. A
     * following updatePhotos with the same list rebuilds the grid as set paths plus the remaining
     * ones, with no repeats.
     */
    public void syncSelected(List<String> imagePaths) {
        Set<String> selectedSet = new HashSet<>();
        for (String path : imagePaths) {
            if (selectedPhotoSet.contains(path)) {
                selectedSet.add(path);
            }
        }
        selectedPhotoSet.clear();
        selectedPhotoSet.addAll(selectedSet);
        imagePaths.removeAll(selectedPhotoSet);
        this.imagePaths.clear();
        this.imagePaths.add("1");
    }

    /**
     * Copies every path except the placeholder into selectedPhotos and shrinks the set to paths
     * still on the grid. Paths in the set are taken out of selectedPhotos, so only the others are
     * preselected, and the picker allows 3 minus the set size. Example: grid [a, b, "1"] and set
     * {a, x} give selectedPhotos [b], set {a} and a limit of 2.
     */
    private void pickPhotos() {
        List<String> imagePathList = imageAdapter.getImagePaths();
        selectedPhotos.clear();
        Set<String> selectedSet = new HashSet<>();
        for (int i = 0; i < imagePathList.size() - 1; i++) {
            selectedPhotos.add(imagePathList.get(i));
            if (selectedPhotoSet.contains(imagePathList.get(i))) {
                selectedSet.add(imagePathList.get(i));
            }
        }
        selectedPhotos.removeAll(selectedPhotoSet);
        selectedPhotoSet.clear();
        selectedPhotoSet.addAll(selectedSet);

        // Camera and both storage permissions are needed. Without them, the top activity asks the
        // user and opens the picker only if granted. If there is no top activity, nothing happens.
        if (PermissionHelper.hasPermissions(AppInstance.getInstance().getContext(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            PhotoPicker.builder()
                    .setPhotoCount(3 - selectedPhotoSet.size())
                    .setShowCamera(true)
                    .setSelected(selectedPhotos)
                    .start(activity);
        } else {
            BaseActivity baseActivity = (BaseActivity) ActivityStack.getInstance().getTopActivity();
            if (baseActivity != null) {
                baseActivity.requestPermission("获取相册需要申请开通系统拍照权限，是否申请开通？",
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new PermissionResultListener() {
                            @Override
                            public void onGetPermission() {
                                PhotoPicker.builder()
                                        .setPhotoCount(3 - selectedPhotoSet.size())
                                        .setShowCamera(true)
                                        .setSelected(selectedPhotos)
                                        .start(activity);
                            }

                            @Override
                            public void onPermissionDenied() {
                                Toast.makeText(AppInstance.getInstance().getContext(), "拒绝了获取拍照权限", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }
    }

    /**
     * Removes by position from the field list and drops the returned path from the set. It then
     * notifies just that one removal instead of rebinding the whole grid.
     */
    public void findCachedView(int position) {
        selectedPhotoSet.remove(imagePaths.remove(position));
        picTotalView.setText(getContext().getString(R.string.pic_num, "" + (imagePaths.size() - 1)));

        if (imagePaths.size() - 1 > 0 || !TextUtils.isEmpty(contentEdit.getText().toString())) {
            setPublishEnabled(true);
        } else {
            setPublishEnabled(false);
        }

        if (imageAdapter != null) {
            imageAdapter.notifyItemRemoved(position);
        }
    }

    /**
     * Every path except the placeholder is passed, so position indexes the same photo in the
     * preview.
     */
    private void previewPhoto(int position) {
        selectedPhotos.clear();
        List<String> imagePathList = imageAdapter.getImagePaths();
        for (int i = 0; i < imagePathList.size() - 1; i++) {
            selectedPhotos.add(imagePathList.get(i));
        }

        PhotoPreview.builder()
                .setPhotos(selectedPhotos)
                .setCurrentItem(position)
                .setShowDeleteButton(true)
                .start(activity);
    }

    /**
     * The text stays white either way; only clickability and the background drawable change.
     */
    public void setPublishEnabled(boolean isEnabled) {
        if (isEnabled) {
            publishButton.setClickable(true);
            publishButton.setTextColor(activity.getResources().getColor(R.color.white));
            publishButton.setBackgroundResource(R.drawable.common_next_btn_bg_enable);
        } else {
            publishButton.setClickable(false);
            publishButton.setTextColor(activity.getResources().getColor(R.color.white));
            publishButton.setBackgroundResource(R.drawable.common_next_btn_bg_unable);
        }
    }

    @Override
    @SuppressLint("ResourceType")
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A checkedId of -1 means the selection was cleared, and ids other than the two buttons
        // leave answerMode unchanged.
        if (group != null && checkedId > -1) {
            if (checkedId == R.id.rb_bid_mode) {
                answerMode = 0;
            } else if (checkedId == R.id.rb_answer_mode) {
                answerMode = 1;
            }
        }
    }
}
