/*
 * Shows toasts with the application context. The plain short and long toasts use system styling;
 * the custom one puts the text into R.layout.layout_custom_toast and centres it vertically. As
 * with any Toast, calls must come from a thread with a Looper, normally the main thread.
 */
package com.zero.xbzx.common.util;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;

/**
 * toast 工具
 *    提示工具
 *
 */
public class ToastUtil {
	
	public static void showShortToast(String toastStr) {
		Toast.makeText(AppInstance.getInstance().getContext(), toastStr, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(String toastStr) {
		Toast.makeText(AppInstance.getInstance().getContext(), toastStr, Toast.LENGTH_LONG).show();
	}

	/**
	 *  自定义 toast
	 */
	public static void showCustomToast(String toastStr) {
		// 获取布局文件
		View view = LayoutInflater.from(AppInstance.getInstance().getContext()).inflate(R.layout.layout_custom_toast, null);
		// 获取布局中的 TextView
		TextView toast_text = (TextView) view.findViewById(R.id.toast_text);
		// 设置要显示的文本
		toast_text.setText(toastStr);
		
	    // The view above was inflated with a null parent, so the layout's root layout parameters
	    // are ignored; setView below passes that view to this Toast, which shows it for the short
	    // duration.
	    Toast toast = new Toast(AppInstance.getInstance().getContext());
	    // 位置
	    toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
	    // 显示时间
	    toast.setDuration(Toast.LENGTH_SHORT);
	    // 显示的view
	    toast.setView(view);
	    toast.show();
	}
	
}
