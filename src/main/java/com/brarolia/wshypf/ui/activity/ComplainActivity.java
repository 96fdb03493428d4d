/*
 * Lets the user file a complaint against another user; the target's id, avatar, name and complaint
 * category arrive as intent extras, and the form collects a reason, phone number, WeChat id and
 * photos. Photo selection runs over RxBus. Tapping the trailing placeholder tile opens
 * PhotoPickDialog with code 33, takeResult (subscribed to 33) starts the camera or gallery through
 * PhotoHelper, and PhotoHelper posts back on code 34, to which getPhotoSuc and getPhotoFaile both
 * subscribe. selectedImages is shared by the grid adapter and the submit path, and ends with an
 * empty-path placeholder while there is room for more photos. Submission goes through
 * ComplainPresenter, whose results arrive in showLoading, onError, hideLoading and onSuccess.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.presenter.ComplainPresenter;
import com.brarolia.wshypf.common.adapter.ImageGridAdapter;
import com.brarolia.wshypf.common.base.BaseActivity2;
import com.brarolia.wshypf.common.dialog.PhotoPickDialog;
import com.brarolia.wshypf.common.dialog.SuccessDialog;
import com.brarolia.wshypf.utils.ClipboardUtils;
import com.brarolia.wshypf.utils.DensityUtils;
import com.brarolia.wshypf.utils.ImageLoader2;
import com.brarolia.wshypf.utils.AppUtils;
import com.brarolia.wshypf.utils.ShapeUtils;
import com.brarolia.wshypf.utils.ToastUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.brarolia.wshypf.ui.view.PhotoHelper;
import com.brarolia.wshypf.ui.widget.PublicTitle;
import com.brarolia.wshypf.ui.widget.SpaceItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

/**
 * 投诉页
 */
public class ComplainActivity extends BaseActivity2 {


    PublicTitle titleBar;
    ImageView headIv;
    TextView nameTv;
    TextView complainTypeTv;
    EditText reasonEt;
    EditText phoneEt;
    EditText wxEt;
    TextView submitTv;
    RecyclerView photoRecycler;

    /**
     * Needs this activity's saved state, activity results, permission results and outgoing state,
     * which the overrides at the bottom forward to it.
     */
    PhotoHelper photoHelper;
    ImageGridAdapter photoAdapter;
    ComplainPresenter presenter;


    /**
     * Filled from intent extras in initData; userId and complainType are sent with the complaint,
     * and the other two are only displayed.
     */
    private String userId;
    private String headUrl;
    private String userName;
    private String complainType;

    /**
     * Backing list of the photo grid. An item whose paths are empty is the add-photo tile, not a
     * real image, and getPhotoSuc trims the list back to three items.
     */
    List<TImage> selectedImages=new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_complain;
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar=findViewById(R.id.public_title_fl);
        headIv=findViewById(R.id.head_iv);
        nameTv=findViewById(R.id.name_tv);
        complainTypeTv=findViewById(R.id.complain_type);
        reasonEt=findViewById(R.id.reason_et);
        phoneEt=findViewById(R.id.phone_et);
        wxEt=findViewById(R.id.wx_et);
        submitTv=findViewById(R.id.sub_tv);
        photoRecycler=findViewById(R.id.complain_photo);

        photoHelper = new PhotoHelper(this);
        // Set up in initView so the helper exists before any photo event can arrive.
        photoHelper.onCreate(savedInstanceState);

        // PhotoHelper posts its results on this code, which is why getPhotoSuc and getPhotoFaile
        // subscribe to 34.
        photoHelper.setEventCode(34);

        titleBar.setTitleTv("投诉");

