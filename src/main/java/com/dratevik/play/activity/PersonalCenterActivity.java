/*
 * Shows the signed-in member's profile (account, nick and avatar read through
 * SharedPreferencesManager) above a tab host with a comments list and a favorites list. The
 * handler is stored in MyHandlerMap under "PersonalCenterActivity" from onCreate until onDestroy,
 * so other code can post 0 to reload name, nick and avatar, 1 to show the cropped local avatar,
 * and 2 or 3 to refresh the favorite or comment count. To change the avatar, the user picks
 * gallery, camera or built-in gallery; the first two go through the system crop, then setImage
 * uploads JPEG bytes, Update stores the returned URL, and message 0 redraws it. Nick edits come
 * back through onActivityResult under the MESSAGE request code.
 */
package com.dratevik.play.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dratevik.play.R;
import com.dratevik.play.asynctask.HttpsHelpers;
import com.dratevik.play.utils.Constants;
import com.dratevik.play.utils.MyHandlerMap;
import com.dratevik.play.utils.ProgressDialog;
import com.dratevik.play.utils.SharedPreferencesManager;
import com.dratevik.play.utils.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @包名 com.dratevik.play.activity
 * @描述 个人中心
 */
@SuppressLint("HandlerLeak")
@TargetApi(13)
public class PersonalCenterActivity extends TabActivity implements
        View.OnClickListener{

    /**
     * Shared preferences singleton that every handler case reads; it is assigned in onCreate
     * before the first message is posted, so handler code can rely on it.
     */
    SharedPreferencesManager sp;
    TabHost tabHost;
    TabHost.TabSpec tabSpec;
    /**
     * Request codes share onActivityResult with the literal codes 1 (gallery), 2 (camera) and 3
     * (crop), so these values must stay distinct from those three.
     */
    private static final int AVATAR_GALLERY = 4;
    private static final int MESSAGE = 5;
    private ImageView btn_Backup, iv_avatar,iv_setpassword;
    private TextView  tv_name, tv_nick, tv_collect, tv_comment;
    private View View_left, View_right, ll_btn;

    int startLeft;
    /**
     * Created on the activity's main thread, so every case runs there and may touch views
     * directly; senders on other threads only post messages to it.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://更新头像
                    BitmapUtils bitmapUtils = new BitmapUtils(
                            PersonalCenterActivity.this, Constants.saveDir);
                    // The keys "ac" and "nick" are the same ones UpdatePersonalMessageAvtivity
                    // reads and writes, so a saved nick shows up here on the next message 0.
                    tv_name.setText(sp.getLoginMessage("ac"));
                    tv_nick.setText(sp.getLoginMessage("nick"));
                    String avatarimage=sp.getLoginMessage("Avatar");
                    Log.d("PersonalCenterActivity","头像路径传值成功:"+avatarimage);
                    // The stored avatar is either a URL, for example the upload URL that Update
                    // saves with a "?" and digits appended, or a drawable resource name that is
                    // looked up by name in the else branch.
                    if(avatarimage.startsWith("http")) {
                        // BitmapUtils loads asynchronously with Constants.saveDir as its cache
                        // directory; the callback replaces the default display with a
                        // rounded-corner copy at radius 180.
                        bitmapUtils.display(iv_avatar,avatarimage, new BitmapLoadCallBack<View>() {
                            @Override
                            public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                                ((ImageView) container).setImageBitmap(Utility.getRoundedCornerBitmap(bitmap, 180.0f));
                                ((ImageView) container).invalidate();
                                Log.e("onLoadCompleted",uri);
                            }

                            @Override
                            public void onLoadFailed(View container, String uri, Drawable drawable) {
                                Log.e("onLoadFailed",uri);
                            }
                        });
                        Log.d("PersonalCenterActivity", "网络图片.....");
                    }else{
                       // getIdentifier returns 0 when no drawable has that name, and that id is
                       // passed straight to setImageResource.
                       int id= getResources().getIdentifier(avatarimage, "drawable", "com.dratevik.play");
                        iv_avatar.setImageResource(id);
                        Log.d("PersonalCenterActivity","本地图片....."+id);
                    }
                    break;
                case 1://加载裁剪后本地头像
                    // Reads the crop result saved at Constants.AvatarPath; when no bitmap comes
                    // back, the current image stays as it is.
                    Bitmap bitmap = Utility.bitmapFromPath(Constants.AvatarPath);

                    if (bitmap != null) {
                        iv_avatar.setImageBitmap(bitmap);
                    }
                    break;
                case 2:
                    // Both counts come from sp.getPersonData(), so whoever sends 2 or 3 has to
                    // store the person data first.
                    Log.e("PersonalCenterActivity","测试....."+sp.getPersonData().getFavorCount());
                    tv_collect.setText("收藏 " + sp.getPersonData().getFavorCount());
                    break;
                case 3:
                    tv_comment.setText("评论 " + sp.getPersonData().getCommentCount());
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * One dialog spans the whole avatar chain: it is created in the upload's onStart and dismissed
     * by the upload on failure or a non-200 status, or otherwise by either callback of Update.
     */
    ProgressDialog progressDialog;
    /**
     * The camera writes to EXTRA_OUTPUT and returns no path, so the chosen file name is kept here
     * until onActivityResult case 2 rebuilds the file from it; only the latest choice survives.
     */
    private String imagenames;

    /**
     * 类 名 称: PersonalCenterActivity
     * 功 能: 实现个人中心各种操作
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalcenter);
        sp = SharedPreferencesManager.getInstance(this);
        // initView must run before message 0 is handled, because case 0 writes into tv_name,
        // tv_nick and iv_avatar; the message is queued and handled after onCreate returns.
        initView();
        Message message = new Message();
        message.what = 0;
        handler.sendMessage(message);
        // The handler is published only after the views exist, so no outside sender can reach a
        // case that finds null views.
        MyHandlerMap.getHandlerMap().put("PersonalCenterActivity", handler);

    }

    @Override
    protected void onDestroy() {
        // Removing the key first means later lookups under "PersonalCenterActivity" return null
        // instead of a handler whose views belong to a destroyed activity.
        MyHandlerMap.getHandlerMap().remove("PersonalCenterActivity");
        super.onDestroy();
    }

    /**
     * Binds views and listeners and builds two tabs: "news" hosts CommentsListActivity and "topic"
     * hosts FavorListActivity; onClick switches between them by these tags.
     */
    private void initView() {
        btn_Backup = (ImageView) findViewById(R.id.btn_Backup);//返回
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);//头像
        iv_setpassword=(ImageView ) findViewById(R.id.iv_setpassword);//修改密码
        tv_name = (TextView) findViewById(R.id.tv_name);//用户名
        tv_nick = (TextView) findViewById(R.id.tv_nick);//昵称
        tv_comment = (TextView) findViewById(R.id.tv_comment);//评论
        tv_collect = (TextView) findViewById(R.id.tv_collect);//收藏
        ll_btn = findViewById(R.id.ll_btn);//修改个人信息
        View_left = findViewById(R.id.View_left);
        View_right = findViewById(R.id.View_right);
        btn_Backup.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
        iv_setpassword.setOnClickListener(this);
        ll_btn.setOnClickListener(this);
        tv_comment.setOnClickListener(this);
        tv_collect.setOnClickListener(this);
        tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec("news").setIndicator("News")
                .setContent(new Intent(this, CommentsListActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("topic").setIndicator("Topic")
                .setContent(new Intent(this, FavorListActivity.class)));
    }

    /*
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // The edit-info screen is started with MESSAGE so its nick comes back through
        // onActivityResult, while the password screen is started without a result; View_left and
        // View_right are toggled as the indicator under the selected tab.
        switch (v.getId()) {
            case R.id.btn_Backup:
                finish();
                break;
            case R.id.iv_avatar:
                ShowPickDialog();
                break;
            case R.id.ll_btn:
                Intent sd = new Intent();
                sd.setClass(PersonalCenterActivity.this,
                        UpdatePersonalMessageAvtivity.class);
                startActivityForResult(sd, MESSAGE);
                overridePendingTransition(R.anim.in_from_right,R.anim.slide_out_to_left);
                break;

            case R.id.iv_setpassword://修改密码
                Intent intent=new Intent();
                intent.setClass(PersonalCenterActivity.this,ChangePasswordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right,R.anim.slide_out_to_left);
                break;
            case R.id.tv_comment://评论
                View_left.setVisibility(View.VISIBLE);
                View_right.setVisibility(View.INVISIBLE);
                tabHost.setCurrentTabByTag("news");
                break;
            case R.id.tv_collect://收藏
                View_left.setVisibility(View.INVISIBLE);
                View_right.setVisibility(View.VISIBLE);
                tabHost.setCurrentTabByTag("topic");
                startLeft = 0;
                break;

            default:
                break;
        }
    }

    /**
     * The item index chosen in the dialog decides the request code: 0 → 1 (gallery pick), 1 → 2
     * (camera capture into saveDir), 2 → AVATAR_GALLERY (AvatarActivity).
     */
    private void ShowPickDialog() {
        String[] items = new String[] {"相册", "照相",  "个性图库" };
        AlertDialog alertdialog = new AlertDialog.Builder(
                PersonalCenterActivity.this)
                .setTitle("选择头像方式")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0://相册
                                Intent i = new Intent(Intent.ACTION_PICK, null);
                                i.setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                                startActivityForResult(i, 1);
                                break;
                            case 1://照相

                                // Generated once here and kept in the field, because the camera
                                // result carries no path and case 2 of onActivityResult needs the
                                // same name.
                                imagenames = getPhotoFileName();
                                Intent we = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                we.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(Constants.saveDir, imagenames)));
                                startActivityForResult(we, 2);

                                break;

                            case 2://个性图库
                                Intent intent = new Intent();
                                intent.setClass(PersonalCenterActivity.this,
                                        AvatarActivity.class);
                                startActivityForResult(intent, AVATAR_GALLERY);
                                overridePendingTransition(R.anim.in_from_right,R.anim.slide_out_to_left);
                                break;


                            default:
                                break;
                        }
                    }
                }).create();
        alertdialog.show();

    }

    /*
     * 回传值接收
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled pick, crop or edit, are ignored for
        // every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1://相册
                    // Gallery result: the picked image URI goes to the crop screen, which returns
                    // under request code 3.
                    if (data.getData() != null) {
                        startPhotoZoom(data.getData());
                    }
                    break;
                case 2://照相
                    // Camera result: the file is rebuilt from saveDir and the remembered name,
                    // then handed to the crop screen the same way as a gallery pick.
                    File temp = new File(Constants.saveDir+imagenames);
                    startPhotoZoom(Uri.fromFile(temp));
                    break;
                case 3://裁剪
                    // Because startPhotoZoom sets return-data, the cropped bitmap arrives in the
                    // extras under "data"; it is compressed to JPEG bytes and uploaded by
                    // setImage.
                    if (data != null) {
                        Bitmap bmp = (Bitmap) data.getExtras().get("data");
                        byte[] bytes = bitmapToBytes(bmp);
                        setImage(bytes);

                    } else {
                        Log.d("PersonalCenterActivity", "裁剪完....");


                    }
                    break;


                case AVATAR_GALLERY:// 个性图库

                    // Built-in gallery returns a drawable id under "id"; 0 is the default when the
                    // extra is missing.
                    int avatarId = data.getIntExtra("id", 0);
                    iv_avatar.setImageResource(avatarId);
                    break;

                case MESSAGE://修改个人信息
                    // The nick extra is set by UpdatePersonalMessageAvtivity; afterwards the
                    // handler registered as "SlidingMenuFragment" is fetched from MyHandlerMap and
                    // sent message 7.
                    String nick = data.getStringExtra("nick");
                    tv_nick.setText(nick);
                    Handler menuHandler=MyHandlerMap.getHandlerMap().get("SlidingMenuFragment");
                    menuHandler.sendEmptyMessage(7);
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Uploads the bytes as a multipart "file" part with a fresh name from getPhotoFileName, plus
     * the login ticket "tk". On a 200 response the body is stripped of quote characters and
     * appended to the host, and the digits from Utility.randomNumber(6) are added after "?".
     * Example: a body of "\"/a.jpg\"" becomes host + "/a.jpg?" + those digits, and that string
     * goes to Update.
     */
    private void setImage(final byte[] bytes) {
        InputStream stream=new ByteArrayInputStream(bytes);
        SharedPreferencesManager sp = new SharedPreferencesManager(this);
        String tk = sp.getLoginMessage("tk");
        RequestParams mRequestParams = new RequestParams();
        mRequestParams.addBodyParameter("file", stream,bytes.length,getPhotoFileName());
        mRequestParams.addBodyParameter("ticket", tk);
        HttpsHelpers helpers = new HttpsHelpers(getBaseContext());
        helpers
                .HttpsRequestPost(
                        "https://api.demo-service.example:8091/api/Member/UploadAvatar",
                        mRequestParams, new RequestCallBack<String>() {
                            @Override
                            public void onStart() {
                                // The dialog is created in onStart, which runs before the failure
                                // or success callback that dismisses it.
                                progressDialog = ProgressDialog.show(
                                        PersonalCenterActivity.this, "更新头像中...");
                                progressDialog.show();
                                super.onStart();
                            }

                            @Override
                            public void onFailure(HttpException exception,
                                                  String fail) {
                                Log.e("PersonalCenteron", "上传头像失败" + fail);
                                progressDialog.dismiss();
                                Toast.makeText(getBaseContext(), "更新头像失败",
                                        Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> rif) {
                                String imagePath = "https://api.demo-service.example:8091"
                                        + rif.result.replaceAll("\"", "");
                                Log.e("PersonalCenteron", "上传头像成功:" + imagePath
                                        + rif.statusCode);
                                // On a 200 status the dialog stays open and Update takes over; any
                                // other status ends the chain here.
                                if (rif.statusCode == 200) {
                                    String randomNumber = Utility
                                            .randomNumber(6);
                                    String avatarPath = imagePath + "?"
                                            + randomNumber;
                                    Update(avatarPath);
                                } else {
                                    progressDialog.dismiss();
                                    Toast.makeText(getBaseContext(), "更新头像失败",
                                            Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
    }

    /**
     * Posts the ticket and the new avatar URL to the member update endpoint. On a 200 status it
     * saves the URL under "Avatar", sends what=3 with Constants.AvatarPath to the
     * "SlidingMenuFragment" handler, and starts UpdateAvatar so that case 0 redisplays the avatar.
     * The dialog from setImage is dismissed on every outcome.
     */
    private void Update(final String avatarPath) {
        SharedPreferencesManager manager = new SharedPreferencesManager(this);
        RequestParams mRequestParams = new RequestParams();
        mRequestParams.addBodyParameter("ticket", manager.getLoginMessage("tk"));
        mRequestParams.addBodyParameter("Avatar", avatarPath);
        HttpsHelpers helpers = new HttpsHelpers(getBaseContext());
        helpers.HttpsRequestPost(
                "https://api.demo-service.example:8091/api/Member/Update",
                mRequestParams, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String fail) {
                        Log.e("PersonalCenteron", "更新头像信息失败");
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> rif) {
                        progressDialog.dismiss();
                        Log.d("PersonalCenteron", "更新头像信息:" + rif.statusCode + rif.result);
                        if (rif.statusCode == 200) {


                            // This must happen before UpdateAvatar runs, because case 0 reads
                            // "Avatar" back from preferences to decide what to display.
                            sp.saveLoginState("Avatar", avatarPath);

                            Handler menuHandler=MyHandlerMap.getHandlerMap().get("SlidingMenuFragment");
                            Message message=new Message();
                            message.what=3;
                            message.obj=Constants.AvatarPath;
                            menuHandler.sendMessage(message);

                            // The thread only posts message 0; the handler then performs the view
                            // updates on the main thread.
                            new Thread(UpdateAvatar).start();
                            Log.d("PersonalCenteron", "更新头像信息成功");
                        }else{
                            Log.e("PersonalCenteron", "更新头像信息失败");
                        }
                    }

                });
    }
    //加载后本地裁剪好的头像
    Runnable UpdateAvatar = new Runnable() {

        @Override
        public void run() {
            // "this" is the Runnable instance, so the lock is shared only by concurrent runs of
            // UpdateAvatar.
            synchronized (this) {
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }
    };

    /*
     * 用来把bitmap转换成byte数组
     */
    public byte[] bitmapToBytes(Bitmap bm) {
        // Compresses the whole bitmap in memory as JPEG at quality 100; bm must not be null,
        // because compress is called on it directly.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();

    }

    // 裁剪
    public void startPhotoZoom(Uri uri) {
        // Asks the system crop activity for a 1:1 crop scaled to 150×150 and, through return-data,
        // for the bitmap in the result extras instead of a file; request code 3 routes the result
        // to the crop case.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }
    /**
     * The quoted 'IMG' is literal text, so names look like "IMG_" plus date and time to the second
     * plus ".jpg", in the default time zone; two calls in the same second return the same name.
     */
    public String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }




    public void showToast(String str) {
        Toast.makeText(getBaseContext(), str, Toast.LENGTH_SHORT).show();
    }


}
