/*
 * Lets the user report corrections for one merchant: fields are prefilled from the launching
 * intent's extras, photos are added through a camera-or-gallery chooser, and tiJiao posts
 * everything as one request. A photo passes through three activity results in order: camera (1) or
 * gallery (2) returns a URI, cropPhoto sends it to a 16:9 crop activity (3), and saveBitmap writes
 * the cropped bitmap to a JPEG whose path is appended to picPaths. picPaths is the list given to
 * the grid adapter, and whether it holds six paths decides what a tap or long press on a grid cell
 * does. photoUri is kept across recreation through the saved instance state, so a camera result
 * can still find its file.
 */
package com.ixretor.phoneapp.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.adapter.ImageGridAdapter;
import com.ixretor.phoneapp.base.BaseActivity;
import com.ixretor.phoneapp.bean.UserBean;
import com.ixretor.phoneapp.config.ApiUrls;
import com.ixretor.phoneapp.config.PhotoFileUtil;
import com.ixretor.phoneapp.net.HttpCallback;
import com.ixretor.phoneapp.net.RequestParams;
import com.ixretor.phoneapp.util.ObjectStore;
import com.ixretor.phoneapp.widget.UnScrollGridView;
import com.orhanobut.logger.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 商家纠错界面
 */

public class JiuCuoMerchanActivity extends BaseActivity {

    // 照片
    private Uri photoUri;

    private EditText nameEdit;
    private EditText addressEdit;
    private EditText timeEdit;
    private EditText phoneEdit;
    private EditText moneyEdit;
    private EditText contentEdit;

    // 资料图片
    UnScrollGridView picGrid;
    private ImageGridAdapter picAdapter;
    /**
     * Absolute paths of cropped JPEGs; on submit each becomes a file part named by its index, and
     * a count of six changes how the grid listeners treat the last cell.
     */
    private List<String> picPaths = new ArrayList<>();

    // 待纠错的商家id
    private String merchantId;

    // 传过来的数据
    private String shopName;
    /**
     * Values from the launching intent; only non-empty ones are copied into the edit fields in
     * onCreate.
     */
    private String address;
    private String phone;
    private String perCapita;
    private String businessTime;

