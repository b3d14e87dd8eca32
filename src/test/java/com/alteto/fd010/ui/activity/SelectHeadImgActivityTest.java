/*
 * These Robolectric tests drive the avatar change screen through AppHost. Each test signs up a new
 * account and goes from the main drawer through the mine screen to the head image screen. Replies
 * from the gallery, crop and camera screens are faked by handing result intents to
 * host.bringToFront, and host.outside is checked for the intent the app just sent out. One test
 * follows a gallery picture to the local database, the mine header and the server; the other stops
 * the server and expects a toast, no screen change and no saved avatar URL.
 */
package com.alteto.fd010.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.alteto.fd010.R;
import com.alteto.fd010.db.impl.UserInfoDB;
import com.alteto.fd010.host.AppHost;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;
import com.zensatix.net.manager.HttpManager;
import com.zensatix.net.net.HttpClientHelp;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J23 更换头像：拍照，或从相册选图后裁剪，上传后保存 */
@RunWith(RobolectricTestRunner.class)
public class SelectHeadImgActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        // The guide is marked as seen before launch so Welcome skips the guide pages, which
        // WelcomeActivityTest shows on a first launch.
        XUserManage.saveHaveGuide(BandApplication.getAppContext(), true);
        host.launch(WelcomeActivity.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aGalleryPictureIsCroppedUploadedAndShown() {
        openSelectHeadImg("13800000211");
        host.click(R.id.select_head_img_btn_gallery);
        assertEquals(Intent.ACTION_PICK, lastOutside().getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked URI comes back as the result's data, and the app must pass that same URI on
        // to the crop action, as the next two asserts check.
        host.bringToFront(Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("com.android.camera.action.CROP", lastOutside().getAction());
        assertEquals(picked, lastOutside().getData());
        // The crop reply carries a 200 by 200 bitmap in the "data" extra; after upload the app
        // lands on MineActivity.
        host.bringToFront(Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

        host.waitFor(MineActivity.class);
        assertEquals(200, UserInfoDB.getInstance().queryData().getHeadImgBitmap().getWidth());
        assertEquals(200, ((BitmapDrawable) ((ImageView) host.view(R.id.head_head_portrait)).getDrawable()).getBitmap().getWidth());
        AtomicReference<Bitmap> onServer = new AtomicReference<>();
        // The avatar is fetched back from the server using the path saved in XUserManage; the
        // callback stores it in an AtomicReference that waitFor polls.
        HttpManager.dowloadLoadImageByUrl("https://band.example:8202" + XUserManage.getAvatarUrl(BandApplication.getAppContext()),
                onServer::set);
        host.waitFor(() -> onServer.get() != null);
        // The bitmap is square, so a height of 200 checks the uploaded copy as well as the width
        // checks did for the local ones.
        assertEquals(200, onServer.get().getHeight());
    }

    @Test
    public void aPhotoThatCannotBeUploadedLeavesTheAvatarWithAToast() {
        openSelectHeadImg("13800000212");
        host.click(R.id.select_head_img_btn_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, lastOutside().getAction());
        // The address is read before the stop and written back after it, so the app keeps aiming
        // at the stopped server and the upload fails there.
        String address = System.getProperty(HttpClientHelp.SERVER_PROPERTY);
        host.server.stop();
        System.setProperty(HttpClientHelp.SERVER_PROPERTY, address);
        // Unlike the gallery path, the camera reply goes straight to upload without a crop step.
        host.bringToFront(Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));

        // The null check comes first because no toast may exist yet while waiting.
        host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && host.app.getString(R.string.select_head_img_upload_failed).equals(ShadowToast.getTextOfLatestToast().toString()));
        assertTrue(host.current() instanceof SelectHeadImgActivity);
        assertNull(XUserManage.getAvatarUrl(BandApplication.getAppContext()));
    }

    private void openSelectHeadImg(String phone) {
        host.signUpAndBind(phone, "secret1");
        host.click(R.id.iv_settings);
        // The clock moves 1000 ms after opening the drawer and before its mine entry is clicked.
        host.advance(1000);
        host.click(R.id.main_broadside_mine_entry);
        host.click(R.id.head_rl);
        assertTrue(host.current() instanceof SelectHeadImgActivity);
    }

    private Intent lastOutside() {
        // Returns the latest outside intent; an empty list makes get(-1) throw.
        return host.outside.get(host.outside.size() - 1);
    }
}
