/*
 * Shows a fixed layout with no data loading; toBack closes it and takes a View so a click handler
 * can call it.
 */
package com.raldelia.driver.ui;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.raldelia.driver.R;

public class WithdrawSuccessActivity extends AbstActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_success);
        ButterKnife.bind(this.nowActivity());
    }

    public void toBack(View view) {
        finish();
    }
}
