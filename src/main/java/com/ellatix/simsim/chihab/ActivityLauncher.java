/*
 * Starts activities either from a ready Intent or from a class name resolved against the app's
 * package. Both paths that launch call LifecycleHelper.prepare first and then hand an
 * IntentStarter to LifecycleHelper.execute. A resolved class that is not an Activity is created
 * through its no-argument constructor, and its own runIntent methods receive the activity instead.
 */
package com.ellatix.simsim.chihab;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// Utility class for launching activities and resolving dynamically named activities
public final class ActivityLauncher {
    public static void launchIntent(final Activity activity, final Intent intent) {
        LifecycleHelper.prepare();
        LifecycleHelper.execute(activity, new IntentStarter(activity, intent));
    }

    public static void launchClassByName(final Activity activity, final String className, final String label) {
        // The class name is relative to the app package: className "ui.Main" in package "pkg"
        // resolves to "pkg.ui.Main". A name that cannot be found ends in the silent
        // ClassNotFoundException catch, so nothing is launched.
        final String fullClassName = activity.getPackageName() + "." + className;
        try {
            final Class<?> clazz = Class.forName(fullClassName);
            if (Activity.class.isAssignableFrom(clazz)) {
                final Intent intent = new Intent(activity, clazz);
                // FLAG_ACTIVITY_CLEAR_TOP is added only on this by-name path; launchIntent passes
                // its Intent on without changing it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LifecycleHelper.prepare();
                LifecycleHelper.execute(activity, new IntentStarter(activity, intent));
                return;
            }
            // Not an activity: call every "runIntent" method of a new instance
            final Object instance = clazz.newInstance();
            // getDeclaredMethods returns only methods declared on this class itself, so an
            // inherited runIntent is never called.
            final Method[] declaredMethods = clazz.getDeclaredMethods();
            for (int length = declaredMethods.length, i = 0; i < length; ++i) {
                final Method method = declaredMethods[i];
                if (method.getName().equals("runIntent")) {
                    try {
                        // An InvocationTargetException is swallowed per method, so the loop moves
                        // on. An IllegalAccessException exits through the outer catch and skips
                        // any remaining runIntent methods.
                        method.invoke(instance, activity);
                    }
                    catch (InvocationTargetException e) {}
                }
            }
        }
        catch (ClassNotFoundException e) {
        }
        catch (IllegalAccessException e) {}
        catch (InstantiationException e) {}
    }
}
