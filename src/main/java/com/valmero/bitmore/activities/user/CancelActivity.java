/*
 * Confirms account cancellation. The first button backs out by closing the screen. The second
 * opens a confirmation dialog whose positive button calls exit() and whose negative button does
 * nothing. initUi also sizes the illustration from the screen width less a margin, at a fixed
 * aspect ratio.
 */
package com.valmero.bitmore.activities.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.c.alert.AlertDialogBuilder;
import com.wmore.app.R;
import com.valmero.bitmore.activities.BaseActivity;
import com.valmero.bitmore.utils.ScreenUtils;

public class CancelActivity extends BaseActivity {

    TextView firstButton,secondButton;

    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel);
    }

    @Override
    protected void initUi() {
        super.initUi();
        firstButton=(TextView)findViewById(R.id.btn1);
        secondButton=(TextView)findViewById(R.id.btn2);
        imageView=(ImageView)findViewById(R.id.iv);
        int wdp = ScreenUtils.dpToPx(this, 30);
        int width = ScreenUtils.getScreenWidth() -wdp;
        // Height keeps a 760:902 width-to-height ratio, and multiplying before dividing keeps
        // integer precision. Example: a 1080 px screen with a 90 px margin gives 990*902/760 =
        // 1174 px.
        int height = width * 902 / 760;
        imageView.getLayoutParams().height=height;
        titleTv.setText("注销账户确认");
    }

    @Override
    protected void initListener() {
        super.initListener();

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialogBuilder(CancelActivity.this)
                        .setStyle(AlertDialogBuilder.Style.NORMAL)
                        .setTitle("提示")
                        .setMessage("是否确定注销账户？")
                        .setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                exit();
                            }
                        })
                        .setNegativeButton(new View.OnClickListener() {
                            // Empty handler, so choosing it leaves the user on this screen.
                            @Override
                            public void onClick(View view) {

                            }
                        })
                        .show();
            }
        });
    }

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void doConfig() {

    }
}