    // 删除照片的dialog
    private void showDeleteDialog(int position, ImageGridAdapter adapter) {
        // Confirming calls removeImage on the adapter at the long-pressed position; cancelling
        // only dismisses, so nothing changes.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("提示");
        builder.content("确定要删除此照片吗？");
        builder.positiveText("确定").positiveColor(Color.parseColor("#47A5FF")) .onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                adapter.removeImage(position);
                dialog.dismiss();
            }
        });

        builder.negativeText("取消");
        builder.negativeColor(Color.parseColor("#47A5FF"));
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Called after a crop is saved; the grid is told to redraw so the new thumbnail appears.
     */
    private void addPicPath(String path) {
        picPaths.add(path);
        picAdapter.notifyDataSetChanged();
    }

    /**
     * Binds the edit fields that onCreate fills and tiJiao reads, so it must run before either
     * touches them; the back label just closes the screen.
     */
    private void initView() {
        // 商家信息
         nameEdit = (EditText) findViewById(R.id.tx_dian_name);
         addressEdit = (EditText) findViewById(R.id.tx_dian_addres);
        timeEdit = (EditText) findViewById(R.id.tx_dian_time);
         phoneEdit = (EditText) findViewById(R.id.tx_dian_phone);
         moneyEdit = (EditText) findViewById(R.id.tx_dian_money);
         contentEdit = (EditText) findViewById(R.id.tx_dian_context);

        TextView back = (TextView) findViewById(R.id.back_tv);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("纠错");

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Bottom-anchored, full-width sheet with three choices; each choice dismisses the dialog after
     * starting its action, and the picture arrives later in onActivityResult.
     */
    private void showPicDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.dialog_selectpic);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.findViewById(R.id.dialog_locpic).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //本地相册
                openGallery();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.dialog_selectcarmer).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //相机
                openCamera();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * The camera writes the full image to photoUri instead of returning it, so the request-1
     * branch of onActivityResult reads the field, not the result intent.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoUri = PhotoFileUtil.createImageUri(JiuCuoMerchanActivity.this);
        //将当前照片的地址存入本地存储
        new ObjectStore(this).saveObject(photoUri, "ConstantsURLURLURLURLUSERINFO");
        //判断当前是否能启动相机
        if (intent.resolveActivity(getPackageManager()) != null && photoUri != null) {
            //将图片的地址信息存储到启动器中
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * ACTION_PICK on the external image store returns the chosen item's URI in the result data,
     * which the request-2 branch reads; if no app handles the pick, nothing starts.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Compresses the bitmap as JPEG at quality 100 into Glide's photo cache directory, naming the
     * file with the current milliseconds plus .jpg. Returns null when writing fails, and in every
     * case recycles the bitmap in finally, so callers must not use it afterwards.
     */
    public File saveBitmap(Bitmap bm) {
        File file = new File(Glide.getPhotoCacheDir(this), System.currentTimeMillis() + ".jpg");
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) { //缓存流
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        } finally {
            if (bm != null && !bm.isRecycled())
                bm.recycle();
        }
        return file;
    }

    protected void cropPhoto(Uri photoUri) {
        if (photoUri == null) {
            Log.i("tag", "The uri is not exist.");
        }

        // Cropping is requested through an intent action string; if no activity answers, the
        // exception is caught and logged and no photo is added.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
// crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

// aspectX,aspectY是宽高的比例
        intent.putExtra("aspectX", 16);
        intent.putExtra("aspectY", 9);

//outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 270);
        // return-data makes the crop activity hand back the bitmap in the result extras under
        // data, which the request-3 branch reads.
        intent.putExtra("return-data", true);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        try {
            startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException e) {
            Log.i("tag", "No app can crop the picture.");
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes pair with the starts below: 1 is the camera, 2 the gallery and 3 the crop.
        // A cancelled or failed return adds nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Asks the media scanner to index the new camera file before it goes to cropping.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
            cropPhoto(photoUri);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri selectedImage = data.getData();
                cropPhoto(selectedImage);
            }
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            Logger.t("ccer").d("裁剪完成");
            Bundle extras = data.getExtras();
            Bitmap cropped = extras.getParcelable("data");
            // saveBitmap recycles the bitmap it is given, so cropped must not be used after this
            // call.
            File file = saveBitmap(cropped);
            if (file != null) {
                addPicPath(file.getAbsolutePath());
            }
        }

    }


    // -------------------------------------------------------------
    // overrides
    // -------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchan_jiucuo);
        initView();
        // Restores the camera target saved in onSaveInstanceState, so a camera result delivered
        // after recreation still has a URI to crop.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }

        // 上个界面传过来的数据
        merchantId = getIntent().getStringExtra("Id");
        shopName = getIntent().getStringExtra("name");
        address = getIntent().getStringExtra("addres");
        phone = getIntent().getStringExtra("phone");
        perCapita = getIntent().getStringExtra("renjue");
        businessTime = getIntent().getStringExtra("time");

        if (!TextUtils.isEmpty(shopName)) {
            nameEdit.setText(shopName);
        }

        if (!TextUtils.isEmpty(address)) {
            addressEdit.setText(address);
        }

        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
        }

         if (!TextUtils.isEmpty(perCapita)) {
             moneyEdit.setText(perCapita);
         }

        if (!TextUtils.isEmpty(businessTime)) {
            timeEdit.setText(businessTime);
        }


        picGrid = (UnScrollGridView) findViewById(R.id.grid_shouquan);
        // The adapter is built on picPaths, which addPicPath appends to before notifying it.
        picAdapter = new ImageGridAdapter(this, picPaths);
        picGrid.setAdapter(picAdapter);

        picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageGridAdapter adapter = (ImageGridAdapter) parent.getAdapter();
                // With fewer than six photos a tap on the last cell opens the picker; at six, or
                // on any other cell, a tap does nothing.
                if (picPaths.size() != 6) {
                    if (adapter.getCount() - 1 == position) {
                        showPicDialog();
                        return;
                    }
                }
            }
        });


        picGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                ImageGridAdapter adapter = (ImageGridAdapter) parent.getAdapter();
                // At six photos a long press on any cell offers deletion and consumes the event;
                // below six, every cell but the last offers deletion, and the method returns false
                // so the press is not reported as consumed.
                if (picPaths.size() == 6) {
                    showDeleteDialog(position, adapter);
                    return true;
                } else if (adapter.getCount() - 1 != position) {
                    showDeleteDialog(position, adapter);
                }
                return false;
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; the key must match the one read there.
        outState.putParcelable("photoUri", photoUri);
    }

    /**
     * 提交纠错
     */
    @SuppressWarnings("unused")
    public void tiJiao(View view) {
        // Only non-empty fields are sent, so a blank field is left out of the request. id and,
        // when a saved user exists, userId are added, then each photo path becomes a file part:
        // three paths give pic0, pic1 and pic2.
        RequestParams params = new RequestParams();
        String time = timeEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String money = moneyEdit.getText().toString();
        String content = contentEdit.getText().toString();

        if (!TextUtils.isEmpty(phone)) {
            params.put("orderTelephone", phone);
        }
        // 纠错信息
        if (!TextUtils.isEmpty(content)) {
            params.put("info", content);
        }

        // 人均消费
        if (!TextUtils.isEmpty(money)) {
            params.put("perCapita", money);
        }

        if (!TextUtils.isEmpty(time)) {
            params.put("businessHours", time);
        }


        params.put("id", merchantId);
        ObjectStore objectStore = new ObjectStore(this);

        // The user saved under userbean by the login screens is optional; without it the request
        // carries no userId.
        if (null != objectStore.loadObject("userbean")){
            params.put("userId", ((UserBean)objectStore.loadObject("userbean")).getId());
        }


        if (picPaths.size() > 0) {
            for (int i = 0; i < picPaths.size(); i++) {
                params.putFile("pic" + i, new File(picPaths.get(i)));
            }
        }

        // On success a toast is shown and the screen closes; on failure the server's message is
        // shown and the screen stays open so the user can retry.
        requestJson(ApiUrls.baseUrl + "rest/app/merchant/submitError", params, true, new HttpCallback<String>(this) {
            @Override
            public void onSuccess(String data, String strMsg) {
                showToast("纠错信息已经提交");
                finish();
            }

            @Override
            public void onFailure(String errorMsg) {
                showToast(errorMsg);
            }

        }, null, "提交中...", true);
    }
}
