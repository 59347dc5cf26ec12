/*
 * Shows the about screen: a version line and four tappable rows that open an update dialog, a web
 * page or a dial prompt. initView binds the views after setContentView, fills the version text,
 * underlines the agreement row and sends every click to onClick, which picks the action by view
 * id. The website row and the agreement row both open the same address.
 */
package com.belredor.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.belredor.smart.R;
import com.belredor.smart.util.AppInfoUtil;
import com.belredor.smart.view.RepeatDialog;
import com.belredor.smart.view.UpdateAppDialog;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvVersion;
    private TextView tvUpdate;
    private TextView tvWebsite;
    private TextView tvServicePhone;
    private TextView tvAgreement;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    public static void gotoActivity(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    private void initView() {
        setTitle(getString(R.string.about_us));

        tvVersion = findViewById(R.id.tvVersion);
        tvUpdate = findViewById(R.id.tvUpdate);
        tvWebsite = findViewById(R.id.tvWebsite);
        tvServicePhone = findViewById(R.id.tvServicePhone);
        tvAgreement = findViewById(R.id.tvAgreement);

        // The current_version format gets the version name first and the version code second, so
        // the string resource needs two placeholders in that order.
        String currentVersion = String.format(getString(R.string.current_version), AppInfoUtil.getVersionName(), AppInfoUtil.getVersionCode());
        tvVersion.setText(currentVersion);

        // setFlags replaces the paint's whole flag set, so this view ends up with the underline
        // flag alone rather than underline added to its existing flags.
        tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        tvUpdate.setOnClickListener(this);
        tvWebsite.setOnClickListener(this);
        tvServicePhone.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //检查更新
            case R.id.tvUpdate:
                updateApp();
                break;
            //打开网站
            case R.id.tvWebsite:
                openWebsite();
                break;
            //拨打电话
            case R.id.tvServicePhone:
                callPhone();
                break;
            //打开网站
            case R.id.tvAgreement:
                openWebsite();
                break;
        }
    }

    private void updateApp() {
        // Every value shown in the dialog is fixed here; this method does not ask a server for the
        // release note, download address or version. It relies on the activity field set in
        // BaseActivity.onCreate.
        UpdateAppDialog updateAppDialog = new UpdateAppDialog(activity);
        updateAppDialog.setActivity(activity);
        updateAppDialog.setReleaseNote("1.全屏控制模式\n2.支持扩展插件\n3.支持广告过滤\n");
        updateAppDialog.setDownloadURL("http://file.mafengwo.net/m_file/WengWeng5.0.5_mfw.apk");
        updateAppDialog.setVersionName(activity.getString(R.string.find_new_version) + "1.01");
        updateAppDialog.setMandatory(false);
        updateAppDialog.show();
    }

    private void openWebsite() {
        WebActivity.gotoActivity(AboutActivity.this, "http://www.vendor.example");
    }

    /**
     * Confirms before dialing; only the right button acts. ACTION_DIAL opens the dialer with the
     * number filled in and does not place the call, so no call permission is needed.
     */
    public void callPhone() {
        final RepeatDialog repeatDialog = new RepeatDialog(this);
        repeatDialog.setTitle(getString(R.string.consumer_hotline));
        repeatDialog.setContent(getString(R.string.click_ok_to_enter_dialing));
        repeatDialog.setRightLight();
        repeatDialog.show();
        repeatDialog.setListener(new RepeatDialog.CallBack() {

            @Override
            public void onLeft() {
            }

            @Override
            public void onRight() {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:075500000000");
                intent.setData(data);
                startActivity(intent);
            }
        });
    }
}
