/*
 * Makes a window draw edge to edge. It stops fitting the decor to system windows, makes both bars
 * transparent, enforces navigation bar contrast, and sets light or dark bar icons through an
 * insets controller chosen by API level.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.List;

public final class SystemBarsStyler extends BarStyler {
    @Override
    public void applyBarStyle(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle,
                              Window window, View view, boolean statusBarIsDark,
                              boolean navigationBarIsDark) {
        Bits.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        ViewGroup root = view instanceof ViewGroup ? (ViewGroup) view : null;
        if (root != null) {
            for (int i = 0; i < root.getChildCount(); i++) {
                View child = root.getChildAt(i);
                if (child == null) throw new IndexOutOfBoundsException();
                Object tag = child.getTag();
                if ((tag instanceof List) && ((List) tag).size() == 4 && (((List) tag).get(0) instanceof Marker)) {
                    for (Object element : (List) tag) {
                    }
                    break;
                }
            }
        }
        window.setNavigationBarContrastEnforced(true);
        InsetsController controller;
        // API 35 and up gets Api35Controller, API 30 to 34 gets Api30Controller, and anything
        // older gets BaseController.
        if (Build.VERSION.SDK_INT >= 35) controller = new Api35Controller(window);
        else if (Build.VERSION.SDK_INT >= 30) controller = new Api30Controller(window);
        else controller = new BaseController(window);
        // Light bars are requested for a bar that is not dark, so statusBarIsDark set to false
        // turns on light status bars.
        controller.setLightStatusBars(!statusBarIsDark);
        controller.setLightNavigationBars(!navigationBarIsDark);
    }
}
