package com.norvalio.parentapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.support.v7.widget.AppCompatCheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.norvalio.parentapp.datastore.Store;

import java.util.List;

/**
 * A class meant to check if the user has a Huawei device. If so, then it will ask the user to add this app
 * to the protected apps in order to make in-app notifications show up in the notification module.
 */
public class HuaweiChecker
{
    /**
     * Only the static check method is used, so no instances are made.
     */
    private HuaweiChecker()
    {
    }

    /**
     * This Code should be called by the Activities where they want Huawei popup to be shown.<br>
     * (This has to be hooked on the most common launched activity )
     *
     * @param context Context to be used to show popup as per Android
     */
    public static void check(final Activity context)
    {
        // Only Huawei devices below API level 24 get the dialog; the maker match ignores case.
        if (!("huawei".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT < 24))
        {
            return;
        }

        // Once the box has been ticked, the dialog is not shown again on later calls.
        boolean skipProtectedApps = Store.getInstance(context).getSkipProtectedApps();
        if (skipProtectedApps)
        {
            return;
        }

        AppCompatCheckBox dontShowAgain = new AppCompatCheckBox(context);

        FrameLayout layout = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // These margins are raw pixels, not dp, so their visible size depends on screen density.
        params.setMargins(50, 5, 5, 5);

        dontShowAgain.setText(R.string.huawei_check_dont_show_again);
        dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Saved on every toggle, so unticking the box before closing undoes the earlier
                // choice.
                Store.getInstance(context).setSkipProtectedApps(isChecked);
            }
        });

        layout.addView(dontShowAgain, params);

        // Not cancelable, so the back key does not dismiss it; the user has to press one of the
        // two buttons.
        new AlertDialog.Builder(context)
                .setTitle(R.string.huawei_check_title)
                .setMessage(R.string.huawei_check_message)
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton(R.string.huawei_check_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        Intent intent = new Intent();
                        intent.setComponent(
                                new ComponentName(
                                        "com.huawei.systemmanager",
                                        "com.huawei.systemmanager.optimize.process.ProtectActivity"
                                )
                        );

                        // That settings screen exists only on some firmware; without this check,
                        // startActivity would throw ActivityNotFoundException.
                        if (isCallable(context, intent))
                        {
                            context.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    private static boolean isCallable(final Context context, Intent intent)
    {
        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> list = packageManager.queryIntentActivities(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
        );

        // True when at least one activity matches the intent with the default category.
        return list.size() > 0;
    }
}
