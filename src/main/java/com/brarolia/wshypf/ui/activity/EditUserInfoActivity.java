/*
 * Edits the signed-in user's profile. Nickname, phone, WeChat id, QQ and signature are loaded from
 * the UserInfo stored in AMTApplication and saved through EditUserInfoPresenter. Text watchers on
 * every field set the edited flag and rerun updateSaveButton, which enables saving only while the
 * nickname is non-empty. Leaving with edits shows a ConfirmDialog with tag 29, the code
 * finish(String) subscribes to. The avatar is changed separately: PhotoPickDialog uses code 60,
 * which reaches takeResult, PhotoHelper returns the cropped image on code 59, and getPhotoSuc
 * uploads it right away through UploadHeadPresenter. onSuccess tells the two requests apart by tag
 * and, in both cases, stores the user globally and posts event 61.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.HeadBean;
import com.brarolia.wshypf.bean.UserInfo;
import com.brarolia.wshypf.presenter.EditUserInfoPresenter;
import com.brarolia.wshypf.presenter.UploadHeadPresenter;
import com.brarolia.wshypf.common.base.BaseActivity2;
import com.brarolia.wshypf.common.dialog.ConfirmDialog;
import com.brarolia.wshypf.common.dialog.PhotoPickDialog;
import com.brarolia.wshypf.utils.ClipboardUtils;
import com.brarolia.wshypf.utils.ImageLoader2;
import com.brarolia.wshypf.utils.ShapeUtils;
import com.brarolia.wshypf.utils.ToastUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.brarolia.wshypf.ui.view.PhotoHelper;
import com.brarolia.wshypf.ui.widget.PublicTitle;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.devio.takephoto.model.TResult;

/**
 * 编辑用户信息
 */
public class EditUserInfoActivity extends BaseActivity2 {


    PublicTitle titleBar;
    ImageView headIv;
    TextView saveTv;
    EditText nameEt;
    EditText qqEt;
    EditText wxEt;
    EditText phoneEt;
    EditText signEt;
    TextView changeHeadHintTv;

    PhotoHelper photoHelper;
    EditUserInfoPresenter presenter;
    /**
     * The profile being edited. It is replaced by the server result after a save and updated in
     * place after an avatar upload.
     */
    private UserInfo userInfo;
    /**
     * Tag given to EditUserInfoPresenter; onSuccess compares it to route a save result.
     */
    String saveTag="prefect";
    /**
     * Last result of updateSaveButton; onError reuses it to restore the save button.
     */
    boolean canSave=true;

    UploadHeadPresenter headPresenter;
    /**
     * Tag given to UploadHeadPresenter; onSuccess compares it to route an upload result.
     */
    String headTag="UploadHeadPresenter";
    /**
     * Compressed file of the newly chosen avatar, shown locally while it is uploaded.
     */
    private File pendingHeadFile;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_userinfo;
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        titleBar=findViewById(R.id.public_title_fl);
        headIv=findViewById(R.id.head_iv);
        saveTv=findViewById(R.id.save_tv);
        nameEt=findViewById(R.id.name_et);
        qqEt=findViewById(R.id.qq_et);
        wxEt=findViewById(R.id.wx_et);
        phoneEt=findViewById(R.id.phone_et);
        signEt=findViewById(R.id.sign_et);
        changeHeadHintTv=findViewById(R.id.change_head_hint);

        titleBar.setTitleTv("编辑资料");
        titleBar.setPadding(0, 0, 0, 0);

        photoHelper = new PhotoHelper(this);
        photoHelper.onCreate(savedInstanceState);
        photoHelper.setEventCode(59);

        // Read before showUserInfo and updateSaveButton, which both use it directly.
        userInfo= AMTApplication.getUserInfo();
        presenter=new EditUserInfoPresenter(saveTag,this);
        // Unregistered in onDestroy.
        RxBus.getDefault().register(this);

        showUserInfo();

