// Stand-in for SmartRefreshLayout's header/footer placement styles.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle { Translate }
