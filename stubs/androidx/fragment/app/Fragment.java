/*
 * Stand-in for the name androidx.fragment.app.Fragment only, not the real class. The served
 * com.yanzhenjie:permission 2.0.0 has overloads taking it (built against androidx, which this
 * support-library app doesn't use); javac needs the class to pick AndPermission's Context or
 * Activity overloads. Nothing in the app uses it.
 */
package androidx.fragment.app;

public class Fragment {
}
