/*
 * A full-width dialog at the bottom of the screen that records speech through the speech SDK's
 * SpeechRecognizer and shows the recognized text in an editable field. The constructor creates and
 * configures the recognizer, and onCreate binds the views, so view fields stay null until the
 * dialog is first shown. The start button checks the RECORD_AUDIO permission, then shows an
 * animation and begins listening. Each result chunk is parsed by parseResult and stored in
 * resultMap under its sentence number, and the joined values replace the field's text. Confirming
 * posts the trimmed text as a "voice_end" event, and both confirm and cancel stop recognition and
 * dismiss.
 */
package com.zero.xbzx.module.question;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.permission.PermissionHelper;
import com.zero.xbzx.common.mvp.permission.PermissionResultListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import static android.content.ContentValues.TAG;

public class VoiceInputDialog extends Dialog implements View.OnClickListener{
    private ImageView voiceIcon;
    private EditText contentEdit;
   private ImageView wrongButton;
   private ImageView rightButton;

    private Context context;
    /**
     * Passed as ENGINE_TYPE in setupRecognizer.
     */
    private String engineType  = "cloud";


    private ImageView startButton;
    /**
     * Keys are the "sn" values of result chunks. Insertion order sets the order of the joined
     * text, and a repeated sn overwrites its earlier text in place. For example, sn 1 "你好" then sn
     * 2 "世界" gives "你好世界".
     */
    private HashMap<String, String> resultMap = new LinkedHashMap<>();
    /**
     * Stays null until the first startRecognition, which is why stopRecognition checks it.
     */
    private AnimationDrawable animation;

    /**
     * 语音听写对象
     */
    public SpeechRecognizer recognizer;

