/*
 * Stand-in for the passport library's SMS login view: a phone field, a code field inside a
 * FrameLayout and a login button, from a layout or built here. Eleven digits and a code sign in;
 * anything else fails with a message.
 */
package com.baidu.sapi2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SmsViewLoginCallback;
import com.baidu.sapi2.shell.result.WebAuthResult;

public class SmsLoginView extends LinearLayout {
    private EditText phone;
    private EditText checkCode;
    private SmsViewLoginCallback callback;

    public SmsLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        PassportSDK.getInstance().smsLoginView = this;
    }

    public SmsLoginView(Context context) {
        this(context, (AttributeSet) null);
        setOrientation(VERTICAL);
        addView(new EditText(context));
        FrameLayout frame = new FrameLayout(context);
        frame.addView(new EditText(context));
        addView(frame);
        Button login = new Button(context);
        login.setText("登录");
        addView(login);
        onFinishInflate();
    }

    public void setCallback(SmsViewLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                phone = (EditText) child;
            } else if (child instanceof FrameLayout) {
                checkCode = (EditText) ((ViewGroup) child).getChildAt(0);
            } else if (child instanceof Button) {
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        login();
                    }
                });
            }
        }
    }

    private void login() {
        String number = phone.getText().toString();
        if (!number.matches("\\d{11}")) {
            callback.onFailure(new WebAuthResult(-1, "请输入正确的手机号"));
        } else if (checkCode.getText().length() == 0) {
            callback.onFailure(new WebAuthResult(-2, "请输入验证码"));
        } else {
            SapiAccountManager.getInstance().startSession("p" + number, number);
            callback.onSuccess(new WebAuthResult(0, "登录成功"));
        }
    }

    public void close() {
        phone.setText("");
        checkCode.setText("");
    }
}
