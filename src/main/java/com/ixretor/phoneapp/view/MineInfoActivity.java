/*
 * Edits the signed-in user's profile, working from a UserBean cached in ObjectStore under
 * "userbean". Nickname, sex and birthday edits each go through updateUserField, which posts the
 * one changed field with the cached appToken and id and on success caches and shows the returned
 * user through showUser. A new avatar takes three activity results tied by request code: gallery
 * (7) or camera (8) leads to cropImage, and the crop (9) comes back to handleCropResult, which
 * writes a JPEG, uploads it through tiJiao and displays it. loginOut overwrites the cache and
 * closes the screen.
 */
package com.ixretor.phoneapp.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.base.BaseActivity;
import com.ixretor.phoneapp.bean.UserBean;
import com.ixretor.phoneapp.config.ApiUrls;
import com.ixretor.phoneapp.net.HttpCallback;
import com.ixretor.phoneapp.net.RequestParams;
import com.ixretor.phoneapp.util.ObjectStore;
import com.ixretor.phoneapp.widget.CustomImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

//个人资料设置
public class MineInfoActivity extends BaseActivity {

    private TextView backButton;
    private TextView titleView;
    private TextView nickNameView;
    private TextView sexView;
    private TextView birthdayView;
    private TextView phoneView;

    private CustomImageView avatarView;

    /**
     * Static, so the camera target chosen in onGengaiImage can still be read under code 8 in
     * onActivityResult even if the activity instance was recreated in the same process while the
     * camera ran.
     */
    private static Uri photoUri;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (backButton == v) {
                finish();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_info);


        avatarView = (CustomImageView) findViewById(R.id.img_avatar);
        backButton = (TextView) findViewById(R.id.back_tv);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("个人资料");
        backButton.setOnClickListener(clickListener);

