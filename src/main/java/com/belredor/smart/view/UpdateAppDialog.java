/*
 * An update prompt that shows a version name and release note and, on submit, checks storage
 * permission and then (on Android 8.0 and up) the install-unknown-apps permission. It then
 * downloads the APK while driving a progress bar, and hands the file to the system installer.
 * Callers must set the activity and download URL before the user can tap submit, because the
 * permission check, download and install all use them. The download callbacks report progress back
 * into this same dialog and dismiss it on success or failure.
 */
package com.belredor.smart.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belredor.smart.R;
import com.belredor.smart.util.AppInfoUtil;
import com.belredor.smart.util.HttpUtil;
import com.belredor.smart.util.LogUtil;
import com.belredor.smart.util.PermissionUtil;
import com.belredor.smart.util.ProviderConfigUtil;
import com.belredor.smart.util.SdUtil;
import com.belredor.smart.util.ToastUtil;
import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;

/**
 * Built entirely in the constructor, so every view field is set before any setter can run.
 */
public class UpdateAppDialog extends AlertDialog implements View.OnClickListener{

    private TextView tvVersionName;
    private TextView tvReleaseNote;
    private TextView tvSubmit;
    private NumberProgressBar progressBar;
    private LinearLayout llClose;
    private ImageView ivClose;

    private Activity activity;
    private String versionCode;
    private String versionName;
    private String releaseNote;
    private String downloadURL;
    private boolean isMandatory;

    private CallBack callBack;

    /**
     * Request code sent with the unknown-sources settings intent, so the activity's result for
     * that screen can be told apart.
     */
    private int INSTALL_PERMISS_CODE = 1;

    public interface CallBack{
        void onSubmit();
    }

    /**
     * Self-reference for the anonymous download callbacks, where `this` would mean the callback
     * object instead of the dialog.
     */
    private UpdateAppDialog dialog;

    public UpdateAppDialog(Context context) {
        super(context);
        this.dialog = this;

        // Clearing the window background lets the inflated layout's own shape and corners show
        // instead of the default dialog frame.
        Window window = getWindow();
        window.setBackgroundDrawable(null);
        window.setBackgroundDrawableResource(R.color.transparent);

        View view = initView(context);
        setView(view);
    }

    private View initView(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_app,null);
        tvVersionName = view.findViewById(R.id.tvVersionName);
        tvReleaseNote = view.findViewById(R.id.tvReleaseNote);
        tvSubmit = view.findViewById(R.id.tvSubmit);
        progressBar = view.findViewById(R.id.progressBar);
        llClose = view.findViewById(R.id.llClose);
        ivClose = view.findViewById(R.id.ivClose);

        tvSubmit.setOnClickListener(this);
        ivClose.setOnClickListener(this);

        // The bar runs 0–100, so setProgress expects percentage values from the download callback.
        progressBar.setMax(100);
        progressBar.setProgressTextColor(Color.parseColor("#E94339"));
        // Lets a release note longer than the text view scroll inside it.
        tvReleaseNote.setMovementMethod(ScrollingMovementMethod.getInstance());
        return view;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
        if (tvVersionName != null)
            tvVersionName.setText(versionName);
    }

    /**
     * The field keeps the raw value; only the displayed text swaps a null or empty note for an
     * empty string.
     */
    public void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
        if (TextUtils.isEmpty(releaseNote))
            releaseNote = "";
        if (tvReleaseNote != null)
            tvReleaseNote.setText(releaseNote);
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    /**
     * Called from the download's onProgress with values on the bar's 0–100 scale.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Mandatory blocks back-press and outside-touch cancelling and hides the close row; passing
     * false re-enables cancelling but leaves the row's visibility unchanged.
     */
    public void setMandatory(boolean mandatory) {
        isMandatory = mandatory;
        setOutside(!mandatory);
        if (mandatory)
            llClose.setVisibility(View.GONE);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void setOutside(boolean flag){
        this.setCancelable(flag);
        this.setCanceledOnTouchOutside(flag);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivClose:{
                dismiss();
                break;
            }
            case R.id.tvSubmit:{
                submit();
                break;
            }
        }
    }

    /**
     * Storage access is checked first because the APK is written under SdUtil's download path; on
     * denial only a toast is shown and nothing is downloaded.
     */
    private void submit(){
        PermissionUtil.with(activity)
                .checkStorage(new PermissionUtil.CallBack() {
                    @Override
                    public void onSucceed() {
                        installPermission();
                    }
                    @Override
                    public void onFailed() {
                        ToastUtil.showFailed(activity.getString(R.string.permission_fail_storage));
                    }
                });
    }

    //安装应用更新提示
    private void installPermission(){
        //适配8.0安装应用权限问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On 8.0+ installing APKs needs the per-app unknown-sources grant; without it the
            // download is not started and the user is sent to authorize instead.
            boolean canInstall = activity.getPackageManager().canRequestPackageInstalls();
            if (!canInstall) {
                showPermissionDialog();
                return;
            }
        }
        // Swapping the button for the progress bar removes the submit control, so a second tap
        // cannot start another download.
        tvSubmit.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        if (callBack != null){
            callBack.onSubmit();
        }
        startDownload(activity,downloadURL);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showPermissionDialog() {
        // The right button leads to the install-sources settings screen; the left one does
        // nothing.
        RepeatDialog dialog = new RepeatDialog(activity);
        dialog.setTitle(activity.getString(R.string.to_authorize));
        dialog.setContent(activity.getString(R.string.please_authorize));
        dialog.setRightLight();
        dialog.setListener(new RepeatDialog.CallBack() {
            @Override
            public void onRight() {
                toInstallPermissionSetting(activity);
            }
            @Override
            public void onLeft() {
            }
        });
    }

    private void startDownload(Activity activity,String apkUrl) {
        // Clearing the download path first means an older APK with the same name cannot be
        // installed by mistake.
        SdUtil.deleteFile(SdUtil.getDownPath());
        HttpUtil.getInstance().downloadFile(activity,apkUrl, "Belredor.apk", new HttpUtil.DownloadCallback() {
            @Override
            public void onSuccess() {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                LogUtil.i("下载完成");

                // The path is built by plain concatenation with the fixed file name, so
                // getDownPath must end with a separator.
                File apkFile = new File(SdUtil.getDownPath() + "Belredor.apk");
                installApk(activity,apkFile);
            }
            @Override
            public void onProgress(int progress) {
                if (dialog != null)
                    dialog.setProgress(progress);
            }
            @Override
            public void onFailed() {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                ToastUtil.show("下载失败！");
            }
        });
    }

    private void installApk(Activity activity, File apkFile) {
        Intent intent = null;
        //7.0以下
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            activity.startActivity(intent);
        }
        //7.0以上
        else {
            intent = new Intent(Intent.ACTION_VIEW);
            Uri contentUri = FileProvider.getUriForFile(activity, ProviderConfigUtil.authority, apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            activity.startActivity(intent);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void toInstallPermissionSetting(Activity activity) {
        // A "package:" URI opens the settings page for this app only, rather than the general
        // list.
        Uri packageUri = Uri.parse("package:" + AppInfoUtil.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        activity.startActivityForResult(intent, INSTALL_PERMISS_CODE);
    }
}
