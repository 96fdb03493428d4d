/*
 * Shows one post's images in a four-column grid and lets the user save them, favorite or
 * unfavorite the post, or share the images with the post's title. initData reads the Trend passed
 * in the intent, splits its pipe-joined image string and fills the grid. The save and share clicks
 * first request storage permission; the answer comes back as an RxBus event, and the handlers then
 * start a download chain. Each chain fetches one URL from downloadUrls with Glide on an io thread,
 * copies it to external storage on the main thread, and calls itself with the next index. Only the
 * last index runs the final step: a clipboard dialog or a share intent. downloadUrls, shareUris
 * and shareTarget are shared between the click handlers, the bus handlers and the chains.
 */
package com.brarolia.wshypf.ui.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.Event;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.ShareInfoBean;
import com.brarolia.wshypf.bean.Trend;
import com.brarolia.wshypf.presenter.BasePresenter;
import com.brarolia.wshypf.presenter.TrendSharePresenter;
import com.brarolia.wshypf.common.adapter.ShareImageAdapter;
import com.brarolia.wshypf.common.base.BaseActivity2;
import com.brarolia.wshypf.common.dialog.ConfirmDialog;
import com.brarolia.wshypf.common.dialog.ClipboardDialog;
import com.brarolia.wshypf.common.dialog.PhotoPickDialog;
import com.brarolia.wshypf.common.dialog.ShareCallback;
import com.brarolia.wshypf.common.dialog.ShareResultDialog;
import com.brarolia.wshypf.utils.ToastUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.utils.IntentUtils;
import com.brarolia.wshypf.utils.AppUtils;
import com.brarolia.wshypf.utils.PermissionUtils;
import com.brarolia.wshypf.utils.SpUtils;
import com.brarolia.wshypf.utils.ShareHelperFactory;
import com.brarolia.wshypf.utils.ShareConfig;
import com.brarolia.wshypf.utils.ClipboardUtils;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.brarolia.wshypf.ui.view.PhotoHelper;
import com.brarolia.wshypf.ui.widget.ItemTouchCallback;
import com.brarolia.wshypf.ui.widget.PublicTitle;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

public class OneKeyShareActivity extends BaseActivity2 {

    /**
     * Created in initView; its lifecycle hooks are forwarded from onActivityResult,
     * onRequestPermissionsResult and onSaveInstanceState.
     */
    PhotoHelper photoPicker;
    RecyclerView imageRecycler;
    ShareImageAdapter imageAdapter;
    TrendSharePresenter trendPresenter;
    /**
     * The reenter callback casts this view's parent's parent to RecyclerView, so it must be set by
     * an image click before the viewer returns.
     */
    private View sharedView;//共享元素对应的view
    /**
     * Backing list of the grid, handed to the adapter by setData and changed in place by removals
     * and by photo results.
     */
    List<TImage> selectedImages = new ArrayList<>();
    PublicTitle publicTitle;
    /**
     * onSuccess compares the response tag with this value and with favoritesTag to tell the share
     * report from the favorites response.
     */
    String presenterTag = "ShareTrendPresenter";
    private String[] imageUrls;//图片集
    private String trendId;//动态id
    private int selectedPosition;//选中的图片位置
    private Trend trend;//动态数据
    private EditText descriptionEdit;
    /**
     * Created on the first collect click and reused after that.
     */
    BasePresenter favoritesPresenter;
    String favoritesTag = "DynamicFavoritesPresenter";
    LinearLayout saveImageLayout;
    LinearLayout collectLayout;
    /**
     * Starts from the post's is_favorites value, where any non-zero value means collected, and
     * flips after each successful favorites response.
     */
    boolean collected;
    TextView collectText;
    ImageView collectIcon;
    LinearLayout shareLayout;
    /**
     * Set in onActivityReenter and cleared by the shared-element callback, so the index override
     * applies to one return only.
     */
    private Bundle reenterBundle;
    DescriptionWatcher descriptionWatcher;
    /**
     * Rebuilt on each save or share click, in reverse order of the joined string; both download
     * chains index into it.
     */
    List<String> downloadUrls;
    private ConfirmDialog confirmDialog;
    private ShareCallback shareCallback;
    private ShareConfig shareConfig;
    /**
     * Rebuilt on each share click and filled by downloadAndShare, one entry per copied file, then
     * sent as EXTRA_STREAM.
     */
    private ArrayList<Uri> shareUris;

