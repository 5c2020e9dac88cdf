/*
 * Declares a DataBinder with no fields or methods of its own.
 */
package com.zero.xbzx.module.messagecenter.presenter2;

import com.zero.xbzx.common.mvp.databind.DataBinder;

public class NoticePresenter implements DataBinder {
}
