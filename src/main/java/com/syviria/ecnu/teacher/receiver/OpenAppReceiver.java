/*
 * Receives a broadcast that names a package and, when the context it is handed is a
 * TeachingPlanActivity, passes the stored file path to the open method on that activity that
 * matches the package. The path lives in this receiver instance, so setFilePath has to run before
 * the broadcast arrives. An empty package name, an empty path, any other context type or an
 * unmatched package leaves the broadcast unhandled.
 */
package com.syviria.ecnu.teacher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syviria.ecnu.teacher.activity.TeachingPlanActivity;

/**
 * 打开应用程序的广播接收器
 *
 */
public class OpenAppReceiver extends BroadcastReceiver {

    /**
     * Path handed to the activity; it is read anew on every broadcast, so a later setFilePath
     * changes what the next broadcast opens.
     */
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName =intent.getStringExtra("packageName");
        if(TextUtils.isEmpty(packageName)){
            return;
        }
        // The cast below depends on this check, so a receiver delivered with an application or
        // service context does nothing.
        if(context instanceof TeachingPlanActivity){
            // Matching uses contains, so any package name that includes one of these strings
            // selects that branch, and the first match in this order wins.
            if(packageName.contains("com.alensw.PicFolder")){
                if(!TextUtils.isEmpty(getFilePath())) {
                    ((TeachingPlanActivity) context).openImage(getFilePath());
                }
            }else if(packageName.contains("com.UCMobile")){
                if(!TextUtils.isEmpty(getFilePath())) {
                    ((TeachingPlanActivity) context).openWebSite(getFilePath());
                }
            }else if(packageName.contains("com.mxtech.videoplayer.ad")){
                if(!TextUtils.isEmpty(getFilePath())) {
                    ((TeachingPlanActivity) context).openVideo(getFilePath());
                }
            }else if(packageName.contains("cn.wps.moffice_eng")){
                if(!TextUtils.isEmpty(getFilePath())) {
                    ((TeachingPlanActivity) context).openOfficeFile(getFilePath());
                }
            }else if(packageName.contains("com.tencent.qqmusic")){
                if(!TextUtils.isEmpty(getFilePath())) {
                    ((TeachingPlanActivity) context).openAudio(getFilePath());
                }
            }
        }
    }

}
