/*
 * Settings screen that shows the saved nickname and avatar, lets the user change both, and offers
 * logout and account deletion. An avatar change runs from the header click through the picker
 * dialog, a permission check, a gallery or camera intent, onActivityResult, a multipart upload in
 * request(), and then requestUser in mode 1, which stores the returned URL on the user. A nickname
 * change goes from the name dialog straight to requestUser in mode 0. Logout and a successful
 * account deletion both close every activity, open LoginActivity and blank the saved token.
 */
package com.calbenor.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.util.BGAPhotoHelper;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.calbenor.R;
import com.calbenor.base.FatherActivity;
import com.calbenor.dialog.CommonDialog;
import com.calbenor.dialog.DialogUtils;
import com.calbenor.network.Api;
import com.calbenor.network.HttpParamsUtils;
import com.calbenor.network.XCallBack;
import com.calbenor.utils.GlideUtils;

import java.io.File;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 设置页面
 */
public class MeSetActivity extends FatherActivity implements View.OnClickListener{


    @Override
    protected int getLayoutId() {
        return R.layout.activity_me_set;
    }

    @Override
    protected void initValues() {
        findViewById(R.id.bt_logout).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_header).setOnClickListener(this);
        findViewById(R.id.rl_user_name).setOnClickListener(this);
        findViewById(R.id.rl_eliminate_account).setOnClickListener(this);
        // Camera shots are written under BGAPhotoPickerTakePhoto in external storage. mPhotoHelper
        // must be built here before choosePhoto, takePhoto or onActivityResult use it.
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerTakePhoto");
        mPhotoHelper = new BGAPhotoHelper(takePhotoDir);
    }

    @Override
    protected void doOperate() {
    }

    @Override
    protected void initView() {
        setSystemStatusBarColor(R.color.color_FAFAFA, true);
        String userName = SPUtils.getInstance().getString("nickName");
        // A missing or empty saved nickname falls back to the app name.
        if (userName != null && !TextUtils.isEmpty(userName)){
            ((TextView)findViewById(R.id.tv_name)).setText(userName);
        }else {
            ((TextView)findViewById(R.id.tv_name)).setText(getResources().getString(R.string.app_name));
        }

        iv_header =  findViewById(R.id.iv_header);
        // iv_header is kept so later uploads can replace the image. headImg is the URL that
        // request() saves after an upload.
        GlideUtils.loadCircleImage(this, SPUtils.getInstance().getString("headImg"),iv_header);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_logout:
                // Finishing every activity first keeps back navigation from reaching signed-in
                // screens. The token is then blanked, and the same three steps run after account
                // deletion.
                ActivityUtils.finishAllActivities();
                ActivityUtils.startActivity(LoginActivity.class);
                SPUtils.getInstance().put("token", "");
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_header:
                showDialog();
                break;
            // The album and camera rows belong to the picker dialog, not to this layout.
            // showDialog routes their clicks here, so dialog is already set whenever these cases
            // run.
            case R.id.tv_photo_album:
                choosePhoto();
                dialog.dismiss();
                break;
            case R.id.tv_photograph:
                takePhoto();
                dialog.dismiss();
                break;
            case R.id.rl_user_name:
                // The dialog hands back the entered name, which requestUser sends as nickName in
                // mode 0.
                DialogUtils.getModificationCarNameDialog(MeSetActivity.this, new DialogUtils.NameInterface() {
                    @Override
                    public void setName(String name) {
                        requestUser(name,"",0);
                    }
                }).show();
                break;
            case R.id.rl_eliminate_account:
                CommonDialog logoutDialog = DialogUtils.getEliminateAccountDialog(this,getResources().getString(R.string.eliminate_account_hint));
                // Only the dialog's right button starts deletion; nothing in this handler
                // dismisses the dialog.
                logoutDialog.findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestEliminateAccount();
                    }
                });
                logoutDialog.show();
                break;
        }
    }


    /**
     * Permission codes and activity-result codes arrive through separate callbacks, so the
     * permission and result codes for taking a photo, both 2, do not collide.
     */
    private static final int REQUEST_CODE_PERMISSION_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PERMISSION_TAKE_PHOTO = 2;
    private static final int REQUEST_CODE_TAKE_PHOTO = 2;
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_CROP = 3;


    /**
     * Set by showDialog and dismissed by the album and camera clicks.
     */
    private CommonDialog dialog;
    ImageView iv_header;


    private BGAPhotoHelper mPhotoHelper;
    /**
     * Local file path of the picked or captured image, which request() reads as the upload file.
     */
    private String imageUri;

    /**
     * When storage permission is granted after a request with code 1, EasyPermissions calls this
     * method again, and the gallery then opens.
     */
    @AfterPermissionGranted(REQUEST_CODE_PERMISSION_CHOOSE_PHOTO)
    public void choosePhoto() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            startActivityForResult(mPhotoHelper.getChooseSystemGalleryIntent(), REQUEST_CODE_CHOOSE_PHOTO);
        } else {
            EasyPermissions.requestPermissions(this, "请开起存储空间权限，以正常使用", REQUEST_CODE_PERMISSION_CHOOSE_PHOTO, perms);
        }
    }

    /**
     * Needs both storage and camera permission, and a grant under code 2 calls this method again.
     * Any exception from building or launching the camera intent is swallowed, so the tap then
     * does nothing.
     */
    @AfterPermissionGranted(REQUEST_CODE_PERMISSION_TAKE_PHOTO)
    public void takePhoto() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            try {
                startActivityForResult(mPhotoHelper.getTakePhotoIntent(), REQUEST_CODE_TAKE_PHOTO);
            } catch (Exception e) {
            }
        } else {
            EasyPermissions.requestPermissions(this, "请开起存储空间和相机权限，以正常使用", REQUEST_CODE_PERMISSION_TAKE_PHOTO, perms);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are used. The gallery path is resolved from the returned Uri, while the
        // camera path comes from the file mPhotoHelper made for the shot, so data is not read
        // there.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
                if (mPhotoHelper.getFilePathFromUri(data.getData()) != null && !TextUtils.isEmpty(mPhotoHelper.getFilePathFromUri(data.getData()))) {
                    imageUri = mPhotoHelper.getFilePathFromUri(data.getData());
                    request();
                }
                // 在这里获取图片
            } else if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
                if (mPhotoHelper.getCameraFilePath() != null && !TextUtils.isEmpty(mPhotoHelper.getCameraFilePath())) {
                    imageUri = mPhotoHelper.getCameraFilePath();
                    // A camera shot is shown at once from the local file, while a gallery pick is
                    // shown only after the upload returns its URL.
                    GlideUtils.loadBlackImage(this,imageUri, iv_header);
                    request();
                }
            }
        } else if (requestCode == REQUEST_CODE_CROP) {
            mPhotoHelper.deleteCameraFile();
            mPhotoHelper.deleteCropFile();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the result to EasyPermissions, which calls the matching @AfterPermissionGranted
        // method when all of its permissions are granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void showDialog() {
        dialog = DialogUtils.getPictureSelectDialog(this);
        dialog.findViewById(R.id.tv_photo_album).setOnClickListener(this);
        dialog.findViewById(R.id.tv_photograph).setOnClickListener(this);
        dialog.show();
    }

    /**
     * Uploads imageUri as the multipart field file. On success the URL in data.url is shown, saved
     * as headImg and sent to the user record through requestUser in mode 1. With no data object
     * nothing changes, and the error callback does nothing.
     */
    private void request() {
        RequestParams params = HttpParamsUtils.getX3Params(Api.postSingleFile());
        params.setMultipart(true);
        params.addBodyParameter("file", new File(imageUri));
        x.http().post(params, new XCallBack() {
            @Override
            public void onAfterSuccessOk(JSONObject result) {
                JSONObject data = result.getJSONObject("data");
                if (data != null){
                    String headImg = data.getString("url");
                    GlideUtils.loadCircleImage(MeSetActivity.this,headImg, iv_header);
                    SPUtils.getInstance().put("headImg",headImg);
                    requestUser("",headImg,1);
                }
            }

            @Override
            public void onAfterSuccessErr(JSONObject result, String code) {
            }

            @Override
            public void onAfterFinished() {

            }
        });
    }


    /**
     * Mode 1 sends only headImg, and any other mode sends only nickName. For example,
     * requestUser("Amy", "", 0) sends a PUT with {"nickName":"Amy"}. The local nickname and
     * tv_name change only after the server accepts a mode 0 call. Mode 1 needs no local update
     * because request() has already saved headImg.
     */
    private void requestUser(String name, String avatar, int mode) {

        JSONObject json = new JSONObject();
        if (mode==1){
            json.put("headImg", avatar);
        }else {
            json.put("nickName", name);
        }
        RequestParams params = HttpParamsUtils.getX3Params(Api.postUser(), json);
        x.http().request(HttpMethod.PUT, params, new XCallBack() {
            @Override
            public void onAfterSuccessOk(JSONObject result) {
               if (mode==0){
                   SPUtils.getInstance().put("nickName", name);
                   ((TextView)findViewById(R.id.tv_name)).setText(name);
                }
            }

            @Override
            public void onAfterSuccessErr(JSONObject result, String code) {
            }

            @Override
            public void onAfterFinished() {

            }
        });
    }

    private void requestEliminateAccount() {

        // The user id saved under id is sent as the userId parameter. If the request fails, the
        // user stays signed in.
        String userId = SPUtils.getInstance().getString("id");
        RequestParams params = HttpParamsUtils.getX3Params(Api.postEliminateAccount());
        params.addParameter("userId",userId);
        x.http().post(params, new XCallBack() {
            @Override
            public void onAfterSuccessOk(JSONObject result) {
                ActivityUtils.finishAllActivities();
                ActivityUtils.startActivity(LoginActivity.class);
                SPUtils.getInstance().put("token", "");
            }

            @Override
            public void onAfterSuccessErr(JSONObject result, String code) {
            }

            @Override
            public void onAfterFinished() {

            }
        });
    }


}
