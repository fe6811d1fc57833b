/*
 * Starts the bank card or ID card scan activity for a host Activity, first checking the camera
 * permission on API 23 and up. The public detection methods call findMissingPermissions, which
 * fills the shared missingPermissions field. If that field is non-empty they request permissions
 * instead of launching. Otherwise they pass through launch* and dispatch* to the
 * StartActivityInterface built in the constructor. That interface builds an explicit Intent and
 * calls startActivityForResult, so the scan's result reaches the host's onActivityResult with the
 * caller's request code.
 */
package minofen.com.sdkManager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import minofen.com.idbankcard.bankcard.BankCardScanActivity;
import minofen.com.idbankcard.idcard.IDCardScanActivity;

/**
 * 认证管理类
 * 主要功能: 1，检查和验证权限
 * 		2,跳转到每个认证Activity
 *
 */

public class VerifiedManager {
    /**
     * checkPermission adds every permission not yet granted, and nothing removes entries, so on a
     * reused instance they accumulate, duplicates included. The detection methods test its size to
     * choose between requesting permissions and launching.
     */
    final List<String> missingPermissions = new ArrayList<String>();
    private Activity activity;
    private StartActivityInterface activityStarter;


    public VerifiedManager(Activity activity){
        this.activity=activity;

        activityStarter = new StartActivityInterface() {
            @Override
            public void startBankCardDetection(int requestcode, boolean isVertical) {
                Intent intent = new Intent();
                intent.setClass(activity, BankCardScanActivity.class);

                //跳转
                activity.startActivityForResult(intent, requestcode);
            }

            @Override
            public void startIDCardDetection(int requestcode, boolean frontFaceType, boolean isVertical) {
                Intent intent = new Intent();
                //第一步添加参数
                if(frontFaceType){
                    intent.putExtra("side", 0);
                }else{
                    intent.putExtra("side", 1);
                }
                intent.putExtra("isvertical", false);
                intent.setClass(activity, IDCardScanActivity.class);
                //第二步，跳转
                activity.startActivityForResult(intent, requestcode);
            }
        };
    }
    private void launchBankCardScan(int requestCode) {
        dispatchBankCardScan(requestCode);
    }

    private void launchIDCardScan(int requestCode,boolean frontFaceType) {
        dispatchIDCardScan(requestCode,frontFaceType);
    }



    /**
     * Adds the permission to the list if it is not granted (SDK >= 23).
     * <p>
     * Returns false only if the permission is missing and no rationale
     * should be shown; otherwise true.
     */
    private boolean checkPermission(List<String> needPermissionList, String permission) {
        // Below API 23 the version test short-circuits, so checkSelfPermission (added in API 23)
        // is never called and true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.checkSelfPermission(permission)
                != PackageManager.PERMISSION_GRANTED) {
            needPermissionList.add(permission);
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查权限,只检查了相机。其他可以自己添加。
     * 
     * @return 需要说明的权限名称列表
     */
    private List<String> findMissingPermissions() {
        // Only CAMERA is checked, and the missing permission is written into the
        // missingPermissions field rather than this local list. The local list gets the short name
        // "CAMERA" only when camera is missing and no rationale is due. Both callers ignore the
        // returned list and read missingPermissions instead.
        List<String> needPermissionList = new ArrayList<String>();
        if(!checkPermission(missingPermissions,Manifest.permission.CAMERA)){
            needPermissionList.add("CAMERA");
        }
        return needPermissionList;
    }


    private void dispatchBankCardScan(int requestCode) {
        activityStarter.startBankCardDetection(requestCode,false);
    }

    private void dispatchIDCardScan(int requestCode,boolean frontFaceType) {
        activityStarter.startIDCardDetection(requestCode,frontFaceType,false);
    }


    /**
     * 银行卡识别接口
     */

    public void BankCardDetection(int requestCode){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        	findMissingPermissions();
            if (missingPermissions.size()>0) {
            	// The loop variable is unused, so requestPermissions runs once per entry, each
            	// time with the whole list. The answer arrives in the host's
            	// onRequestPermissionsResult under REQUEST_CODE_ASK_PERMISSIONS, and no scan is
            	// launched on this path.
            	for (String perssion : missingPermissions){
            		activity.requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]),
                            ZAIDBankCardSDKManager.REQUEST_CODE_ASK_PERMISSIONS);
            	}

            } else {
                launchBankCardScan(requestCode);
            }
        } else {
            // Below API 23 permissions are granted at install, so the scan starts directly.
            launchBankCardScan(requestCode);
        }
    }

    /**
     * 身份证检测接口
     */
    public void IDCardDetection(int requestCode,boolean frontFaceType) {
        // Checks if Android M or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Checks permissions (Marshmallow and up)
        	findMissingPermissions();//需要权限
        	
            // Same flow as BankCardDetection, with frontFaceType passed on to choose the side
            // extra.
            if (missingPermissions.size()>0) {
            	for (String perssion : missingPermissions){
            		activity.requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]),
                            ZAIDBankCardSDKManager.REQUEST_CODE_ASK_PERMISSIONS);
            	}

            } else {
                launchIDCardScan(requestCode,frontFaceType);
            }
        } else {
        	launchIDCardScan(requestCode,frontFaceType);
        }
    }



    /**
     * 声明每个支持的Activity跳转接口。
     *
     */

    public interface StartActivityInterface {
        /**
         * Both methods accept isVertical, but the implementation in the constructor ignores it.
         */
        public void startBankCardDetection(int requestcode,boolean isVertical);
        public void startIDCardDetection(int requestcode,boolean frontFaceType,boolean isVertical);
    }
}
