package com.selnedex.tylive;

import androidx.appcompat.app.AppCompatActivity;

// 登录后进入的大厅
public class HallActivity extends AppCompatActivity {
}