        ShapeUtils.setRoundBackground(submitTv, 0.0F, 0, 5, R.color.color_1d1d1d);
        titleBar.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onClick(View v, Object flag) {

        int id = v.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.sub_tv) {//提交信息

            //验证
            String content = reasonEt.getText().toString().trim();
            // Checks run in the order reason, phone, WeChat id, phone format. The first failure
            // shows a message and returns, and nothing is sent.
            if (TextUtils.isEmpty(content)) {
                showMessage("请输入投诉理由…");
                return;
            }

            String phone = phoneEt.getText().toString().trim();

            if (TextUtils.isEmpty(phone)) {
                showMessage("请输入您的手机号码");
                return;
            }
            String wxtxt = wxEt.getText().toString().trim();
            if (TextUtils.isEmpty(wxtxt)) {
                showMessage("请输入您的微信号");
                return;
            }
            if (!ClipboardUtils.isMobile(phoneEt.getText().toString().trim())) {
                ToastUtils.show("手机号码格式不正确");
                return;
            }

            // This count includes the placeholder tile when one is present; the block below
            // subtracts it.
            imageCount = selectedImages.size();

            final Map<String, String> parms = new HashMap<>();
            parms.put("content", content);
            parms.put("user_id_to", userId);
            // The complaint category (the "type" extra) goes under "feedback_model_name".
            parms.put("feedback_model_name", complainType);
            parms.put("wx", wxtxt);
            parms.put("phone", phone);


            // A size of 1 means only the placeholder is present, so the complaint is sent with no
            // files. With one photo plus the placeholder, size 2 enters here, the empty last path
            // drops imageCount to 1, and one file is sent as file1.
            if(imageCount>1){
                String path = selectedImages.get(imageCount - 1).getOriginalPath();
                if (TextUtils.isEmpty(path)) {
                    path = selectedImages.get(imageCount - 1).getCompressPath();
                }
                //末尾是补位图片时不上传
                if (TextUtils.isEmpty(path)) {
                    imageCount--;
                }

                // Keys are file1, file2, and so on in list order. A real image without a
                // compressed path aborts the whole submit with a toast.
                final Map<String, File> files = new HashMap<>();

                for (int i = 0; i < imageCount; i++) {
                    String key = "file" + (i + 1);
                    String path1 = selectedImages.get(i).getCompressPath();

                    if (TextUtils.isEmpty(path1)) {
                        ToastUtils.show("图片有误，请重新上传");
                        return;
                    }

                    files.put(key, new File(path1));

                    // True only on the last loop pass, so the presenter is called once, after
                    // every image is in the map.
                    if (files.size() == imageCount) {

                        presenter.submit(files, parms);
                    }
                }
            }else {
                presenter.submit(null,parms);
            }

        } else if (id == R.id.public_image_view) {
            // flag carries the tapped item's position in selectedImages.
            int i = (int) flag;
            //如果选中，并且是最后一张，那么就去选择图片
            if (i == selectedImages.size() - 1 && TextUtils.isEmpty(selectedImages.get(i).getCompressPath())) {
                // Code 33 is the code takeResult subscribes to, so the camera or gallery choice
                // made in this dialog is handled there.
                PhotoPickDialog photoPickDialog = new PhotoPickDialog(this, 33);
                photoPickDialog.show();
            }

        } else if (id == R.id.public_image_view_cancel) {
            int p = (int) flag;
            // The list is then repaired so it ends in one placeholder. For example, with three
            // photos and one removed, two remain and a new placeholder is appended. If the list
            // becomes empty, the else branch adds the placeholder back, so the grid still offers
            // an add tile.
            selectedImages.remove(p);
            if (selectedImages.size() > 0 && selectedImages.size() < 3) {
                //最后一张必须非空，才能添加选择图片按钮
                if (!TextUtils.isEmpty(selectedImages.get(selectedImages.size() - 1).getCompressPath())) {
                    selectedImages.add(TImage.of("",TImage.FromType.OTHER));
                }
            } else {
                selectedImages.add(TImage.of("",TImage.FromType.OTHER));
            }
            photoAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void showLoading(String tag) {
        showLoadingDialog(R.string.loading_hint, true);
    }

    @Override
    public void onError(String type, String code, String msg) {
        if (!isFinishing()) {
            showMessage(msg);
        }
    }

    @Override
    public void hideLoading(String tag) {
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(String type, Object result) {
        if (!isFinishing()) {
            showMessage("提交成功");
            // Only the success dialog is shown here; the page itself closes when a code 55 event
            // reaches finish(String).
            SuccessDialog successDialog = new SuccessDialog(ComplainActivity.this);
            successDialog.create();
            successDialog.show();
        }
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    @RxSubscribe(code = 55, observeOnThread = EventThread.MAIN)
    public void finish(String msg) {
        // Closes the page on a code 55 event; the message text is ignored.
        finish();
    }


    @SuppressWarnings({"unused", "RedundantSuppression"})
    @RxSubscribe(code = 33, observeOnThread = EventThread.MAIN)
    public void takeResult(int type) {

        // Builds a timestamped PNG path in the external cache temp folder and creates that folder
        // if missing. The Uri is used only as the camera output.
        final File fi = new File(getExternalCacheDir(), "/temp/" + System.currentTimeMillis() + ".png");
        if (!fi.getParentFile().exists()) fi.getParentFile().mkdirs();
        Uri u = Uri.fromFile(fi);
        photoHelper.setCompressSize(200);
        photoHelper.applyConfig();

        if (type == 0) {//拍照
            photoHelper.takePhoto(u);
        } else if (type == 1) {//从相册选择
            // The placeholder is counted in the size, so 4 minus size equals the free slots. One
            // photo plus the placeholder gives size 2, allowing up to 2 more, for three in total.
            photoHelper.pickPhotos(4 - selectedImages.size());
        }
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    @RxSubscribe(code = 34, observeOnThread = EventThread.MAIN)
    public void getPhotoSuc(TResult tResult) {

        //插入到末尾的补位图片之前
        for (int i = 0; i < tResult.getImages().size(); i++) {
            // Inserting at size - 1 each time puts picked images, in order, ahead of the trailing
            // placeholder.
            selectedImages.add(selectedImages.size() - 1, tResult.getImages().get(i));
        }
        int size = selectedImages.size();
        // Four items means three real photos plus the placeholder, so the trailing placeholder is
        // dropped. For example, two photos plus the placeholder plus one new photo gives 4,
        // leaving 3 photos and no add tile.
        if (size > 3) {
            selectedImages.remove(size - 1);
        }
        photoAdapter.setData( selectedImages, false);
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    @RxSubscribe(code = 34, observeOnThread = EventThread.MAIN)
    public void getPhotoFaile(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    @SuppressWarnings({"ForLoopReplaceableByForEach", "RedundantSuppression"})
    public void initData() {
        // Needed for the @RxSubscribe methods to receive events; onDestroy unregisters.
        RxBus.getDefault().register(this);
        final Intent it = getIntent();
        userId = it.getStringExtra("userId");
        headUrl = it.getStringExtra("head");
        userName = it.getStringExtra("name");
        complainType = it.getStringExtra("type");

        // Passes this activity as the view, so the presenter's loading, error and success results
        // come back to the callbacks above.
        presenter = new ComplainPresenter(presenterTag, this);

        photoRecycler.setPadding(DensityUtils.dp2px(15), 0, DensityUtils.dp2px(15), 0);
        GridLayoutManager gridLayoutManager=new GridLayoutManager(this, 3);
        photoRecycler.setHasFixedSize(true);
        photoRecycler.setLayoutManager(gridLayoutManager);

        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(this, 2, DensityUtils.dp2px(7f), AppUtils.getColor(R.color.color_ffffff));
        photoRecycler.addItemDecoration(spaceItemDecoration);

        photoAdapter = new ImageGridAdapter(this, this, 2, 3, 15);
        photoRecycler.setAdapter(photoAdapter);


        // Seeds the grid with the placeholder so the first tap can open the picker.
        selectedImages.add(TImage.of("",TImage.FromType.OTHER));
        photoAdapter.setData( selectedImages, false);

        ImageLoader2.getInstance().loadImage(headIv, headUrl, 0);

        complainTypeTv.setText("投诉类型：" + complainType);

        nameTv.setText(userName);

    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(submitTv, this);
        ViewClickUtils.setOnClick(titleBar.getLeftIv(), this);
    }

    //待上传的图片数量
    int imageCount = 0;
    /**
     * Passed to ComplainPresenter as its tag.
     */
    String presenterTag = "ComplainPresenter";


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded before the base class so PhotoHelper receives camera and gallery results.
        photoHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops RxBus from delivering further events to this page.
        RxBus.getDefault().unregister(this);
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
}
