/*
 * Lets the user build a set of up to six pictures, taken with the camera or picked from the
 * gallery and cropped to 16:9, then posts the list on EventBus. A picture goes from the pick
 * dialog to a camera or gallery activity, then to a crop activity. The crop returns a bitmap,
 * which is saved as a JPEG and appended as a thumbnail. picFiles and the children of picLayout are
 * kept in the same order, so a file's list index is also its thumbnail's child index. The large
 * preview shows one picture at a time, and the delete button's tag holds the File shown there,
 * which is what a delete removes.
 */
package com.ixretor.phoneapp.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.base.BaseActivity;
import com.ixretor.phoneapp.bean.AddMerChantPicsEvent;
import com.ixretor.phoneapp.util.DebugLog;
import com.ixretor.phoneapp.util.DensityUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class AddMerChantPics extends BaseActivity implements View.OnClickListener {

    /**
     * Chosen picture files in display order; the add button is hidden once it holds six, and
     * initViews may replace it with the list passed in the intent.
     */
    private ArrayList<File> picFiles = new ArrayList<>(6);
    private FrameLayout pictureFrame;
    /**
     * Next child index for insertPicView while initViews lays out the pictures passed in.
     */
    private int picCount = 0;
    private TextView titleTv;
    /**
     * Its tag holds the File currently in the large preview, or null before any picture is shown;
     * a delete acts on that tag.
     */
    private ImageView delPicImg;
    private LinearLayout picLayout;
    private ImageView addPicImg;
    private ImageView photoBgImg;
    private Button commitBtn;
    /**
     * Where the camera is told to write its photo; it is saved in onSaveInstanceState so that a
     * recreated activity can still find the photo when the result for request 1 arrives.
     */
    private Uri cameraUri;
    private TextView backTv;


    /**
     * Creates an empty .jpg named JPEG_ plus a yyyyMMdd_HHmmss timestamp, with a unique part added
     * by createTempFile, and returns a file Uri for it, or null if creating it fails.
     */
    public static Uri createImageUri(Context context) {
        context.getFilesDir();
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        // Uses the app's external Pictures directory when external storage is mounted or not
        // removable, and the internal files directory otherwise.
        boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable();
        File storageDirectory = externalStorageAvailable ? context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : context.getFilesDir();
        File image = null;
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDirectory);
        } catch (IOException e) {
            DebugLog.logError(e.getMessage());
        }

        return image == null ? null : Uri.fromFile(image);
    }

    private void handleDeleteClick(View view) {
        if (view.getTag() != null) {
            // The last remaining picture can't be deleted, which also keeps picFiles non-empty for
            // the get(0) calls in showDeleteConfirm.
            if (picFiles.size() == 1) {
                showToast("至少要设置一张图片");
                return;
            }
            showDeleteConfirm(view);
        }
    }


    private void addPicView(final File file) {
        final ImageView img = new ImageView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(this, 96f), DensityUtil.dp2px(this, 96f));
        layoutParams.rightMargin = DensityUtil.dp2px(this, 8f);
        Glide.with(getApplication()).load(file).into(img);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Adding at index picFiles.size() before the list grows puts thumbnail n at child n, which
        // keeps picLayout aligned with picFiles.
        picLayout.addView(img, picFiles.size(), layoutParams);
        picFiles.add(file);
        if (picFiles.size() >= 6) {
            addPicImg.setVisibility(View.GONE);
        } else {
            addPicImg.setVisibility(View.VISIBLE);
        }

        // A null tag means nothing is previewed yet, so the first picture becomes the preview and
        // the delete target.
        if (delPicImg.getTag() == null) {
            Glide.with(getApplication()).load(picFiles.get(0)).into(photoBgImg);
            delPicImg.setTag(file);
        }

        // Tapping a thumbnail shows it in the preview and makes it the delete target.
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Glide.with(getApplication()).load(file).into(photoBgImg);
                delPicImg.setTag(file);
            }
        });
    }


    /**
     * Works like addPicView but places the thumbnail at the given index and leaves picFiles alone,
     * since initViews calls it for files that are already in the list.
     */
    private void insertPicView(final File file, final int index) {
        final ImageView img = new ImageView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(this, 96f), DensityUtil.dp2px(this, 96f));
        layoutParams.rightMargin = DensityUtil.dp2px(this, 8f);
        Glide.with(getApplication()).load(file).into(img);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        picLayout.addView(img, index, layoutParams);

        if (delPicImg.getTag() == null) {
            Glide.with(getApplication()).load(picFiles.get(0)).into(photoBgImg);
            delPicImg.setTag(file);
        }

        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Glide.with(getApplication()).load(file).into(photoBgImg);
                delPicImg.setTag(file);
            }
        });
    }


    private void showDeleteConfirm(final View view) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("提示");
        builder.content("您确定数据删除店招图片吗");
        builder.positiveText("确定");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (view.getTag() != null) {
                    File file = (File) view.getTag();
                    // The child index must be looked up before the file leaves the list; after
                    // removal, indexOf would return -1.
                    picLayout.removeViewAt(picFiles.indexOf(file));
                    picFiles.remove(file);
                    // The preview falls back to the first remaining picture; handleDeleteClick
                    // ensures at least one remains.
                    Glide.with(getApplication()).load(picFiles.get(0)).into(photoBgImg);
                    delPicImg.setTag(picFiles.get(0));
                    if (picFiles.size() >= 6) {
                        addPicImg.setVisibility(View.GONE);
                    } else {
                        addPicImg.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        builder.negativeText("取消");
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.build().show();
    }


    // Binds the views and shows the pictures passed in for editing.
    private void initViews() {
        titleTv = (TextView) findViewById(R.id.title);
         backTv = (TextView) findViewById(R.id.back_tv);
        delPicImg = (ImageView) findViewById(R.id.del_shangpingPic_pic);
        picLayout = (LinearLayout) findViewById(R.id.add_shangpingLayout_pic);
        addPicImg = (ImageView) findViewById(R.id.add_shangpingImg_pic);
        photoBgImg = (ImageView) findViewById(R.id.photos_shangpingPic_bg);
        commitBtn = (Button) findViewById(R.id.button_shangpingPic_commit);
        pictureFrame = (FrameLayout) findViewById(R.id.dsdasView);


        addPicImg.setOnClickListener(this);
        delPicImg.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        // Each file from the intent goes in at index picCount (0, 1, 2 and so on), so the
        // thumbnails keep the list order.
        if (getIntent().getSerializableExtra("ShangPingPic_edit") != null) {
            picFiles = (ArrayList<File>) getIntent().getSerializableExtra("ShangPingPic_edit");
            for (File picFile : picFiles) {
                insertPicView(picFile, picCount);
                picCount++;
            }
        }
        backTv.setOnClickListener(this);
        titleTv.setText("图片相册");
        if (picFiles.size() >= 6) {
            addPicImg.setVisibility(View.GONE);
        } else {
            addPicImg.setVisibility(View.VISIBLE);
        }
    }


    private void showPickDialog() {
        final Dialog pickDialog = new Dialog(this, R.style.dialog);
        pickDialog.setContentView(R.layout.dialog);
        pickDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = pickDialog.getWindow().getAttributes();
        // The dialog is a full-width sheet anchored at the bottom.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        pickDialog.show();


        pickDialog.findViewById(R.id.dialog_locpic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
                pickDialog.dismiss();
            }
        });
        pickDialog.findViewById(R.id.dialog_selectcarmer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
                pickDialog.dismiss();
            }
        });
        pickDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDialog.dismiss();
            }
        });
    }


    /**
     * Request code 1: the photo is written to cameraUri rather than returned in the result, and
     * nothing starts if no camera app resolves or the file couldn't be created.
     */
    private void openCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        cameraUri = createImageUri(this);
        if (intent.resolveActivity(getPackageManager()) != null && cameraUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Request code 2: the Uri of the picked image comes back as the result data.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 and returns the file, or null on an IO error; the
     * bitmap is recycled in every case, so the caller must not use it afterwards.
     */
    public File saveBitmapToFile(Bitmap bitmap) {
        // The name is the current time in milliseconds, written to the directory returned by
        // Glide.getPhotoCacheDir.
        File file = new File(Glide.getPhotoCacheDir(this), System.currentTimeMillis() + ".jpg");
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return file;
    }

    protected void startCrop(Uri uri) {
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        }
        // Asks a crop activity, under request code 3, for a 16:9 crop scaled to 480 by 270;
        // because of return-data, the result comes back as a bitmap in the data extra.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 16);
        intent.putExtra("aspectY", 9);
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 270);
        intent.putExtra("return-data", true);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        try {
            startActivityForResult(intent,
                    3);
        } catch (ActivityNotFoundException e) {
            // If no app handles the crop action, the picture is dropped and only a log line is
            // written.
            Log.i("tag", "No app can crop the picture.");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result: the media scanner is told about the new file, and then the file goes to
        // cropping.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, cameraUri);
            sendBroadcast(intent);
            startCrop(cameraUri);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            if (null != data && null != data.getData()) {
                startCrop(data.getData());
            }
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // Crop result: the bitmap in the data extra is saved and, if saving worked, appended
            // as a new thumbnail.
            Bundle extras = data.getExtras();
            Bitmap bp = extras.getParcelable("data");
            File file = saveBitmapToFile(bp);
            if (file != null) {
                addPicView(file);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraUri", cameraUri);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del_shangpingPic_pic:
                handleDeleteClick(v);
                break;
            case R.id.add_shangpingImg_pic:
                showPickDialog();
                break;
            case R.id.button_shangpingPic_commit:
                // The current picFiles, including any additions and deletions, is posted as an
                // AddMerChantPicsEvent before the screen closes.
                EventBus.getDefault().post(new AddMerChantPicsEvent(picFiles));
                finish();
                break;
            case R.id.back_tv:
                finish();
                break;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mer_chant_pics);
        initViews();
        // This is restored after initViews; only the camera result path reads cameraUri.
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("cameraUri");
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pictureFrame.getLayoutParams();
        // Sizes the preview frame at 16:9 to match the crop: on a 1080 px wide screen, 1080 * 9 /
        // 16.0 = 607.5, which is truncated to 607 px.
        params.height = (int) (DensityUtil.getScreenWidth(this) * 9 / (double) 16);
        pictureFrame.setLayoutParams(params);
    }
}
