/*
 * Shows a fixed help layout with a title bar whose back action only finishes the activity. It
 * holds no state and takes no input.
 */
package com.dalmeren.rongtuk;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.ui.R;

/**
 * 溶图K歌的使用说明
 */
public class RongtuKgeHelpActivity extends BaseActivity {

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_rongtu_kge_help);
  }

  @Override protected void initViews() {
    setTitleBar("使用说明", v -> finish());
  }
}
