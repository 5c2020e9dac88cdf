// Stand-in for SmartRefreshLayout's RefreshFooter (com.scwang.smartrefresh.layout.api): marks a
// View that SmartRefreshLayout shows below its content while loading more.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}
