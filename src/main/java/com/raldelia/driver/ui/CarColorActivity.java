/*
 * Shows a fixed set of color buttons and returns the chosen color's label under the "color" extra;
 * toBack cancels instead.
 */
package com.raldelia.driver.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.raldelia.driver.R;

public class CarColorActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_color);
    }

    public void toBack(View view){
        // Cancelling returns no data intent.
        setResult(RESULT_CANCELED);
        finish();
    }

    public void doSetColor(View view){

        // Each id from tmp_1 to tmp_10 maps to one label, for example tmp_4 to 白色; a view with any
        // other id leaves color empty yet still returns RESULT_OK.
        String color="";
        switch (view.getId()){
            case R.id.tmp_1: color="黑色"; break;
            case R.id.tmp_2: color="深灰色"; break;
            case R.id.tmp_3: color="浅灰色"; break;
            case R.id.tmp_4: color="白色"; break;
            case R.id.tmp_5: color="红色"; break;
            case R.id.tmp_6: color="棕色"; break;
            case R.id.tmp_7: color="黄色"; break;
            case R.id.tmp_8: color="香槟色"; break;
            case R.id.tmp_9: color="深蓝色"; break;
            case R.id.tmp_10: color="其他颜色"; break;
        }

        Intent data = new Intent();
        data.putExtra("color", color);
        setResult(RESULT_OK, data);
        finish();
    }
}
