/*
 * Declares no members, so it behaves exactly as BaseActivity does.
 */
package com.drarovel.all_in_one.multiService.ui;

import com.drarovel.all_in_one.multiService.baseClass.BaseActivity;

public class AddMoneyToWalletActivity extends BaseActivity {
}
