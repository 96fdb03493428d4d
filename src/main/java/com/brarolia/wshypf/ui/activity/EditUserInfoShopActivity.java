/*
 * Shows the merchant's profile and lets the user edit it. Each text row opens
 * EditUserInfoItemActivity with a type number and its current text, and the avatar goes through a
 * pick-or-shoot step, an upload and a save. The avatar flow runs over RxBus codes. PhotoPickDialog
 * is built with 60, the code takeResult subscribes to, and the PhotoHelper reports on 59 to
 * getPhotoFaile or getPhotoSuc. getPhotoSuc uploads through UploadHeadPresenter, whose result
 * arrives in onSuccess, which stores the new avatar and posts 160, on which refresh reloads every
 * field. The activity must stay registered on RxBus from initView until onDestroy for these
 * handlers to run.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.HeadBean;
import com.brarolia.wshypf.bean.UserInfo;
import com.brarolia.wshypf.presenter.UploadHeadPresenter;
import com.brarolia.wshypf.common.base.BaseActivity2;
import com.brarolia.wshypf.common.dialog.PhotoPickDialog;
import com.brarolia.wshypf.common.dialog.ConfirmDialog;
import com.brarolia.wshypf.utils.ToastUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.utils.ImageLoader2;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.brarolia.wshypf.ui.view.PhotoHelper;
import com.brarolia.wshypf.ui.widget.PublicTitle;

import java.io.File;

import org.devio.takephoto.model.TResult;

public class EditUserInfoShopActivity extends BaseActivity2 {
    PublicTitle titleBar;
    ImageView headIv;
    TextView changeHeadHint, nameTv, phoneTv, wxTv, qqTv, signTv;
    /**
     * Receives this activity's result, permission and save-state callbacks below, and reports
     * picked or shot images on bus code 59, set in initView.
     */
    PhotoHelper takePhotoHelper;
    /**
     * 用户信息
     */
    private UserInfo userInfo;

    /**
     * 头像文件
     */
    private File headFile;

    /**
     * Must equal the tag given to UploadHeadPresenter in initData, because onSuccess treats a
     * result as an uploaded avatar only when it carries this tag.
     */
    String uploadTag = "UploadHeadPresenter";

    UploadHeadPresenter uploadPresenter;

    /**
     * Requires userInfo to be non-null; it is read from AMTApplication.getUserInfo() in initView
     * and again in refresh.
     */
    private void fillUserInfo() {
        nameTv.setText(userInfo.getMerchant_nickname());
        phoneTv.setText(userInfo.getMerchant_tel());
        wxTv.setText(userInfo.getMerchant_wx());
        qqTv.setText(userInfo.getMerchant_qq());
        signTv.setText(userInfo.getMerchant_sign());
        ImageLoader2.getInstance().loadImage(headIv, userInfo.getMerchant_head_img(), 0);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_userinfo_shop;
    }

    @Override
    public void onClick(View v, Object obj) {
        switch (v.getId()) {
            case R.id.head_iv:
            case R.id.change_head_hint:
                // Built with 60, the bus code takeResult subscribes to; both the avatar and its
                // hint text open this dialog.
                PhotoPickDialog photoDialog = new PhotoPickDialog(this, 60);
                photoDialog.show();
                break;
            case R.id.public_title_left:
                finish();
                break;
            case R.id.name_tv:
                // Every row opens the same editor, told which field it is by type (name 1, phone
                // 2, wx 3, qq 4, sign 5) and given the trimmed text now shown as content.
                Intent nameIntent = new Intent(this, EditUserInfoItemActivity.class);
                nameIntent.putExtra("type", 1);
                nameIntent.putExtra("content", nameTv.getText().toString().trim());
                startActivity(nameIntent);
                break;
            case R.id.phone_tv:
                Intent phoneIntent = new Intent(this, EditUserInfoItemActivity.class);
                phoneIntent.putExtra("type", 2);
                phoneIntent.putExtra("content", phoneTv.getText().toString().trim());
                startActivity(phoneIntent);
                break;
            case R.id.wx_tv:
                Intent wxIntent = new Intent(this, EditUserInfoItemActivity.class);
                wxIntent.putExtra("type", 3);
                wxIntent.putExtra("content", wxTv.getText().toString().trim());
                startActivity(wxIntent);
                break;
            case R.id.qq_tv:
                Intent qqIntent = new Intent(this, EditUserInfoItemActivity.class);
                qqIntent.putExtra("type", 4);
                qqIntent.putExtra("content", qqTv.getText().toString().trim());
                startActivity(qqIntent);
                break;
            case R.id.sign_tv:
                Intent signIntent = new Intent(this, EditUserInfoItemActivity.class);
                signIntent.putExtra("type", 5);
                signIntent.putExtra("content", signTv.getText().toString().trim());
                startActivity(signIntent);
                break;
        }
    }

    @Override
    public void showLoading(String tag) {
        showLoadingDialog(R.string.loading_hint,true);
    }

    @Override
    public void onError(String tag, String code, String errMsg) {
        ToastUtils.show(errMsg);
    }

    @Override
    public void hideLoading(String tag) {
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(String tag, Object obj) {
        // Only the avatar upload is handled here, and HeadBean.getHead is taken as the new image
        // address.
        if (TextUtils.equals(uploadTag, tag)) {
            HeadBean headBean = (HeadBean) obj;
            userInfo.setMerchant_head_img(headBean.getHead());
            // The stored user is saved before posting 160, because refresh re-reads it from
            // AMTApplication.getUserInfo(); posting first would reload the old avatar.
            AMTApplication.setUserInfo(userInfo);
            RxBus.getDefault().post(160, "");
            // This activity is itself registered for 160, so its own refresh also runs and reloads
            // every field from the stored user.
            ImageLoader2.getInstance().loadImage(headIv, userInfo.getMerchant_head_img(), 0);
        }
    }

    @Override
    public void initData() {
        uploadPresenter = new UploadHeadPresenter(uploadTag, this);
    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ViewClickUtils.setOnClick(headIv, this);
        ViewClickUtils.setOnClick(changeHeadHint, this);
        ViewClickUtils.setOnClick(nameTv, this);
        ViewClickUtils.setOnClick(phoneTv, this);
        ViewClickUtils.setOnClick(wxTv, this);
        ViewClickUtils.setOnClick(qqTv, this);
        ViewClickUtils.setOnClick(signTv, this);
    }


    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar = (PublicTitle) findViewById(R.id.public_title_fl);
        headIv = (ImageView) findViewById(R.id.head_iv);
        nameTv = (TextView) findViewById(R.id.name_tv);
        qqTv = (TextView) findViewById(R.id.qq_tv);
        wxTv = (TextView) findViewById(R.id.wx_tv);
        phoneTv = (TextView) findViewById(R.id.phone_tv);
        signTv = (TextView) findViewById(R.id.sign_tv);
        changeHeadHint = (TextView) findViewById(R.id.change_head_hint);
        titleBar.setTitleTv("商家资料");
        titleBar.setPadding(0, 0, 0, 0);
        // The helper is created and given the saved state before any lifecycle callback below
        // forwards to it; 59 is the bus code it reports success or failure on.
        takePhotoHelper = new PhotoHelper(this);
        takePhotoHelper.onCreate(savedInstanceState);
        takePhotoHelper.setEventCode(59);
        // Must be read before fillUserInfo runs below, which dereferences it.
        userInfo = AMTApplication.getUserInfo();
        // Registration here is what lets refresh, takeResult and the two code-59 handlers receive
        // events; onDestroy undoes it.
        RxBus.getDefault().register(this);
        //填充用户信息
        fillUserInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The photo helper gets the result before the base class, so camera and gallery returns
        // can reach getPhotoSuc or getPhotoFaile.
        takePhotoHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Pairs with the register in initView, so bus events no longer reach this activity's views
        // after it is destroyed.
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        takePhotoHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        takePhotoHelper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @RxSubscribe(code = 160, observeOnThread = EventThread.MAIN)
    public void refresh(String tag) {
        // Re-reads the stored user instead of keeping the old object, so values saved to
        // AMTApplication elsewhere show up here.
        userInfo = AMTApplication.getUserInfo();
        fillUserInfo();
    }

    @RxSubscribe(code = 60, observeOnThread = EventThread.MAIN)
    public void takeResult(int type) {
        // Each call names a new file after the current millisecond, as temp/<millis>.png under the
        // external cache, and creates the temp directory if it is missing.
        File file = new File(getExternalCacheDir(), "/temp/" + System.currentTimeMillis() + ".png");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Uri imageUri = Uri.fromFile(file);
        // Compression size and config are applied before takePhoto or pickPhotos runs; imageUri is
        // used only on the camera path.
        takePhotoHelper.setCompressSize(200);
        takePhotoHelper.applyConfig();
        // type 0 shoots with the camera into imageUri, type 1 picks a single image, and any other
        // value does nothing.
        if (type == 0) {
            takePhotoHelper.takePhoto(imageUri);
        } else if (type == 1) {
            takePhotoHelper.pickPhotos(1);
        }
    }

    /**
     * This handler and getPhotoSuc both listen on 59 and differ only in parameter type: a String
     * message here, a TResult below.
     */
    @RxSubscribe(code = 59, observeOnThread = EventThread.MAIN)
    public void getPhotoFaile(String message) {
        ToastUtils.show(message);
    }

    @RxSubscribe(code = 59, observeOnThread = EventThread.MAIN)
    public void getPhotoSuc(TResult result) {
        // The compressed file is shown at once as a local preview and then uploaded with "shop";
        // the server's address for it comes back through onSuccess.
        headFile = new File(result.getImage().getCompressPath());
        ImageLoader2.getInstance().loadImage(headIv, headFile, 0);
        uploadPresenter.upload(headFile, "shop");
    }

    /**
     * Creates a ConfirmDialog for busCode that carries obj as its data, and always shows the
     * cancel button.
     */
    public void showConfirmDialog(int busCode, String title, String cancelText, String confirmText, Object obj, boolean cancelable) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, busCode, title, cancelText, confirmText, cancelable);
        confirmDialog.setData(obj);
        confirmDialog.setCancelVisibility(View.VISIBLE);
        confirmDialog.show();
    }
}
