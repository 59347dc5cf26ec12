package com.belredor.smart.util;

import android.widget.ImageView;

import com.belredor.smart.application.BaseApplication;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PicassoUtil {

    public static void showFile(ImageView imageView, File file, int width, int height){
        if(isNull(imageView, file)){return;}

        Picasso.with(BaseApplication.getInstance()).load(file).resize(width, height).into(imageView);
    }


    public static void showFile(ImageView imageView, File file){
        if(isNull(imageView, file)){return;}

        Picasso.with(BaseApplication.getInstance()).load(file).into(imageView);


    }

    public static void showPath(ImageView imageView, String picturePath, int width, int height){

        if(isNull(imageView, picturePath)){return;}

        Picasso.with(BaseApplication.getInstance()).load("file://" + picturePath).resize(width, height).into(imageView);
    }

    public static void show(ImageView imageView, String url){
        if(isNull(imageView, url)){return;}

        // The string is passed as given, so it has to carry its own scheme; showUrl does the same
        // load.
        Picasso.with(BaseApplication.getInstance()).load(url).into(imageView);

    }

    public static void showPath(ImageView imageView, String picturePath){
        if(isNull(imageView, picturePath)){return;}
        //绝对路径
        Picasso.with(BaseApplication.getInstance()).load("file://" + picturePath).into(imageView);

    }


    public static void showUrl(ImageView imageView, String url){

        if(isNull(imageView, url)){return;}

        //使用Application的Context
        Picasso.with(BaseApplication.getInstance())

                //调用此方法，传入需要加载的图片地址，远程的地址也可以是文件的路径
                .load(url)

                //加载完成之后给指定的ImageView控件设置图片
                .into(imageView);

    }


    /**
     * Returns true, after logging which argument was missing, when either argument is null; only
     * null is checked, so an empty string still goes on to Picasso.
     */
    private static boolean isNull(ImageView imageView, Object path){

        if(null == imageView){
            LogUtil.i("imageView == null,不执行图片显示");
            return true;
        }

        if(null == path){
            LogUtil.i("图片地址为空,不执行图片显示");
            return true;
        }


        return false;
    }

}