    /**
     * The recognizer is created here, before any view exists, so that setupRecognizer can run at
     * once. Views are only looked up later, in onCreate.
     */
    public VoiceInputDialog(@NonNull Context context) {
        super(context, R.style.DialogMenu);
        this.context = context;
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_voice_info, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view, layoutParams);
        // Gravity BOTTOM and a MATCH_PARENT width attach the dialog across the bottom edge. This
        // step is skipped if the dialog has no window.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(wl);
        }

        //初始化识别对象
        recognizer = SpeechRecognizer.createRecognizer(context, initListener);
        // Depends on the line above. If createRecognizer returned null, setupRecognizer shows a
        // toast and sets nothing.
        setupRecognizer();

    }

    /**
     * Binds the views and click handlers. onClick, startRecognition and stopRecognition all rely
     * on these fields being set here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        voiceIcon = findViewById(R.id.question_voice_iv);
        startButton = findViewById(R.id.question_start_voice);
        contentEdit = findViewById(R.id.edit_voice_content);
        wrongButton = findViewById(R.id.iv_wrong);
        rightButton = findViewById(R.id.iv_right);

       startButton.setOnClickListener(this);
       wrongButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * 初始化监听器。
     */
    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.e(TAG, "SpeechRecognizer init() code = " + code);
            // A failed init is only reported by toast. The recognizer field is kept as it is.
            if (code != ErrorCode.SUCCESS) {
                showToast("SpeechRecognizer init() code = " + code);
            }
        }
    };

    /**
     * 听写监听器。
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            Log.e(TAG, "onBeginOfSpeech = ");
        }

        @Override
        public void onError(SpeechError error) {

            Log.e(TAG, "onError = " + error.getErrorCode());
            // Puts the start button back, stops listening and clears resultMap. Text already shown
            // in the edit field stays.
            stopRecognition();
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            Log.e(TAG, "onEndOfSpeech = ");
            // Speech input is over, but results can still arrive through onResult. Restoring the
            // start button lets the user begin a new session.
            recognizer.stopListening();
            startButton.setVisibility(View.VISIBLE);  //  开始音频

            voiceIcon.setVisibility(View.GONE);

        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Both branches merge the chunk into the text. Only the last chunk also clears
            // resultMap, so the next session's text replaces the field rather than being appended
            // to it.
            if (isLast){
                handleResult(results);
                resultMap.clear();
            }else{
                handleResult(results);

            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
              //保留用断，留空。

        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }
    };



    /**
     * Public and callable again. It resets all parameters first, then sets cloud engine, JSON
     * results, Mandarin Chinese, and saving the recorded audio as a wav file.
     */
    public void setupRecognizer(){
        if (recognizer == null) {
            showToast("创建对象失败，请确认 libmsc.so 放置正确，且有调用 createUtility 进行初始化");
            return;
        }

        // A null PARAMS value clears earlier parameters, so the values below are the only ones in
        // effect.
        recognizer.setParameter(SpeechConstant.PARAMS, null);
        //设置设别引擎为云端
        recognizer.setParameter(SpeechConstant.ENGINE_TYPE, engineType);
        recognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");
        recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
        // VAD_BOS and VAD_EOS are silence timeouts in milliseconds: 3000 before any speech starts
        // and 2000 after speech stops.
        recognizer.setParameter(SpeechConstant.VAD_BOS, "3000");
        recognizer.setParameter(SpeechConstant.VAD_EOS, "2000");
        recognizer.setParameter(SpeechConstant.ASR_PTT, "1");
        recognizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        recognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory()+"/msc/iat.wav");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_wrong:
                stopRecognition();
                dismiss();
                break;
             // 发送语音数据页面.
            case R.id.iv_right:
                //拿到转为文本的数据，传值
                String trim = contentEdit.getText().toString().trim();
                // The text can be empty if nothing was recognized. It is posted before recognition
                // stops, so subscribers get the text as currently shown, including any manual
                // edits.
                Event event = new Event("voice_end",trim);
                EventBus.getInstance().post(event);
                stopRecognition();
                dismiss();
               break;
            case R.id.question_start_voice:
                // With the permission already granted, listening starts at once. Otherwise the
                // topmost activity asks for it, and recognition starts only from onGetPermission.
                // If there is no top activity, the click does nothing.
                if (PermissionHelper.hasPermissions(AppInstance.getInstance().getContext(),
                        Manifest.permission.RECORD_AUDIO)) {
                    startRecognition();
                } else {
                    BaseActivity activity = (BaseActivity) ActivityStack.getInstance().getTopActivity();
                    if (activity != null) {
                        activity.requestPermission("发送语音需要申请开通系统录音权限，是否申请开通？",
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                new PermissionResultListener() {
                                    @Override
                                    public void onGetPermission() {
                                        startRecognition();
                                    }


                                    @Override
                                    public void onPermissionDenied() {
                                        Toast.makeText(AppInstance.getInstance().getContext(),"拒绝了获取语音权限",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }
                break;
        }
    }

    /**
     * Swaps the start button for the animated icon, then hands recognizerListener to the
     * recognizer so that results and errors come back through it.
     */
    private void startRecognition() {
        startButton.setVisibility(View.GONE); // 不显示


        voiceIcon.setVisibility(View.VISIBLE);     //显示动画
        voiceIcon.setImageResource(R.drawable.voice_to_text_dialog);
        // The cast requires voice_to_text_dialog to be an animation drawable.
        animation = (AnimationDrawable) voiceIcon.getDrawable();
        animation.start();

        recognizer.startListening(recognizerListener);
    }

    /**
     * Can be called before any start, for example on cancel, so both animation and recognizer are
     * null-checked.
     */
    private void stopRecognition() {
       startButton.setVisibility(View.VISIBLE);  //  开始音频
        voiceIcon.setVisibility(View.GONE);
        if (animation !=null) {
          animation.stop();
        }
        if (recognizer != null) {
            recognizer.stopListening();
            // 清空map里面的临时数据，为了不影响下次识别
            resultMap.clear();
        }
    }


    /**
     * Parses the same result string twice: once through parseResult for the words, once for the
     * "sn" key.
     */
    private void handleResult(RecognizerResult results) {
        String text = parseResult(results.getResultString());

        String sn = null;

        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If the JSON could not be parsed, sn stays null. The text is then stored under a null
        // key, which LinkedHashMap allows.
        resultMap.put(sn, text);

        // Rebuilds the whole text from every stored chunk in key order instead of appending only
        // the new chunk, so that revised chunks replace their earlier text.
        StringBuffer resultBuffer = new StringBuffer();
        for (String key : resultMap.keySet()) {
            resultBuffer.append(resultMap.get(key));

        }
        Log.d(TAG, "SpeechRecognizer init() code = " + resultBuffer.toString());

        contentEdit.setText(resultBuffer.toString());
        // Moves the cursor to the end so the user can keep typing after the recognized text.
        contentEdit.setSelection(contentEdit.length());

    }

    /**
     * 显示Toast消息
     */
    public void showToast(String message) {
        Toast.makeText(AppInstance.getInstance().getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * 解析识别结果
     */
    public static String parseResult(String resultString) {
        StringBuffer ret = new StringBuffer();

        try {
            JSONTokener tokener = new JSONTokener(resultString);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {

                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
