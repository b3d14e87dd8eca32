/*
 * Lets the user pick a new avatar from the camera, or from the gallery followed by a 200 by 200
 * system crop, then uploads the bitmap. Every outside activity is started through startForImage,
 * which sets ProApplication.isFromSelectHeadImgActivity, and onActivityResult clears it on each
 * return. After a "10000" upload answer the avatar URL goes to XUserManage and the bitmap into the
 * stored profile through UserInfoDB, and the page closes; any other outcome shows a toast and
 * keeps it open.
 */
package com.alteto.fd010.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.net.manager.HttpManager;
import com.zensatix.net.net.headimage.UpImageByNspAsynTask;
import com.alteto.fd010.Constants;
import com.alteto.fd010.ProApplication;
import com.alteto.fd010.R;
import com.alteto.fd010.db.impl.UserInfoDB;
import com.alteto.fd010sdk.entity.FD010UserInfoData;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;
import com.gallavik.basecomm.plugin.CustomProgressDialog;
import com.gallavik.basecomm.util.ImageUtils;
import com.gallavik.basecomm.util.LogUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换头像：拍照，或从相册选图后裁剪；上传成功后保存头像地址和图片
 */
public class SelectHeadImgActivity extends BaseActivity {
    private static final String TAG = "SelectHeadImgActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_layout_select_head_img);
    }

    public void viewOnClick(View view) {
        switch (view.getId()) {
            case R.id.select_head_img_btn_camera:
                // Without an output URI the camera returns only a small thumbnail bitmap in its
                // result extras.
                startForImage(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Constants.REQ_CODE_CAMERA);
                break;
            case R.id.select_head_img_btn_gallery:
                startForImage(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        Constants.REQ_CODE_GALLERY);
                break;
            case R.id.select_head_img_btn_cancel:
                finish();
                break;
        }
    }

    /**
     * 离开本应用去拍照、选图或裁剪，回来时 onActivityResult 清除标记
     */
    private void startForImage(Intent intent, int requestCode) {
        ProApplication.isFromSelectHeadImgActivity = true;
        startActivityForResult(intent, requestCode);
    }

    private void startCrop(Uri uri) {
        // The crop request asks for a square 200 by 200 result returned as a bitmap in the result
        // intent, not as a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the crop activity read the gallery URI it receives.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startForImage(intent, Constants.REQ_CODE_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for every result, including a cancel.
        ProApplication.isFromSelectHeadImgActivity = false;
        // A cancelled or empty result does nothing and leaves the page open.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case Constants.REQ_CODE_GALLERY:
                    // The gallery pick goes on to cropping, whose result comes back here as
                    // REQ_CODE_CROP.
                    startCrop(data.getData());
                    break;
                case Constants.REQ_CODE_CAMERA:
                case Constants.REQ_CODE_CROP:
                    // 拍照和裁剪都把图片放在 "data" 里返回
                    Bitmap bitmap = data.getParcelableExtra(Constants.USER_IMAGE);
                    if (bitmap != null) {
                        upLoadHeadImg(bitmap);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传头像；应答的 retstring 为 {"url": 头像地址}
     */
    private void upLoadHeadImg(final Bitmap bitmap) {
        // The bitmap is written to a file first because the upload takes a path, and the file's
        // last name part is sent as its name.
        String path = ImageUtils.saveBitmapToSD(bitmap);
        String token = XUserManage.getToken(BandApplication.getAppContext());
        CustomProgressDialog.showProgessDialog(this, getString(R.string.select_head_img_uploading));
        HttpManager.upLoadImageByNsp(token, path, new File(path).getName(), new UpImageByNspAsynTask.HttpImageResultListener() {
            @Override
            public void onResult(String jsonResult) {
                LogUtils.i(TAG, "upLoadImageByNsp 返回: " + jsonResult);
                // The dialog is closed before the answer is parsed, so it goes away on success and
                // on failure alike.
                CustomProgressDialog.closeProgessDialog();
                BaseHttpRespone httpBaseRespone = BaseHttpRespone.reValue(jsonResult);
                if ("10000".equals(httpBaseRespone.getRetcode())) {
                    try {
                        // A retstring that is not JSON or has no "url" key throws JSONException
                        // and ends in the failure toast.
                        String url = new JSONObject(httpBaseRespone.getRetstring()).getString("url");
                        XUserManage.setAvatarUrl(BandApplication.getAppContext(), url);
                        FD010UserInfoData userInfo = UserInfoDB.getInstance().queryData();
                        if (userInfo == null) {
                            // With no stored profile a default one is created, so the head image
                            // is still saved.
                            userInfo = FD010UserInfoData.createDefaultUserInfoData();
                        }
                        userInfo.setHeadImgBitmap(bitmap);
                        // updateData's result is not checked; the page closes either way.
                        UserInfoDB.getInstance().updateData(userInfo);
                        finish();
                        return;
                    } catch (JSONException e) {
                        LogUtils.e(TAG, e.toString());
                    }
                }
                // Reached for any retcode other than "10000" and for JSON errors.
                Toast.makeText(SelectHeadImgActivity.this, R.string.select_head_img_upload_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
