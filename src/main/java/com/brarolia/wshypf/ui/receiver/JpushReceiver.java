/*
 * Handles JPush broadcasts, matched on the action string. A registration broadcast stores the
 * registration id in SpUtils under KEY_JPUSH_ID. A connection change posts bus event 1 or 2. A
 * custom message whose extra JSON has type logout or disable_user posts event 3 with text to show.
 * Broadcasts for received and opened notifications are matched, but nothing is done for them.
 */
package com.brarolia.wshypf.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.utils.LogUtil;
import com.brarolia.wshypf.utils.SpUtils;
import com.brarolia.wshypf.rxbus.RxBus;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null){
            return;
        }
        String action = intent.getAction();
        LogUtil.log("action=============" + action);
        if ("cn.jpush.android.intent.REGISTRATION".equals(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle == null){
                return;
            }
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            LogUtil.log("JpushReceiver============"+regId);
            // SpUtils is initialised before the write so that the put has a ready store.
            SpUtils.init();
            SpUtils.put("KEY_JPUSH_ID", regId);
            //jPush的唯一标识
        } else if ("cn.jpush.android.intent.CONNECTION".equals(action)) {
            // If the extra is missing the connection counts as up, so event 1 is posted.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", true);
            LogUtil.log("connected=============" + connected);
            if (connected) {
                //表示socket通信连接
                RxBus.getDefault().post(1,"");
            } else {
                //表示socket通信未连接
                RxBus.getDefault().post(2,"");
            }
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
//            收到自定义消息
            Bundle bundle = intent.getExtras();
            if (bundle == null){
                return;
            }
            String massage = bundle.getString("cn.jpush.android.MESSAGE");//透传消息
            String value = bundle.getString("cn.jpush.android.EXTRA");//自定义信息
            // Both types use event 3 and differ only in where the text comes from. If the extra is
            // empty or absent, type stays "" and nothing is posted. Malformed JSON throws a
            // JSONException, which is caught, so nothing is posted then either.
            try {
                String type="";
                JSONObject jsonObject=null;
                if (!TextUtils.isEmpty(value)){
                    jsonObject = new JSONObject(value);
                    type = jsonObject.optString("type");
                }
                // For logout the text is the pass-through message body. If that body is empty, the
                // loginout string resource is used instead.
                if (TextUtils.equals("logout",type)){
                    if (TextUtils.isEmpty(massage)){
                        massage = context.getString(R.string.loginout);
                    }
                    RxBus.getDefault().post(3,massage);
                }else if (TextUtils.equals("disable_user",type)){
                    String msg=null;
                    if (jsonObject!=null){
                        msg=jsonObject.optString("message");
                    }
                    if (TextUtils.isEmpty(msg)){
                        msg=context.getString(R.string.banned);
                    }
                    RxBus.getDefault().post(3,msg);
                }
            } catch (JSONException e) {
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
//            点击了通知栏

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
//            收到通知

        }
    }
}
