package com.ellatix.simsim.chihab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogHelper {

    /**
     * Every view lookup is null-checked, so the layout may leave out any of these ids and the
     * dialog still builds. The dialog is created but not shown; the caller must show it.
     */
    static AlertDialog createAboutDialog(Context context) {
        String title = context.getString(R.string.about_dialog_title, 
            context.getString(R.string.app_name));

        // The dialog is both inflated and built with this themed wrapper, not the plain context,
        // so the views and the dialog take on the AboutDialog style.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View aboutView = View.inflate(themedContext, R.layout.about_dialog, null);

        TextView version = (TextView) aboutView.findViewById(R.id.app_version);
        if (version != null) {
            // Html.fromHtml lets the string resource and the inserted value carry markup such as
            // bold tags.
            version.setText(Html.fromHtml(
                context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        }

        TextView developer = (TextView) aboutView.findViewById(R.id.app_developer);
        if (developer != null) {
            developer.setText(Html.fromHtml(
                context.getString(R.string.about_dialog_developed_by, "<b>Example Studio</b>")));
            developer.setVisibility(View.VISIBLE);
        }

        TextView build = (TextView) aboutView.findViewById(R.id.build_version);
        if (build != null) {
            build.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));
        }

        TextView copyright = (TextView) aboutView.findViewById(R.id.copyright);
        if (copyright != null) {
            copyright.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }

        View separator = aboutView.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(View.VISIBLE);
        }

        // These views are set to GONE, not INVISIBLE, so they take no space in the layout.
        View andromo = aboutView.findViewById(R.id.about_andromo);
        if (andromo != null) {
            andromo.setVisibility(View.GONE);
        }

        View andromoLogo = aboutView.findViewById(R.id.andromo_logo);
        if (andromoLogo != null) {
            andromoLogo.setVisibility(View.GONE);
        }

        View andromoBanner = aboutView.findViewById(R.id.andromo_banner);
        if (andromoBanner != null) {
            andromoBanner.setVisibility(View.GONE);
        }

        TextView customText = (TextView) aboutView.findViewById(R.id.custom_text);
        if (customText != null) {
            customText.setVisibility(View.GONE);
        }

        View analytics = aboutView.findViewById(R.id.analytics_notice);
        if (analytics != null) {
            analytics.setVisibility(View.GONE);
        }

        // A null listener on OK leaves only the default action, where a press dismisses the
        // dialog.
        return new AlertDialog.Builder(themedContext)
                .setTitle(title)
                .setView(aboutView)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon)
                .create();
    }
    
    /**
     * Returns the package's versionName. If the lookup throws NameNotFoundException, the exception
     * is swallowed and the initial empty string is returned.
     */
    private static String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing
        }
        return version;
    }
}
