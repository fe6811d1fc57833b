/*
 * Static helpers that show informational dialogs about a user's status. The auth and level dialogs
 * first log an analytics event with the caller's label when it is non-empty. They then offer a
 * second button that opens a help page in WebViewActivity with an empty title. The guarantee
 * dialog shows a single acknowledge button.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.UserLevel;
import com.bravero.ymctoc.ui.activity.WebViewActivity;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;

public class UserDialogUtils {

    public static void showAuthUserDialog(final Context context, String lable) {
        // An empty or null label skips the analytics event; the dialog is shown either way.
        if (!TextUtils.isEmpty(lable))
            YmAnalysisUtils.customEventWithLable(context, "88", lable);

            // Title, message and buttons come from string resources; the acknowledge button has a
            // null listener so it only closes the dialog.
            DialogUtils.showDialog(context,
                R.string.auth_user,
                R.string.auth_user_privilege,
                R.string.common_i_know,null,R.string.auth_see_privilege,
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WebViewActivity.startActivity(context, "", "http://shop.example/Help/problem/platform/mobile/item/after/more/7");
                    }
                });
    }

    /**
     * The message is the level's display name, so level must be non-null. This variant takes
     * resolved strings rather than resource ids.
     */
    public static void showLevelDialog(final Context context, final UserLevel level, String lable) {
        if (!TextUtils.isEmpty(lable))
            YmAnalysisUtils.customEventWithLable(context, "88", lable);

        DialogUtils.showDialogGravity(context,
                context.getResources().getString(R.string.auth_user_level),
                level.displayLevelName,
                context.getResources().getString(R.string.cancel),
                null, context.getResources().getString(R.string.auth_see_level_desc),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WebViewActivity.startActivity(context, "", "http://shop.example/H5/do/name/gradeinfo");
                    }
                });
    }

    public static void showUserGuaranteeDialog(final Context context, String lable){

        // Takes no analytics label into account and passes 0 as the title argument; only the
        // message and one button are set.
        DialogUtils.showDialog(context,
                0,
                R.string.guarantee_user,
                R.string.common_i_know,
                null);
    }
}
