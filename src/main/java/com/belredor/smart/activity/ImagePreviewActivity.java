/*
 * Displays one image file whose path arrives as the "filePath" intent extra, loading it into
 * imageView through PicassoUtil. gotoActivity first asks PermissionUtil for storage access and
 * starts the screen only on success; otherwise it shows a failure toast. onCreate runs initView
 * before loadImage so imageView is bound, and getBundle before loadImage so filePath is set when
 * the File is built.
 */
package com.belredor.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.belredor.smart.R;
import com.belredor.smart.util.LogUtil;
import com.belredor.smart.util.PermissionUtil;
import com.belredor.smart.util.PicassoUtil;
import com.belredor.smart.util.ToastUtil;

import java.io.File;

public class ImagePreviewActivity extends BaseActivity {

    private ImageView imageView;
    private String filePath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        initView();
        getBundle();
        loadImage();
    }

    /**
     * Both parameters are final because the anonymous permission callback reads them after the
     * result arrives.
     */
    public static void gotoActivity(final Context context, final String filePath) {
        PermissionUtil.with(context).checkStorage(new PermissionUtil.CallBack() {
            @Override
            public void onSucceed() {
                Intent intent = new Intent(context, ImagePreviewActivity.class);
                intent.putExtra("filePath", filePath);
                context.startActivity(intent);
            }

            @Override
            public void onFailed() {
                ToastUtil.showFailed(context.getString(R.string.permission_fail_storage));
            }
        });
    }

    /**
     * If the intent carries no extras, filePath keeps its default null.
     */
    private void getBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            filePath = bundle.getString("filePath");
            LogUtil.i("获取传入数据：" + filePath);
        }
    }

    private void initView() {
        setTitle(getString(R.string.my_album));
        imageView = findViewById(R.id.imageView);
    }

    private void loadImage() {
        PicassoUtil.showFile(imageView, new File(filePath));
    }
}
