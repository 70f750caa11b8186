/*
 * Shows a welcome layout, waits two seconds through a main-thread Handler, then tries an automatic
 * login, starts MainActivity and closes itself. The login request is sent only when both stored
 * flags read by getisLoginioc and getLoginioc are true; it posts the saved member id, ticket and
 * this device's id. On a 200 reply whose parsed IsSucceed is true, saveMessage notifies the
 * handler registered as "SlidingMenuFragment", writes the member and login keys into
 * SharedPreferencesManager, then GetMember fetches member details with the stored ticket and saves
 * them again. MainActivity is started as soon as AutoLogin returns, without waiting for any of
 * these callbacks.
 */
package com.dratevik.play.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dratevik.play.R;
import com.dratevik.play.asynctask.HttpsHelpers;
import com.dratevik.play.cache.entity.MemberInfo;
import com.dratevik.play.entity.UserLogin;
import com.dratevik.play.utils.GetOnlyDeviceID;
import com.dratevik.play.utils.MyHandlerMap;
import com.dratevik.play.utils.SharedPreferencesManager;

/**
 * 欢迎页面
 *
 */
public class WelcomActivity extends Activity
{
    //记录用户是否是登录状态或者是否是新手或者是已经存在
    private SharedPreferencesManager sp;
    /**
     * Last parsed login reply; the success callback assigns it before saveMessage reads it.
     */
    private UserLogin userLogin;
    /**
     * Created in onCreate so the delayed runnable runs on the main thread; kept as a field so
     * onDestroy can cancel the same posted runnable.
     */
    private Handler handler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcom_lay);
        sp = SharedPreferencesManager.getInstance(this);
        handler = new Handler();
        // updateThread is a field initializer, so it already exists when this posts it; it fires
        // after 2000 ms unless onDestroy removes it first.
        handler.postDelayed(updateThread, 2000);
    }
    
    @Override
    protected void onDestroy()
    {
        // 两秒内离开欢迎页时不再启动主界面
        handler.removeCallbacks(updateThread);
        super.onDestroy();
    }
    
    private Runnable updateThread = new Runnable()
    {
        public void run()
        {
            // AutoLogin only starts an asynchronous request or does nothing, so the next steps run
            // right away whatever the login outcome.
            AutoLogin();
            //启动MainActivity
            Intent login = new Intent(WelcomActivity.this.getBaseContext(), MainActivity.class);
            
            WelcomActivity.this.startActivity(login);
            //结束WelcomActivity
            WelcomActivity.this.finish();
        }
    };
    
    /**
     * 使用保存的登录信息自动登录
     */
    private void AutoLogin()
    {
        // If the outer flag is false, no request is made and nothing is logged; the inner flag
        // only decides between logging and sending the request.
        if (sp.getisLoginioc())
        {
            if (!sp.getLoginioc())
            {
                Log.d("WelcomActivity", "自动的登录不成功");
            }
            else
            {
                //Ticket  memberId;deviceId;
                String deviceId = GetOnlyDeviceID.getDeviceId(getApplicationContext());
                final RequestParams requestParams = new RequestParams();
                // "mbid" and "tk" are the same keys saveMessage writes after a successful login,
                // so each success refreshes the values the next launch sends.
                requestParams.addBodyParameter("memberId", sp.getLoginMessage("mbid"));
                requestParams.addBodyParameter("ticket", sp.getLoginMessage("tk"));
                requestParams.addBodyParameter("deviceId", deviceId);
                HttpsHelpers httpsHelpers = new HttpsHelpers(getBaseContext());
                httpsHelpers.HttpsRequestPost("https://api.service.example:8091/api/Login/Login", requestParams, new RequestCallBack<String>()
                {
                    
                    @Override
                    public void onFailure(HttpException exception, String fail)
                    {
                        Log.e("WelcomActivity", "LoginError:" + exception.getMessage());
                        
                    }
                    
                    @Override
                    public void onSuccess(ResponseInfo<String> rif)
                    {
                        int statusCode = rif.statusCode;
                        String result = rif.result.toString();
                        Log.d("WelcomActivity", "LoginSucceed" + statusCode + result);
                        // Any status other than 200 is dropped without a log beyond the line
                        // above.
                        if (statusCode == 200)
                        {
                            Gson gson = new Gson();
                            userLogin = gson.fromJson(result, UserLogin.class);
                            if (userLogin.IsSucceed == true)
                            {
                                saveMessage(userLogin);
                            }
                            else
                            {
                                Log.e("WelcomActivity", "自动登录失败.....");
                            }
                        }
                        
                    }
                });
            }
            
        }
        
    }
    
    private void saveMessage(UserLogin userLogin)
    {
        MemberInfo member = userLogin.getMember();
        // If no handler is registered under that name, sendMessage is called on null and throws;
        // the catch below then returns before any preference is written, so the stored login state
        // stays as it was.
        try
        {
            //登录成功之后就应该要更新SlidingMenu页面的数据
            Handler handler = MyHandlerMap.getHandlerMap().get("SlidingMenuFragment");
            Message message = new Message();
            // The message carries only what = 3 and no data; the receiving handler decides what
            // that code does.
            message.what = 3;
            handler.sendMessage(message);
            
        }
        catch (Exception e)
        {
        
            e.printStackTrace();
            Log.e("WelcomActivity", "自动登录更新数据失败...");
            return;
        }
        // Write order matters to GetMember: it reads "tk" back from preferences, so the ticket
        // must be saved here before the member request is built.
        sp.savePersonData(member);
        sp.saveLoginstate(true);
        // 保存自动登录状态
        sp.saveLoginioc(true);
        sp.saveLoginState("Avatar", member.getAvatar());
        sp.saveLoginState("nick", member.getNick());
        sp.saveLoginState("tk", userLogin.getTicket());
        sp.saveLoginState("ac", userLogin.getMember().getAccount());
        // Appending "" turns the numeric id into the string form that getLoginMessage("mbid")
        // later returns for the request body.
        sp.saveLoginState("mbid", member.getId() + "");
        Log.d("WelcomActivity", "自动登录成功.....");
        //接下来就是请求MemberInfo信息
        GetMember();
    }
    
    private void GetMember()
    {
        RequestParams requestParams = new RequestParams();
        // The ticket goes as a query string parameter here, unlike the body parameters of the
        // login POST.
        requestParams.addQueryStringParameter("Ticket", sp.getLoginMessage("tk"));
        HttpsHelpers httpsHelpers = new HttpsHelpers(getBaseContext());
        httpsHelpers.HttpsRequestGet("https://api.service.example:8091/api/Member/Get", requestParams, new RequestCallBack<String>()
        {
            
            @Override
            public void onFailure(HttpException exception, String fail)
            {
                Log.e("PersonalCenterActivity", "获取会员信息失败" + exception.getMessage());
            }
            
            @Override
            public void onSuccess(ResponseInfo<String> rif)
            {
                int statusCode = rif.statusCode;
                // No status check is made here: the body is parsed whatever the code, and the
                // result replaces the member data saved in saveMessage.
                String result = rif.result;
                Gson g = new Gson();
                MemberInfo mMemberInfo = g.fromJson(result, MemberInfo.class);
                sp.savePersonData(mMemberInfo);
                Log.d("PersonalCenterActivity", "获取会员信息成功" + statusCode + mMemberInfo.toString());
                
            }
        });
    }
}
