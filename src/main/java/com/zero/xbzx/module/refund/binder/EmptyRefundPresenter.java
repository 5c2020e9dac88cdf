/*
 * Implements DataBinder without adding any fields or methods of its own.
 */
package com.zero.xbzx.module.refund.binder;

import com.zero.xbzx.common.mvp.databind.DataBinder;

public class EmptyRefundPresenter implements DataBinder {
}
