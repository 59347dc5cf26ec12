/*
 * Launches SplashActivity under Robolectric and follows every activity it starts, building each
 * one with its own intent until none is pending. It then prints the visible texts of the screen it
 * reached and of any dialog still showing. Last, it renders the decor view into a bitmap and saves
 * it as a PNG. printTexts walks the view tree depth-first and prints TextView contents indented by
 * two spaces.
 */
package com.belredor.smart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belredor.smart.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host: launches SplashActivity, hands each started
 * activity on as the system would, then prints the texts of the screen reached and writes
 * a PNG of it to target/start-screen.png. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next;
        // getNextStartedActivity removes the intent it returns, so the loop ends once the last
        // activity built starts nothing.
        while ((next = shadowOf(activity.getApplication()).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen reached: " + activity.getClass().getSimpleName());
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on top:");
            printTexts(dialog.getWindow().getDecorView());
        }

        // The bitmap takes the decor view's laid-out size, and under NATIVE graphics mode draw
        // writes real pixels into it. A zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all its children, even children that
        // are themselves visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            // An empty EditText prints its hint in square brackets instead, and a null hint prints
            // as [null]. Other empty TextViews print nothing.
            if (text.length() == 0 && view instanceof EditText) {
                text = "[" + textView.getHint() + "]";
            }
            if (text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