        // Sets the initial button state from the stored values, which are not trimmed here, unlike
        // in the watchers.
        updateSaveButton(userInfo.getNickName(),userInfo.getWx(),userInfo.getQq(),userInfo.getSign());
    }

    private void showUserInfo() {
        nameEt.setText(userInfo.getNickName());
        phoneEt.setText(userInfo.getTel());
        wxEt.setText(userInfo.getWx());
        qqEt.setText(userInfo.getQq());
        signEt.setText(userInfo.getSign());
        ImageLoader2.getInstance().loadImage(headIv, userInfo.getHeadImg(), 0);
    }


    /**
     * Set by any text change in the five fields; decides whether leaving asks for confirmation.
     */
    boolean edited =false;
    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(titleBar.getLeftIv(),this);
        ViewClickUtils.setOnClick(saveTv,this);
        ViewClickUtils.setOnClick(headIv,this);
        ViewClickUtils.setOnClick(changeHeadHintTv,this);

        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edited =true;
                // Every watcher passes the same four trimmed values. Phone is not among them, so
                // editing the phone only marks the page as edited.
                updateSaveButton(nameEt.getText().toString().trim(),wxEt.getText().toString().trim(),qqEt.getText().toString().trim(),signEt.getText().toString().trim());
            }
        });
        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edited =true;
                updateSaveButton(nameEt.getText().toString().trim(),wxEt.getText().toString().trim(),qqEt.getText().toString().trim(),signEt.getText().toString().trim());
            }
        });
        wxEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edited =true;
                updateSaveButton(nameEt.getText().toString().trim(),wxEt.getText().toString().trim(),qqEt.getText().toString().trim(),signEt.getText().toString().trim());
            }
        });
        qqEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edited =true;
                updateSaveButton(nameEt.getText().toString().trim(),wxEt.getText().toString().trim(),qqEt.getText().toString().trim(),signEt.getText().toString().trim());
            }
        });
        signEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edited =true;
                updateSaveButton(nameEt.getText().toString().trim(),wxEt.getText().toString().trim(),qqEt.getText().toString().trim(),signEt.getText().toString().trim());
            }
        });
    }

    /**
     * Only the nickname decides the result; wx, qq and sign are accepted but not checked. The
     * disabled state also switches the background to a different color resource.
     */
    private boolean updateSaveButton(String name,String wx,String qq,String sign){
        canSave=true;
        //名称不能为空，微信电话qq都可以为空
            canSave=canSave&&!TextUtils.isEmpty(name);
        if(canSave){
            saveTv.setEnabled(true);
            ShapeUtils.setRoundBackground(saveTv, 0.0F, 0, 6, R.color.color_1d1d1d);
        }else {
            saveTv.setEnabled(false);
            ShapeUtils.setRoundBackground(saveTv, 0.0F, 0, 6, R.color.color_501d1d1d);
        }
        return canSave;
    }

    @Override
    public void onClick(View v, Object flag) {
        int id = v.getId();
        if (id == R.id.public_title_left) {
            if ( edited) {
                // Tag 29 matches finish(String)'s subscription, so confirming closes the page and
                // cancelling keeps it open.
                showConfirmDialog(29, getString(R.string.give_up_edit_user), getString(R.string.dialog_cancel), getString(R.string.comfirm_back), "", true);
            } else {
                finish();
            }
        }else if(id ==R.id.head_iv||id==R.id.change_head_hint){
            // Code 60 is the code takeResult subscribes to.
            PhotoPickDialog photoPickDialog=new PhotoPickDialog(this,60);
            photoPickDialog.show();
        }else if(id==R.id.save_tv){
            // Phone may be left empty; only a non-empty number must pass isMobile.
            if(!TextUtils.isEmpty(phoneEt.getText().toString().trim())){
                if (!ClipboardUtils.isMobile(phoneEt.getText().toString().trim())) {
                    ToastUtils.show("手机号码格式不正确");
                    return;
                }
            }

            // All five fields are sent trimmed, empty ones included.
            Map<String,String> parms=new HashMap<>();
            parms.put("nickname",nameEt.getText().toString().trim());
            parms.put("tel",phoneEt.getText().toString().trim());
            parms.put("wx",wxEt.getText().toString().trim());
            parms.put("qq",qqEt.getText().toString().trim());
            parms.put("sign",signEt.getText().toString().trim());

            presenter.save(parms);
        }
    }

    @Override
    public void showLoading(String tag) {
        showLoadingDialog(R.string.loading_hint,true);
    }

    @Override
    public void onError(String type, String code, String msg) {
        ToastUtils.show(msg);
        // Re-enables save after a failure so the user can retry, unless the name is empty.
        saveTv.setEnabled(canSave);
    }

    @Override
    public void hideLoading(String tag) {
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(String tag, Object result) {
        // A save result replaces the stored UserInfo with the returned one, posts event 61 with an
        // empty message, and closes the page.
        if(TextUtils.equals(saveTag,tag)){
            ToastUtils.show("保存成功");
            userInfo=(UserInfo)result;
            AMTApplication.setUserInfo(userInfo);
            RxBus.getDefault().post(61, "");
            showUserInfo();
            finish();
        }else if(TextUtils.equals(headTag,tag)){
            // An avatar result changes only the head image URL; unsaved edits in the form fields
            // stay as typed.
            HeadBean bean=(HeadBean)result;
            userInfo.setHeadImg(bean.getHead());
            AMTApplication.setUserInfo(userInfo);
            RxBus.getDefault().post(61, "");

            ImageLoader2.getInstance().loadImage(headIv, userInfo.getHeadImg(), 0);
        }

    }



    //确认对话框的确认事件
    @RxSubscribe(code = 29, observeOnThread = EventThread.MAIN)
    public void finish(String msg) {
        finish();
    }


    @RxSubscribe(code = 60, observeOnThread = EventThread.MAIN)
    public void takeResult(int type) {
        // Timestamped PNG path under the external cache temp folder, created if missing; it is
        // used only as the camera output Uri.
        final File fi = new File(getExternalCacheDir(), "/temp/" + System.currentTimeMillis() + ".png");
        if (!fi.getParentFile().exists()) fi.getParentFile().mkdirs();
        Uri u = Uri.fromFile(fi);
        photoHelper.setCompressSize( 200);
        photoHelper.applyConfig();
        if(type==0){//拍照
            // The cropped variants are used here, and the gallery pick is limited to one image,
            // because a single image becomes the avatar.
            photoHelper.takeCroppedPhoto(u);
        }else if(type==1){//从相册选择
            photoHelper.pickCroppedPhotos(1);
        }
    }

    @RxSubscribe(code = 59, observeOnThread = EventThread.MAIN)
    public void getPhotoSuc(TResult tResult) {
        // headPresenter is created in initData, so this relies on initData having run before a
        // photo result arrives.
        pendingHeadFile = new File(tResult.getImage().getCompressPath());
        ImageLoader2.getInstance().loadImage(headIv, pendingHeadFile, 0);
        headPresenter.upload(pendingHeadFile, "user");
    }


    @RxSubscribe(code = 59, observeOnThread = EventThread.MAIN)
    public void getPhotoFaile(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        photoHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Same rule as the title bar back button.
        if(edited){
            showConfirmDialog(29, getString(R.string.give_up_edit_user), getString(R.string.dialog_cancel), getString(R.string.comfirm_back), "", true);
        }else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Stops RxBus events before the base class tears the activity down.
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        photoHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        photoHelper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    public void showConfirmDialog(int tag, String title, String leftMsg, String rightMsg, Object obj, boolean mainThread) {
        // Callers pass 29 as the tag, so the confirm action reaches finish(String).
        final ConfirmDialog dialog = new ConfirmDialog(this, tag, title, leftMsg, rightMsg, mainThread);
        dialog.setData(obj);
        dialog.setStyle(0);
        dialog.show();
    }

    @Override
    public void initData() {
        // getPhotoSuc depends on this presenter.
        headPresenter=new UploadHeadPresenter(headTag,this);
    }
}