        initViews();
    }

    /**
     * Caches the server's user before updating the views, so later cache reads here, such as the
     * appToken and id for the next update, use the new values. The avatar is not touched here;
     * handleCropResult loads it directly.
     */
    private void showUser(UserBean user) {
        new ObjectStore(this).saveObject(user, "userbean");
        nickNameView.setText(user.getNickName());
        sexView.setText(user.getSexStr());
        birthdayView.setText(user.getBirthday() + "");
    }

    private void initViews() {
        nickNameView = (TextView) findViewById(R.id.txt_nikeName);
        sexView = (TextView) findViewById(R.id.txt_nikeSex);
        birthdayView = (TextView) findViewById(R.id.txt_shengri);
        phoneView = (TextView) findViewById(R.id.txt_setting_phone);

        //加载UserBean的信息

        ObjectStore objectStore = new ObjectStore(this);
        // With no cached user the views keep their layout text; otherwise the cached user is read
        // again and shown, with Glide falling back to the launcher icon if the avatar fails to
        // load.
        if (objectStore.loadObject("userbean") == null) {

        } else {

            UserBean user = (UserBean) objectStore.loadObject("userbean");
            nickNameView.setText(user.getNickName());
            Glide.with(this).load(user.getUserImage()).error(R.mipmap.ic_launcher).into(avatarView);
            sexView.setText(user.getSexStr());
            birthdayView.setText(user.getBirthday() + "");
        }


    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into Glide's photo cache directory, named by the
     * current time in milliseconds. The finally block recycles the bitmap, so callers must use the
     * returned file afterwards, not the bitmap. On an IOException the trace is printed and the
     * file is still returned, possibly missing or incomplete.
     */
    public File saveBitmap(Bitmap bitmap) {
        File file = new File(Glide.getPhotoCacheDir(this), System.currentTimeMillis() + ".jpg");
        BufferedOutputStream bos;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return file;
    }

    //裁剪图片
    protected void cropImage(Uri uri) {
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        }

        // Asks for a square 1:1 crop with a 150 by 150 output; return-data asks for the cropped
        // bitmap in the result extras under "data", which handleCropResult reads for request code
        // 9.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 9);
    }

    /**
     * Without a cached user only the key and value are sent. Example: choosing 女 in onGengaiSex
     * posts sex=2 together with the cached appToken and id.
     */
    public void updateUserField(String key, String value) {
        HashMap<String, String> params = new HashMap<>();

        ObjectStore objectStore = new ObjectStore(this);
        if (objectStore.loadObject("userbean") == null) {

        } else {

            UserBean user = (UserBean) objectStore.loadObject("userbean");
            params.put("appToken", user.getAppToken());
            params.put("id", user.getId());
        }
        params.put(key, value);

        httpPost(ApiUrls.modifyUserDetailUrl, params, true, new HttpCallback<UserBean>(this) {

            @Override
            public void onSuccess(UserBean back, String msg) {

                showUser(back);


            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
            }
        }, null, "提交中...", true);
    }


    /**
     * A result without extras is ignored. The bitmap is saved before anything else because
     * saveBitmap recycles it; the file is then uploaded and also loaded into avatarView, with the
     * defaultguanggaoimg mipmap as placeholder and error image.
     */
    protected void handleCropResult(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap bm = extras.getParcelable("data");
            File imgFile = saveBitmap(bm);
            tiJiao(imgFile);

            Glide.with(MineInfoActivity.this).load(imgFile).placeholder(R.mipmap.defaultguanggaoimg).error(R.mipmap.defaultguanggaoimg).into(avatarView);
        }
    }

    public void loginOut(View view) {
        ObjectStore objectStore = new ObjectStore(this);
        // Stores null under "userbean", the key all cache reads in this screen use, then closes.
        objectStore.saveObject(null, "userbean");
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are dropped. Camera results (8) crop the file at
        // photoUri, where the camera was told to write; gallery results (7) crop the URI in data;
        // crop results (9) go to handleCropResult.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 8:
                    cropImage(photoUri);
                    break;
                case 7:
                    cropImage(data.getData());
                    break;
                case 9:
                    handleCropResult(data);
                    break;
            }
        }
    }

    // 修改头像点击事件
    public void onGengaiImage(View view) {
        AlertDialog.Builder bb = new AlertDialog.Builder(this);
        bb.setTitle("修改头像");
        String items[] = new String[]{"选择本地照片", "拍照"};
        bb.setNegativeButton("取消", null);
        bb.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Item 0 opens the gallery picker under request code 7; item 1 starts the camera
                // under code 8.
                switch (arg1) {
                    case 0:// 相册
                        // 打开手机中的相册
                        Intent innerIntent = new Intent(
                                "android.intent.action.GET_CONTENT");
                        innerIntent.setType("image/*");
                        startActivityForResult(innerIntent, 7);
                        break;
                    case 1:// 拍照
                        Intent camera = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // The target is a fixed image.jpg at the external storage root, so each
                        // capture overwrites the one before.
                        photoUri = Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), "image.jpg"));
                        camera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        startActivityForResult(camera, 8);
                        break;
                }
            }
        });
        bb.create().show();

    }

    // 修改头像
    public void tiJiao(File imgPath) {
        // Same credentials as updateUserField, but sent as RequestParams with the image file under
        // "userImage" through requestJson; on success the returned user is cached and shown.
        RequestParams rp = new RequestParams();
        ObjectStore objectStore = new ObjectStore(this);
        if (objectStore.loadObject("userbean") == null) {

        } else {

            UserBean user = (UserBean) objectStore.loadObject("userbean");
            rp.put("appToken", user.getAppToken());
            rp.put("id", user.getId());
        }
        rp.put("userImage", imgPath);

        requestJson(ApiUrls.modifyUserImageUrl, rp, true, new HttpCallback<UserBean>(this) {

            @Override
            public void onSuccess(UserBean back, String msg) {

                showUser(back);

            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
            }
        }, null, "提交中...", true);

    }

    // 修改昵称点击事件
    public void onGengaiNakeName(View view) {
        AlertDialog.Builder bb = new AlertDialog.Builder(this);
        bb.setTitle("填写昵称");
        final EditText nameEdit = new EditText(this);
        nameEdit.setBackgroundDrawable(null);
        bb.setView(nameEdit);
        // The only button is the negative one, labelled 确定; text that is empty after trimming
        // gives a toast and sends nothing.
        bb.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                String nickName = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    showToast("填写昵称不能为空");
                } else {
                    updateUserField("nickName", nickName);
                }

            }
        });
        bb.create().show();
    }

    // 修改密码点击事件
    public void onGengaiPass(View view) {
        //修改密码
        ObjectStore objectStore = new ObjectStore(this);
        // A password change needs a cached user; without one the user is told to bind a phone
        // number first.
        if (objectStore.loadObject("userbean") == null) {
            showToast("请先绑定手机号码");

        } else {
            Intent intent = new Intent(this, GengGaiFirstActivity.class);
            startActivity(intent);
        }
    }

    // 修改手机点击事件
    public void onGengaiPhone(View view) {
        //修改手机
        Intent intent = new Intent(this, BandingActivity.class);
        startActivity(intent);
    }

    // 修改性别点击事件
    public void onGengaiSex(View view) {
        AlertDialog.Builder bb = new AlertDialog.Builder(this);
        bb.setTitle("选择性别");
        String[] items = new String[]{"男", "女", "保密"};
        bb.setNegativeButton("取消", null);
        bb.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Maps the list position to the sex code sent: 男 is "1", 女 "2", 保密 "3".
                switch (which) {
                    case 0:
                        updateUserField("sex", "1");
                        break;
                    case 1:
                        updateUserField("sex", "2");

                        break;
                    case 2:
                        updateUserField("sex", "3");
                        break;
                    default:
                        break;
                }
                // 修改sex状态
            }
        });
        bb.create().show();
    }

    // 修改生日点击事件
    public void onGengaiShengri(View view) {
        // The picker opens on today's date.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        Date date = new Date();
        calendar.setTime(date);
        int year1 = calendar.get(Calendar.YEAR);
        int month1 = calendar.get(Calendar.MONTH);
        int day1 = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(MineInfoActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    // monthOfYear is zero-based, hence the +1: picking 5 March 1990 sends birthday
                    // 1990-3-5, with no zero padding.
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // monthOfYear 从0开始
                        updateUserField("birthday", year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

                    }
                }, year1, month1, day1);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ObjectStore objectStore = new ObjectStore(this);
        // Runs on every return to this screen, and writes "未绑定" only when nothing is cached;
        // otherwise phoneView keeps its text.
        if (objectStore.loadObject("userbean") == null) {
            phoneView.setText("未绑定");
        }
    }
}
