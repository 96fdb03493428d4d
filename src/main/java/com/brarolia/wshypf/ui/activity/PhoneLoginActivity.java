/*
 * Phone-number entry screen that formats the number as it is typed and enables the get-code button
 * only for a valid mobile number. initData stores the bind extras from the intent, and the
 * get-code click hands them, with the typed text, to an SmsCodeTask of type 8. initView finds the
 * views, installs the input listeners and builds the agreement text with two clickable spans that
 * open WebViewActivity2 with type 1 or 2. Presenter results are ignored; only the loading dialog
 * reacts to them.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.brarolia.wshypf.R;
import com.brarolia.wshypf.common.base.BaseActivity2;
import com.brarolia.wshypf.common.dialog.SmsCodeTask;
import com.brarolia.wshypf.utils.ClipboardUtils;
import com.brarolia.wshypf.utils.ShapeUtils;
import com.brarolia.wshypf.utils.StatusBarUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

public class PhoneLoginActivity extends BaseActivity2 {

    ImageView backIv;
    EditText mobileEt;
    ImageView clearIv;
    TextView getCodeTv;
    TextView agreementTv;
    String openId;
    boolean isBind = false;
    String headImg;
    String nickName;
    String tag;

    /**
     * Span offsets are fixed: characters 2 to 7 open type 1 and 9 to the end open type 2, so the
     * resource text must keep that layout and be at least 9 characters long or setSpan rejects the
     * range.
     */
    private void setAgreementSpans(String text) {
        SpannableString span = new SpannableString(text);
        ClickableSpan agreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(PhoneLoginActivity.this, WebViewActivity2.class);
                i.putExtra("type", 1);
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Links are drawn in the link color without underline; the same style is used for
                // both spans.
                ds.setColor(getResources().getColor(R.color.color_0a63f6));
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan privacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(PhoneLoginActivity.this, WebViewActivity2.class);
                i.putExtra("type", 2);
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_0a63f6));
                ds.setUnderlineText(false);
            }
        };

        span.setSpan(agreement, 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(privacy, 9, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreementTv.setText(span);
    }

    @Override
    public void showLoading(String tag) {
        showLoadingDialog(R.string.loading_hint, true);
    }

    @Override
    public void onSuccess(String tag, Object data) {
        if (isFinishing()) {
            return;
        }

    }

    @Override
    public void onError(String tag, String ret, String msg) {

    }

    @Override
    public void hideLoading(String tag) {
        dismissLoadingDialog();
    }

    @Override
    public void initData() {
        StatusBarUtils.setTransparent(this);
        StatusBarUtils.setDark(this, false);

        Intent intent = getIntent();
        // isBind defaults to false; the string extras are null when the intent lacks them and are
        // passed on as they are.
        isBind = intent.getBooleanExtra("isBind", false);
        openId = intent.getStringExtra("openId");
        headImg = intent.getStringExtra("headImg");
        nickName = intent.getStringExtra("nickName");
    }

    @Override
    public void onClick(View v, Object data) {
        if (v.getId() == R.id.back_iv) {
            finish();
        } else if (v.getId() == R.id.get_code_tv) {
            // The text still holds the formatting spaces, for example "123 4567 8901", when handed
            // to the task.
            SmsCodeTask task = new SmsCodeTask(this, 8, mobileEt.getText().toString(), openId, headImg, nickName, isBind);
            task.prepare();
            task.execute();
        } else if (v.getId() == R.id.activity_login_clear_iv) {
            // Clearing fires the text-change consumer, which hides this icon and disables the
            // get-code button.
            mobileEt.setText("");

        }

    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(backIv, this);
        ViewClickUtils.setOnClick(clearIv, this);
        ViewClickUtils.setOnClick(getCodeTv, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_login;
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        backIv = (ImageView) findViewById(R.id.back_iv);
        mobileEt = (EditText) findViewById(R.id.activity_login_mobile_et);
        clearIv = (ImageView) findViewById(R.id.activity_login_clear_iv);
        getCodeTv = (TextView) findViewById(R.id.get_code_tv);
        setupMobileInput();
        agreementTv = (TextView) findViewById(R.id.activity_login_agreement_tv);
        // LinkMovementMethod lets the clickable spans receive taps; the transparent highlight
        // hides the pressed-link color.
        agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
        agreementTv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        setAgreementSpans(getString(R.string.login_registration_agreement));
        // Disabled until the input holds a valid number, with the same background as the disabled
        // branch in setupMobileInput.
        getCodeTv.setEnabled(false);
        ShapeUtils.setRoundBackground(getCodeTv, 0.0F, 0, 50, R.color.color_501d1d1d);

    }

    /**
     * Two listeners: a TextWatcher that inserts and removes the spaces, and an Rx consumer that
     * updates the bold text, clear icon and button state.
     */
    public void setupMobileInput() {
        getString(R.string.password_limit).toCharArray();
        mobileEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Insert a space after the 3rd and 7th digit of the phone number
                int len = s.toString().length();
                // count 0 is a deletion: a length of 4 or 9 means a trailing space remains, so
                // "123 4" minus "4" gives "123 " and is trimmed to "123".
                if (count == 0) {
                    if (len == 4) {
                        mobileEt.setText(s.subSequence(0, len - 1));
                    }
                    if (len == 9) {
                        mobileEt.setText(s.subSequence(0, len - 1));
                    }
                }
                // count 1 is one typed character: reaching length 4 or 9 puts a space before it,
                // so "1234" becomes "123 4" and "123 45678" becomes "123 4567 8". The setText
                // calls re-enter this method with count equal to the whole new length, so neither
                // branch runs again; pasting several characters skips formatting.
                if (count == 1) {
                    if (len == 4) {
                        String prefix = s.subSequence(0, len - 1).toString();
                        String typed = s.subSequence(len - 1, len).toString();
                        mobileEt.setText(prefix + " " + typed);
                    }
                    if (len == 9) {
                        String prefix = s.subSequence(0, len - 1).toString();
                        String typed = s.subSequence(len - 1, len).toString();
                        mobileEt.setText(prefix + " " + typed);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including setText, and always moves the cursor to the
                // end, even after an edit in the middle.
                mobileEt.setSelection(mobileEt.getText().toString().length());
            }
        });
        // textChanges emits the current text on subscription and then each change until DESTROY,
        // so the button state is also set for the starting text.
        RxTextView.textChanges(mobileEt).compose(this.<CharSequence>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(@NonNull CharSequence charSequence) {
                if (charSequence.length() > 0) {
                    mobileEt.getPaint().setFakeBoldText(true);
                    clearIv.setVisibility(View.VISIBLE);
                } else {
                    mobileEt.getPaint().setFakeBoldText(false);
                    clearIv.setVisibility(View.GONE);
                }
                // Spaces are removed before the check, so "123 4567 8901" is tested as
                // "12345678901".
                if (ClipboardUtils.isMobile(charSequence.toString().replaceAll(" ", ""))) {
                    getCodeTv.setEnabled(true);
                    ShapeUtils.setRoundBackground(getCodeTv, 0.0F, 0, 50, R.color.color_1d1d1d);
                } else {
                    getCodeTv.setEnabled(false);
                    ShapeUtils.setRoundBackground(getCodeTv, 0.0F, 0, 50, R.color.color_501d1d1d);
                }
            }
        });


    }

}
