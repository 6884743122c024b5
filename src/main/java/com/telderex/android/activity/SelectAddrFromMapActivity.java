package com.telderex.android.activity;

/**
 * 从输入选址界面打开的地图选点，与SelectAddrByMapActivity相同
 */
public class SelectAddrFromMapActivity extends SelectAddrByMapActivity {
}