    /**
     * Writes the bitmap as a quality-100 JPEG named bitName plus ".jpg" in the app's external
     * cache directory and returns its absolute path. For example, "cover" becomes
     * <cache>/cover.jpg.
     */
    public static String saveBitmap(Bitmap bitmap, String bitName) {
        File file = new File(AMTApplication.getInstance().getExternalCacheDir() + "/" + bitName + ".jpg");
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            // Callers get null instead of a path on any IOException.
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Set to 0 by shareWx, 1 by shareQQ and 2 by shareQQZone just before the chain starts. It is
     * read only when the last image arrives.
     */
    int shareTarget = 0;//0微信,1QQ,2QQ空间

    /**
     * Downloads the images one at a time: each call subscribes for downloadUrls[index], and its
     * consumer calls downloadAndShare(index + 1) until index reaches the last position. With three
     * URLs the calls run for 0, 1 and 2, and only the call for 2 runs the share step. shareUris
     * must already exist, as the share click creates it.
     */
    private void downloadAndShare(final int index) {
        showLoading(R.string.loading_hint, false);
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                try {
                    // get() blocks until Glide finishes the download at original size, which is
                    // why subscribeOn(Schedulers.io()) keeps this off the main thread.
                    File downloaded = Glide.with(OneKeyShareActivity.this)
                            .load(downloadUrls.get(index))
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();
                    // The source emits one value and never completes; each step reacts only in its
                    // onNext or onError consumer.
                    emitter.onNext(downloaded);
                } catch (Exception e) {
                    // This runs on an io scheduler thread: the error consumer, on the main thread,
                    // shows the toast and moves on.
                    hideLoading();
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File downloaded) {
                        // Copies go to a dxs_share folder at the external storage root. Each file
                        // is named by the current millisecond with a .png suffix, whatever the
                        // downloaded format.
                        File sdRoot = Environment.getExternalStorageDirectory();
                        File dir = new File(sdRoot, "dxs_share");
                        if (!dir.exists()){
                            dir.mkdirs();
                        }
                        String fileName = System.currentTimeMillis()+".png";
                        File targetFile = new File(dir,fileName);
                        // copyFile prints and swallows its errors, so the exists() check below is
                        // the only sign that the copy worked.
                        copyFile(downloaded,targetFile);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(targetFile)));//这个广播的目的就是更新图库，发了这个广播进入相册就可以找到你保存的图片了
                        if (targetFile.exists()) {
                            // Below API 24 a plain file Uri of the copy in dxs_share is shared
                            // directly. From API 24 on, the image is registered with MediaStore
                            // and its content Uri is shared instead.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                shareUris.add(Uri.fromFile(targetFile));
                            } else {
                                Uri uri = null;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    ContentValues values = new ContentValues();
                                    // 设置文件类型为image/jpeg
                                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                    // On API 29 and later the row is inserted with a JPEG MIME type
                                    // only (the media store refuses a DATA path). insert() can return null, and that
                                    // null is still added to shareUris.
                                    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                } else {
                                    // insertImage adds the downloaded file to the media store and
                                    // returns its content Uri as a string. If that call or the
                                    // parse throws, uri stays null and the null is still added.
                                    try {
                                        uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), downloaded.getAbsolutePath(), downloaded.getName(), null));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                shareUris.add(uri);
                            }
                        }
                        // Only the last index ends the chain, so the share step runs once, after
                        // every download has been tried.
                        if (index == (downloadUrls.size() - 1)) {
                            hideLoading();
                            // The observer runs on the main thread, so the toast and dialog calls
                            // below run there.
                            Intent intent = new Intent();
                            // Lets the receiving app read, and write to, the Uris in EXTRA_STREAM.
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // On API 29 and later no intent is sent for any target: a clipboard
                            // dialog is shown and the post title is copied. Below 29, targets 0
                            // and 1 send an ACTION_SEND_MULTIPLE intent to the component named in
                            // the intent.
                            if (shareTarget == 0) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    ToastUtils.show("下载成功并复制文字到剪贴板");
                                    ClipboardDialog dialog = new ClipboardDialog(OneKeyShareActivity.this);
                                    dialog.show();
                                    ClipboardUtils.copy(OneKeyShareActivity.this, trend.getDynamic_title());
                                } else {
                                    ToastUtils.show("下载成功并复制文字到剪贴板");
                                    intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                                    intent.setType("image/*");
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
                                    } else {
                                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                        intent.putExtra(Intent.EXTRA_STREAM, shareUris);
                                    }
                                    startActivity(intent);
                                }
                            } else if (shareTarget == 1) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    ToastUtils.show("下载成功并复制文字到剪贴板");
                                    ClipboardDialog dialog = new ClipboardDialog(OneKeyShareActivity.this);
                                    // Targets 1 and 2 both show the dialog with setQqMode(true);
                                    // target 0 leaves it unset.
                                    dialog.setQqMode(true);
                                    dialog.show();
                                    ClipboardUtils.copy(OneKeyShareActivity.this, trend.getDynamic_title());
                                } else {
                                    ToastUtils.show("下载成功并复制文字到剪贴板");
                                    intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
                                    intent.setType("image/*");
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
                                    } else {
                                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                        intent.putExtra(Intent.EXTRA_STREAM, shareUris);
                                    }
                                    startActivity(intent);
                                }
                            } else if (shareTarget == 2) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    ToastUtils.show("下载成功并复制文字到剪贴板");
                                    ClipboardDialog dialog = new ClipboardDialog(OneKeyShareActivity.this);
                                    dialog.setQqMode(true);
                                    dialog.show();
                                    ClipboardUtils.copy(OneKeyShareActivity.this, trend.getDynamic_title());
                                } else {
                                    // Below API 29, target 2 sends no images: it opens the named
                                    // package's activity in a new task if that package is
                                    // installed, and otherwise shows a hint.
                                    if (AppUtils.isInstalled(OneKeyShareActivity.this, "com.tencent.mobileqq")) {
                                        ComponentName cn = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");
                                        Intent intent2 = new Intent();
                                        intent2.setComponent(cn);
                                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent2);
                                    } else {
                                        ToastUtils.show(R.string.install_qq_hint);
                                    }
                                }
                            }
                        } else {//继续下载操作
                            downloadAndShare(index + 1);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failed image is reported and skipped, and the chain goes on. If the
                        // last image fails, the chain ends without the share step.
                        ToastUtils.show("下载失败,请稍后再试");
                        if (index == (downloadUrls.size() - 1)) {
                            hideLoading();
                        } else {
                            downloadAndShare(index + 1);
                        }
                    }
                });
    }


    /**
     * Same download chain as downloadAndShare, but copies go to a dxs folder and no Uris are
     * collected. After the last index it shows the clipboard dialog and copies title. The save
     * button (via bus code 40) and shareWxCircle use it.
     */
    private void downloadAndCopy(final int index,final String title) {
        showLoading(R.string.loading_hint, false);
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                try {
                    File downloaded = Glide.with(OneKeyShareActivity.this)
                            .load(downloadUrls.get(index))
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();
                    emitter.onNext(downloaded);
                } catch (Exception e) {
                    // This runs on the io thread; hideLoading posts the dismissal to the main
                    // thread.
                    hideLoading();
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File downloaded) {
                        File sdRoot = Environment.getExternalStorageDirectory();
                        File dir = new File(sdRoot, "dxs");
                        if (!dir.exists()){
                            dir.mkdirs();
                        }
                        String fileName = System.currentTimeMillis()+".png";
                        File targetFile = new File(dir,fileName);
                        copyFile(downloaded,targetFile);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(targetFile)));//这个广播的目的就是更新图库，发了这个广播进入相册就可以找到你保存的图片了
                        if (index == (downloadUrls.size() - 1)) {
                            hideLoading();
                            ToastUtils.show("下载成功并复制文字到剪贴板");
                            new ClipboardDialog(OneKeyShareActivity.this).show();
                            ClipboardUtils.copy(OneKeyShareActivity.this, title);
                        } else {//继续下载操作
                            // title is passed down unchanged, so the final step copies the same
                            // text that started the chain.
                            downloadAndCopy(index + 1,title);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtils.show("下载失败,请稍后再试");
                        if (index == (downloadUrls.size() - 1)) {
                            hideLoading();
                        } else {
                            downloadAndCopy(index + 1,title);
                        }
                    }
                });
    }
    /**
     * Copies in 1024-byte blocks until read() returns -1. For example, a 2500-byte file is written
     * as 1024, 1024 and 452 bytes. newFile is created or truncated, and errors are only printed,
     * so a partial copy can be left behind.
     */
    public void copyFile(File oldFile, File newFile) {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileInputStream = new FileInputStream(oldFile);
            fileOutputStream = new FileOutputStream(newFile);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fileInputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // A stream that failed to open is still null here and is skipped.
                if (fileInputStream != null) fileInputStream.close();
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_one_key_share;
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    /**
     * setEventCode(27) matches the code that getPhotoFaile and getPhotoSuc subscribe to.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        photoPicker = new PhotoHelper(this);
        photoPicker.onCreate(savedInstanceState);
        photoPicker.setEventCode(27);
        imageRecycler = (RecyclerView) findViewById(R.id.activity_release_trend_rv);
        publicTitle = (PublicTitle) findViewById(R.id.public_title_fl);
        descriptionEdit = (EditText) findViewById(R.id.edittext);
        saveImageLayout = (LinearLayout) findViewById(R.id.btn1);
        collectLayout = (LinearLayout) findViewById(R.id.btn2);
        collectText = (TextView) findViewById(R.id.btn2_tv);
        collectIcon = (ImageView) findViewById(R.id.btn2_iv);
        shareLayout = (LinearLayout) findViewById(R.id.btn3);
        publicTitle.setTitleTv("一键分享");
        // The share button shows only when the stored KEY_IS_SHARE_OPEN value is non-zero; when
        // nothing is stored, the default 0 hides it.
        if ((Integer) SpUtils.get("KEY_IS_SHARE_OPEN", 0) == 0) {
            shareLayout.setVisibility(View.GONE);
        } else {
            shareLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The activity must be started with a Trend under the "trend" extra, because it is used right
     * away.
     */
    @Override
    public void initData() {
        trendPresenter = new TrendSharePresenter(presenterTag, this);
        descriptionWatcher = new DescriptionWatcher();
        descriptionEdit.addTextChangedListener(descriptionWatcher);
        // Registration must come before any bus event this activity waits for, such as photo or
        // permission results.
        RxBus.getDefault().register(this);
        trend = (Trend) getIntent().getSerializableExtra("trend");
        collected = trend.getIs_favorites() != 0;
        if (collected) {
            collectText.setText("已收藏");
            collectIcon.setImageResource(R.mipmap.collect_detail_pressed);
        } else {
            collectText.setText("收藏");
            collectIcon.setImageResource(R.mipmap.collect_detail_normal);
        }
        ActivityCompat.setExitSharedElementCallback(this, new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                // After returning from the image viewer, the default shared-element mapping is
                // replaced with the grid child at the returned index. The key is that image's path,
                // the same name used when the transition started. The bundle is cleared so the
                // override applies once.
                if (reenterBundle != null) {
                    int index = reenterBundle.getInt("index", 0);
                    sharedElements.clear();
                    names.clear();
                    // Maps the image path, the same transition name used when the viewer was
                    // opened, to the grid child at the index the viewer returned.
                    sharedElements.put(selectedImages.get(index).getOriginalPath(), (((RecyclerView) sharedView.getParent().getParent())).getChildAt(index));
                    reenterBundle = null;
                }
            }
        });
        descriptionEdit.setText(trend.getDynamic_title());
        // split takes a regex, so the pipe is escaped. For example, "a|b|c" gives three URLs.
        imageUrls = trend.getDynamic_img().split("\\|");
        trendId = trend.getId();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        imageRecycler.setHasFixedSize(true);
        imageRecycler.setLayoutManager(gridLayoutManager);
        imageAdapter = new ShareImageAdapter(this, this);
        imageRecycler.setAdapter(imageAdapter);
        ItemTouchCallback callback = new ItemTouchCallback();
        callback.setAdapter(imageAdapter);
        // ItemTouchHelper sends the grid's touch gestures to the callback, which has been given
        // the adapter.
        new ItemTouchHelper(callback).attachToRecyclerView(imageRecycler);
        for (int i = 0; i < imageUrls.length; i++) {
            selectedImages.add(TImage.of(imageUrls[i], TImage.FromType.OTHER));
        }
        if (selectedImages != null) {
            imageAdapter.setData(selectedImages, true);
        } else {
            selectedImages = new ArrayList<>();
            imageAdapter.setData(selectedImages, true);
        }
        // Keeps the keyboard hidden on entry even though the text field starts filled with the
        // post title.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void initListener() {
        // Registers this activity as the click handler for the back icon and the three action
        // buttons; grid cells report through onClick as well.
        ViewClickUtils.setOnClick(publicTitle.getLeftIv(), this);
        ViewClickUtils.setOnClick(saveImageLayout, this);
        ViewClickUtils.setOnClick(collectLayout, this);
        ViewClickUtils.setOnClick(shareLayout, this);
    }

    private class DescriptionWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    // The download chains call these from worker threads: the loading dialog is handled on the main thread.
    private void showLoading(int resId, boolean cancelable) {
        runOnUiThread(() -> showLoadingDialog(resId, cancelable));
    }

    private void hideLoading() {
        runOnUiThread(this::dismissLoadingDialog);
    }

    /**
     * Callers here pass bus code 41 with data "2", the value storageDenied checks before it opens
     * app settings.
     */
    public void showConfirmDialog(int busCode, String title, String left, String right, Object object, boolean cancelable) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, busCode, title, left, right, cancelable);
        confirmDialog.setData(object);
        confirmDialog.show();
    }



    /**
     * Routes each click by view id. For grid cells, object carries the adapter position as an
     * Integer.
     */
    @Override
    public void onClick(View v, Object object) {
        int id = v.getId();
        if (id == R.id.btn1) {//保存图片到本地,下载完成之后复制标题到剪贴板
            if (TextUtils.isEmpty(trend.getDynamic_img())){
                return;
            }
            // add(0, ...) reverses the order. For example, "a|b|c" gives [c, b, a], so the chain
            // downloads the last URL first.
            downloadUrls = new ArrayList<>();
            String joinedUrls = trend.getDynamic_img();
            String[] urls = joinedUrls.split("\\|");
            for (int i = 0; i < urls.length; i++) {
                downloadUrls.add(0, urls[i]);
            }
            // write_neicun_permission subscribes to the same code 40 and starts the save chain.
            PermissionUtils.request(this, 40, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if (id == R.id.btn2) {//收藏
            if (trend == null) {
                return;
            }
            if (favoritesPresenter == null) {
                favoritesPresenter = new BasePresenter(favoritesTag, this);
            }
            // Sends the post id with an empty second argument; onSuccess flips the collected state
            // when favoritesTag answers.
            favoritesPresenter.request(trend.getId(), "");
        } else if (id == R.id.public_title_left) {//关闭
            finish();
        } else if (id == R.id.btn3) {//分享
            if (trend == null) {
                return;
            }
            if (TextUtils.isEmpty(trend.getDynamic_img())){
                return;
            }
            // A new list on every share, so Uris from an earlier share are not sent again.
            shareUris = new ArrayList<>();
            downloadUrls = new ArrayList<>();
            String joinedUrls = trend.getDynamic_img();
            String[] urls = joinedUrls.split("\\|");
            for (int i = 0; i < urls.length; i++) {
                downloadUrls.add(0, urls[i]);
            }
            // write_neicun_permission_wx subscribes to code 52 and opens the share dialog.
            PermissionUtils.request(this, 52, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if (id == R.id.public_image_view_cancel) {
            imagesChanged = true;
            // Casting to the primitive int selects List.remove(int index), not remove(Object).
            int position = (int) object;
            selectedImages.remove(position);
            imageAdapter.notifyDataSetChanged();
        } else if (id == R.id.share_image_add_tv) {
            // Bus code 28 is the one takePhotoResult subscribes to.
            new PhotoPickDialog(this, 28).show();
        } else if (id == R.id.public_image_view) {
            // Joins the current grid paths with "|". For example, [p1, p2] becomes "p1|p2", which
            // the viewer receives under "images".
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < selectedImages.size(); i++) {
                builder.append(selectedImages.get(i).getOriginalPath());
                if (i < (selectedImages.size() - 1)) {
                    builder.append("|");
                }
            }
            if (trend == null || TextUtils.isEmpty(trend.getDynamic_img())) {
                return;
            }
            int position = (int) object;
            selectedPosition = position;
            // Kept for the exit shared-element callback, which finds the grid through this view's
            // parents.
            sharedView = v;
            Intent intent = new Intent(this, TouchImageViewActivity.class);
            intent.putExtra("images", builder.toString());
            intent.putExtra("position", position);
            intent.putExtra("trend", trend);
            // The transition name is the path of the grid's image at this position. The reenter
            // callback uses the same key.
            ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this, v, selectedImages.get(position).getOriginalPath());
            ContextCompat.startActivity(this, intent, activityOptionsCompat.toBundle());
        }
    }

    /**
     * Hides the loading dialog and shows the message for any presenter tag.
     */
    @Override
    public void onError(String tag, String code, String msg) {
        hideLoading();
        ToastUtils.show(msg);
    }

    public void onCancel(String tag) {

    }

    public void onSkip(String tag) {

    }

    /**
     * The share-report response shows the result dialog. The favorites response toasts and updates
     * the button from the value collected had before the flip.
     */
    @Override
    public void onSuccess(String tag, Object object) {
        if (TextUtils.equals(presenterTag, tag)) {
            RxBus.getDefault().post(30, "");
            ShareResultDialog dialog = new ShareResultDialog(this);
            dialog.prepare();
            dialog.show();
        } else if (TextUtils.equals(favoritesTag, tag)) {//动态的收藏操作
            RxBus.getDefault().post(35, "");
            if (!collected) {
                ToastUtils.show("收藏成功");
                collectText.setText("已收藏");
                collectIcon.setImageResource(R.mipmap.collect_detail_pressed);
            } else {
                ToastUtils.show("取消收藏成功");
                collectText.setText("收藏");
                collectIcon.setImageResource(R.mipmap.collect_detail_normal);
            }
            // Flipped after the UI update, because the branch above reads the old value.
            collected = !collected;
            RxBus.getDefault().post(30, "");
        }
    }

    /**
     * Calls the no-argument Activity.finish(), not itself: the String parameter makes this a
     * separate overload.
     */
    @RxSubscribe(code = 29, observeOnThread = EventThread.MAIN)
    public void finish(String json) {
        finish();
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Copies the returned extras so the exit callback can read "index" when the transition
        // maps elements.
        reenterBundle = new Bundle(data.getExtras());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The photo helper sees the result first, then the base class does.
        photoPicker.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData.
        RxBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        photoPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Both methods subscribe to code 27; they differ only in parameter type, String here and
     * TResult in getPhotoSuc.
     */
    @RxSubscribe(code = 27, observeOnThread = EventThread.MAIN)
    public void getPhotoFaile(String json) {
        ToastUtils.show(json);
    }

    @RxSubscribe(code = 27, observeOnThread = EventThread.MAIN)
    public void getPhotoSuc(TResult result) {
        imagesChanged = true;
        for (int i = 0; i < result.getImages().size(); i++) {
            // New images go at the end, before the adapter's add cell.
            selectedImages.add(result.getImages().get(i));
        }
        // Only one item is dropped. For example, 9 images plus 1 new one gives size 10, which
        // becomes 9.
        int itemCount = selectedImages.size();
        if (itemCount > 9) {
            selectedImages.remove(itemCount - 1);
        }
        imageAdapter.setData(selectedImages, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        photoPicker.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @RxSubscribe(code = 28, observeOnThread = EventThread.MAIN)
    public void takePhotoResult(int type) {
        // The camera writes to a millisecond-named file under the cache directory's temp folder;
        // the parent folder is created first so the write has a place to go.
        File file = new File(getExternalCacheDir(), "/temp/" + System.currentTimeMillis() + ".png");
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(file);
        photoPicker.setCompressSize(200);
        photoPicker.applyConfig();
        if (type == 0) {//拍照
            photoPicker.takePhoto(imageUri);
        } else if (type == 1) {//相册
            // Limits the gallery pick to 10 minus the current count. For example, with 4 images up
            // to 6 can be picked.
            photoPicker.pickPhotos(10 - selectedImages.size());
        }
    }

    boolean imagesChanged = false;

    /**
     * Message "1" starts the save chain at index 0 with the post title; any other message offers
     * app settings through a bus-code-41 confirm dialog.
     */
    @RxSubscribe(code = 40, observeOnThread = EventThread.MAIN)
    public void write_neicun_permission(String message) {
        if ("1".equals(message)) {
            downloadAndCopy(0, trend.getDynamic_title());
        } else {//拒绝
            showConfirmDialog(41, "存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true);
        }
    }

    @RxSubscribe(code = 41, observeOnThread = EventThread.MAIN)
    public void storageDenied(String message) {
        if (TextUtils.equals("2", message)) {
            IntentUtils.openAppSettings(this);
        }
    }

    /**
     * On "1", the dialog gets the URLs in their original order, not the reversed downloadUrls.
     */
    @RxSubscribe(code = 52, observeOnThread = EventThread.MAIN)
    public void write_neicun_permission_wx(String message) {
        if ("1".equals(message)) {
            String joinedUrls = trend.getDynamic_img();
            String[] urls = joinedUrls.split("\\|");
            ShareInfoBean shareInfoBean = new ShareInfoBean();
            shareInfoBean.share_title = trend.getDynamic_title();
            shareInfoBean.urlArray = urls;
            showShareDialog(shareInfoBean);
        } else {//拒绝
            showConfirmDialog(41, "存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true);
        }
    }

    /**
     * The callback and the config are built on first use and reused. Each of the four codes passed
     * is the one a share handler below subscribes to: 107, 108, 105 and 106.
     */
    private void showShareDialog(ShareInfoBean shareInfoBean) {
        if (shareCallback == null) {
            shareCallback = new ShareCallback(this);
        }
        if (shareConfig == null) {
            shareConfig = ShareHelperFactory.create(this);
        }
        ShareHelperFactory.showShare(this, shareCallback, shareConfig, shareInfoBean,
                107, 108,
                105, 106);
    }

    /**
     * Logs count event "1" with the user id, sets target 0 and starts the chain. The share report
     * is sent at the same time, without waiting for the downloads; its success shows
     * ShareResultDialog.
     */
    @RxSubscribe(code = 107, observeOnThread = EventThread.MAIN)
    public void shareWx(String message) {
        Event event = new CountEvent("1");
        event.addKeyValue("android", AMTApplication.getUserInfo().getUserId());
        JAnalyticsInterface.onEvent(this, event);
        shareTarget = 0;
        downloadAndShare(0);
        trendPresenter.request(trendId);
    }

    /**
     * Uses the save-and-copy chain instead of the share chain and leaves shareTarget unchanged.
     */
    @RxSubscribe(code = 108, observeOnThread = EventThread.MAIN)
    public void shareWxCircle(String message) {
        Event event = new CountEvent("2");
        event.addKeyValue("android", AMTApplication.getUserInfo().getUserId());
        JAnalyticsInterface.onEvent(this, event);
        downloadAndCopy(0,trend.getDynamic_title());
        trendPresenter.request(trendId);
    }

    /**
     * Logs count event "3", then shares with target 1, the same way shareWx does.
     */
    @RxSubscribe(code = 105, observeOnThread = EventThread.MAIN)
    public void shareQQ(String message) {
        Event event = new CountEvent("3");
        event.addKeyValue("android", AMTApplication.getUserInfo().getUserId());
        JAnalyticsInterface.onEvent(this, event);
        shareTarget = 1;
        downloadAndShare(0);
        trendPresenter.request(trendId);
    }

    /**
     * Logs count event "4", then starts the chain with target 2, which below API 29 opens the
     * package instead of sending images.
     */
    @RxSubscribe(code = 106, observeOnThread = EventThread.MAIN)
    public void shareQQZone(String message) {
        Event event = new CountEvent("4");
        event.addKeyValue("android", AMTApplication.getUserInfo().getUserId());
        JAnalyticsInterface.onEvent(this, event);
        shareTarget = 2;
        downloadAndShare(0);
        trendPresenter.request(trendId);
    }
}
