package views;

import android.view.View;

public abstract class ViewCompatHelper {
    public static boolean hasOnClickListeners(View view) {
        return view.hasOnClickListeners();
    }
}
