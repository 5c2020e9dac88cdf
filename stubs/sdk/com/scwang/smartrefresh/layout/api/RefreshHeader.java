// Stand-in for SmartRefreshLayout's RefreshHeader (com.scwang.smartrefresh.layout.api): marks a
// View that SmartRefreshLayout shows above its content while pulled down.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
