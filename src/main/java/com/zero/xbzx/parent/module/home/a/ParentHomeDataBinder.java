package com.zero.xbzx.parent.module.home.a;

import com.zero.xbzx.common.mvp.databind.DataBinder;

/**
 * 家长端DataBinder
 */
public class ParentHomeDataBinder implements DataBinder {


}
