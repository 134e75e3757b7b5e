/*
 * Keeps the helpers that every playlist screen calls from its create and options-menu code. The
 * theme id is looked up from package metadata, first from the activity's own manifest entry and
 * then from the application's. The action bar setup shows the activity title. Menu handling covers
 * About and Up, so each screen only handles its own items.
 */
package com.ellatix.simsim.chihab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

// Theme, action bar and shared menu helpers of the playlist screens. The app ships one theme, the
// manifest's, so the theme id only names it.
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** The activity's own theme from the manifest, or null when it has none. */
    public static Object getActivityTheme(final Activity activity) {
        final ActivityInfo info = getActivityInfo(activity);
        // A theme of 0 means the manifest sets none; the id comes back boxed, so getThemeId can
        // tell "none" from a real id.
        return info != null && info.theme != 0 ? Integer.valueOf(info.theme) : null;
    }

    /** The theme the context runs with: its activity's own theme, else the application's. */
    public static int getThemeId(final Context context) {
        // A context that is not an activity, such as a service or the application, goes straight
        // to the application's theme.
        if (context instanceof Activity) {
            final Object theme = getActivityTheme((Activity) context);
            if (theme != null) {
                return ((Integer) theme).intValue();
            }
        }
        // This can itself be 0 when the application declares no theme.
        return context.getApplicationInfo().theme;
    }

    /**
     * homeAsUp turns on the home button and the Up arrow together, so tapping it reaches
     * handleMenuItem as android.R.id.home.
     */
    public static void setupActionBar(final ActionBar actionBar, final boolean useLogo, final boolean homeAsUp) {
        actionBar.setDisplayUseLogoEnabled(useLogo);
        actionBar.setHomeButtonEnabled(homeAsUp);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    public static void applyTheme(final Activity activity, final ActionBar actionBar, final int themeId) {
        actionBar.setTitle(activity.getTitle());
        applyActionBarTheme(actionBar, themeId);
    }

    public static void applyActionBarTheme(final ActionBar actionBar, final int themeId) {
        // A screen without an action bar passes null and is left alone.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    /** The application's label, as shown in "listening to %s". */
    public static String getAppName(final Activity activity, final int themeId) {
        // Loaded through the package manager, so the label resource is resolved for the current
        // locale.
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    /**
     * The items of default_options_menu: About shows dialog 0 (each screen's onCreateDialog builds
     * the About dialog for it) and home goes back to the launcher. False for any other item.
     */
    public static boolean handleMenuItem(final Activity activity, final MenuItem item) {
        final int id = item.getItemId();
        // A true result tells the caller the item was consumed, and the screen's own handler stops
        // there.
        if (id == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        if (id == android.R.id.home) {
            // CLEAR_TOP with SINGLE_TOP brings an existing launcher to the front, closing the
            // screens above it, rather than stacking a new launcher on top.
            final Intent intent = new Intent(activity, LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            // Finishing also covers a screen that was started without the launcher underneath it.
            activity.finish();
            return true;
        }
        // Lets the caller go on to its own items or to the superclass.
        return false;
    }

    private static ActivityInfo getActivityInfo(final Activity activity) {
        try {
            // Flags 0 is enough because only the theme field is read; an unknown component gives
            // null rather than an exception.
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
