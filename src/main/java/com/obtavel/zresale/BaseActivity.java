package com.obtavel.zresale;

import android.support.v7.app.AppCompatActivity;

/**
 * 所有带标题栏页面的基类
 */
public class BaseActivity extends AppCompatActivity {
}
