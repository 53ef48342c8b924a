/*
 * Superclass for screens such as AddMoneyToWalletActivity; it declares nothing beyond
 * AppCompatActivity.
 */
package com.drarovel.all_in_one.multiService.baseClass;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
