/*
 * Shows a one-sided chat with another user whose id, avatar, name and contact fields arrive as
 * Intent extras. initView finds the views and registers with RxBus. initData reads the extras,
 * builds ContactPresenter and seeds the list with one entry, and initListener wires the taps and
 * the input box. Tapping a contact reports it through copyContact and, for WeChat and QQ, copies
 * it to the clipboard. It then opens a confirm dialog whose bus code matches callPhone, copyQQ or
 * copyWX. Typed messages are only added to the local list; this class makes no request for them.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.ChatBean;
import com.brarolia.wshypf.presenter.ContactPresenter;
import com.brarolia.wshypf.common.adapter.ChatAdapter;
import com.brarolia.wshypf.common.base.BaseActivity2;
import com.brarolia.wshypf.common.dialog.ConfirmDialog;
import com.brarolia.wshypf.utils.AppUtils;
import com.brarolia.wshypf.utils.ClipboardUtils;
import com.brarolia.wshypf.utils.IntentUtils;
import com.brarolia.wshypf.utils.KeyboardUtils;
import com.brarolia.wshypf.utils.StatusBarUtils;
import com.brarolia.wshypf.utils.ToastUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.brarolia.wshypf.ui.widget.PublicTitle;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseActivity2 {

    PublicTitle titleBar;
    RecyclerView recyclerView;
    ChatAdapter adapter;
    EditText etInput;

    TextView tvWx;
    TextView tvQq;
    TextView tvPhone;

    /**
     * Given to ContactPresenter; onSuccess and onError here do nothing with any tag.
     */
    String tag = "CopyContactPresenter";
    ContactPresenter contactPresenter;

    /**
     * Backing list of the adapter. The first entry is built from the extras, and later entries are
     * the messages the user typed.
     */
    List<ChatBean> messages = new ArrayList<>();

    private String userId;
    private String head;
    private String name;
    private String wx;
    private String phone;
    private String qq;

    @Override
    public void onClick(View v, Object obj) {
        int id = v.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.phone_tv) {
            // Each contact button shows a hint toast when its field is empty. Otherwise it reports
            // the copy with type "3", "1" or "2" for phone, WeChat or QQ.
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showWithIcon("电话号码未填写\n请添加其他联系方式", R.mipmap.chat_tips, 20);
            } else {
                contactPresenter.copyContact("3", userId);
                // Code 31 is the one callPhone subscribes to. Unlike WeChat and QQ, the number is
                // not put on the clipboard.
                showConfirmDialog(31, getString(R.string.call_phone_hint), getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2");
            }
        } else if (id == R.id.wx_tv) {
            if (TextUtils.isEmpty(wx)) {
                ToastUtils.showWithIcon("微信号未填写\n请添加其他联系方式", R.mipmap.chat_tips, 20);
            } else {
                contactPresenter.copyContact("1", userId);
                ClipboardUtils.copy(this, wx);
                showConfirmDialog(26, getString(R.string.open_wx_hint), getString(R.string.dialog_cancel), getString(R.string.dialog_open_wx), "2");
            }
        } else if (id == R.id.qq_tv) {
            if (TextUtils.isEmpty(qq)) {
                ToastUtils.showWithIcon("QQ号未填写\n请添加其他联系方式", R.mipmap.chat_tips, 20);
            } else {
                contactPresenter.copyContact("2", userId);
                ClipboardUtils.copy(this, qq);
                showConfirmDialog(32, getString(R.string.open_qq_hint), getString(R.string.dialog_cancel), getString(R.string.dialog_open_qq), "2");
            }
        } else if (id == R.id.head_left) {
            Intent intent = new Intent(this, UserDetailActivity.class);
            intent.putExtra("userId", userId);
            startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    public void showLoading(String tag) {

    }

    @RxSubscribe(code = 31, observeOnThread = EventThread.MAIN)
    public void callPhone(String data) {
        // Dials the number from the phone extra read in initData.
        IntentUtils.callPhone(this, this.phone);
    }

    @RxSubscribe(code = 32, observeOnThread = EventThread.MAIN)
    public void copyQQ(String json) {
        // Checks for the QQ package, then opens a chat with this user's QQ number through the
        // mqqwpa URI scheme. Without QQ, only an install hint is shown.
        if (AppUtils.isInstalled(this,"com.tencent.mobileqq")) {
            String url="mqqwpa://im/chat?chat_type=wpa&uin="+this.qq;
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url)));
        } else {
            ToastUtils.show(R.string.install_qq_hint);
        }
    }

    @RxSubscribe(code = 26, observeOnThread = EventThread.MAIN)
    public void copyWX(String json) {
        if (AppUtils.isWxInstalled(this)) {
            Intent intent = new Intent();
            // Launches WeChat's main screen by explicit component, and NEW_TASK gives it its own
            // task.
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } else {
            ToastUtils.show(R.string.install_wx_hint);
        }
    }

    @Override
    public void onError(String tag, String code, String msg) {

    }

    @Override
    public void hideLoading(String tag) {

    }

    @Override
    public void onSuccess(String tag, Object data) {

    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // A missing extra comes back null. TextUtils.isEmpty in onClick treats null like empty, so
        // a missing contact shows the hint toast.
        userId = intent.getStringExtra("userId");
        head = intent.getStringExtra("head");
        name = intent.getStringExtra("name");
        wx = intent.getStringExtra("wx");
        phone = intent.getStringExtra("phone");
        qq = intent.getStringExtra("qq");

        contactPresenter = new ContactPresenter(tag,this);

        titleBar.setTitleTv(name);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatAdapter(this, this);
        recyclerView.setAdapter(adapter);
        // Seeds the list with a single entry built from the extras before anything is typed.
        messages.add(new ChatBean(head, wx, qq, phone, 1));
        adapter.setData(messages);
    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ViewClickUtils.setOnClick(tvWx, this);
        ViewClickUtils.setOnClick(tvQq, this);
        ViewClickUtils.setOnClick(tvPhone, this);

        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Search, unspecified and send actions all count as submit, and so does an Enter
                // key event. The null check is needed because event can be null when an IME action
                // fires.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    handled = true;
                    // Empty text is refused with a toast but still reported as handled. Non-empty
                    // text is added with the logged-in user's avatar, the list is handed to the
                    // adapter again, and the box is cleared.
                    if (TextUtils.isEmpty(etInput.getText().toString())) {
                        ToastUtils.show(getResources().getString(R.string.input_keywords));
                    } else {
                        KeyboardUtils.hideKeyboard(etInput);
                        messages.add(new ChatBean(AMTApplication.getUserInfo().getHeadImg(), etInput.getText().toString(), 2));
                        adapter.setData(messages);
                        etInput.setText("");
                    }
                }
                // Returning false for other actions leaves them to the system's default handling.
                return handled;

            }
        });
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registration has to come before any confirm tap so the code 26, 31 and 32 handlers can
        // run; onDestroy unregisters.
        RxBus.getDefault().register(this);
        recyclerView = (RecyclerView) findViewById(R.id.chat_rv);
        titleBar = (PublicTitle) findViewById(R.id.public_title_fl);
        titleBar.hideDivider();
        etInput = (EditText) findViewById(R.id.et);
        tvWx = (TextView) findViewById(R.id.wx_tv);
        tvQq = (TextView) findViewById(R.id.qq_tv);
        tvPhone = (TextView) findViewById(R.id.phone_tv);

        titleBar.setPadding(0, 0, 0, 0);

        StatusBarUtils.setColor(this, R.color.color_ffffff);
        StatusBarUtils.setDark(this, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    private ConfirmDialog dialog;

    /**
     * Creates a dialog only when none is showing, so a second tap while one is open is ignored.
     * The copyContact report and the clipboard copy made before this call still happen.
     */
    public void showConfirmDialog(int busCode, String title, String cancel, String confirm, Object data) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ConfirmDialog(this, busCode, title, cancel, confirm, true);
            dialog.setData(data);
            dialog.setStyle(0);
            dialog.show();
        }
    }
}
