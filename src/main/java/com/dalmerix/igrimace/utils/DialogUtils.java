/*
 * Shows a titled AlertDialog with a positive and a negative button, each labelled through
 * IgIntegration.text from a Chinese and an English string. Each button hands the pressed Button
 * view to the caller's View.OnClickListener, and both listeners are called without a null check,
 * so both must be given.
 */
package com.dalmerix.igrimace.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.dalmerix.igrimace.backup.IgIntegration;

public final class DialogUtils {
    private DialogUtils() {
    }

    /** A dialog with a scrollable message; each button runs its listener and closes the dialog. */
    public static void showTipDialog(Context context, String title, String content,
            final View.OnClickListener confirm, final View.OnClickListener cancel) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(IgIntegration.text("确定", "OK"), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // The builder's listener only receives the DialogInterface and a button
                        // index, so the pressed Button is looked up on the AlertDialog to give the
                        // View listener a view.
                        confirm.onClick(((AlertDialog) dialog).getButton(which));
                    }
                })
                .setNegativeButton(IgIntegration.text("取消", "Cancel"), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        cancel.onClick(((AlertDialog) dialog).getButton(which));
                    }
                })
                .show();
    }
}
