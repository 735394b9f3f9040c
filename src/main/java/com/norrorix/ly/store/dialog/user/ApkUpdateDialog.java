/*
 * Builds an app-update prompt from a version name and release notes. If the user confirms, it
 * stores the download URL and size in shared preferences under "apkPath" and "apkSize", then
 * starts ApkDownloadService. Declining only closes the dialog.
 */
package com.norrorix.ly.store.dialog.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.dialog.NormalDialog;
import com.norrorix.ly.store.utils.SharedPreferenceUtil;
import com.norrorix.ly.store.utils.thread.download.ApkDownloadService;

public class ApkUpdateDialog {

    public void update(final Context mContext, final String apkUrl, String apkMsg, final long apkSize, String viersionName) {
        final NormalDialog dialog = new NormalDialog(mContext);
        // 更新说明中的转义换行符 "\n" 作为分行
        String[] msg = apkMsg.replace("\\n", "\n").replace("\\", "").trim().split("\n");
        StringBuffer sb = new StringBuffer();
        sb.append(mContext.getResources().getString(R.string.jm_current_update_version_str) + ":" + viersionName + "\n");
        // Joins the note lines with newlines but adds none after the last line. For example, the
        // notes "a\\nb" become "<update label>:<name>\na\nb". Backslashes left over after the
        // conversion are stripped earlier.
        for (int i = 0; i < msg.length; i++) {
            if (i < msg.length - 1) {
                sb.append(msg[i] + "\n");
            } else if (i == msg.length - 1) {
                sb.append(msg[i]);
            }
        }
        dialog.setMessage(sb.toString());
        dialog.setPositiveButton(R.string.jm_update_version_str, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.closeDialog();
                // Both values are written before the service starts.
                SharedPreferenceUtil.getIntance().insertStringData(mContext, "apkPath", apkUrl);
                SharedPreferenceUtil.getIntance().insertLongData(mContext, "apkSize", apkSize);
                mContext.startService(new Intent(mContext, ApkDownloadService.class));
            }
        });
        dialog.setNegativeButton(R.string.jm_no_update_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.closeDialog();
            }
        });
    }

}
