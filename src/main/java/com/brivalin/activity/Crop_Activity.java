package com.brivalin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.brivalin.R;
import com.brivalin.common.Utils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows a picked image and crops it to the width:height ratio given in the extras (centred), at
 * most width by height pixels. The JPEG is written into the cache and its path is returned in
 * the extra "myFileName".
 */
public class Crop_Activity extends BaseActivity implements View.OnClickListener {

    private ImageView ivCropImage;
    private Button btnCrop, btnCancel;
    private Bitmap bitmap;
    private int width = 1600, height = 1600;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        init();

        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            width = Integer.parseInt(extras.getString("width"));
            height = Integer.parseInt(extras.getString("height"));

            // The first of these that can be decoded is the image.
            String[] paths = {extras.getString("picturePath"), extras.getString("imgStrPath"), extras.getString("fileUri")};
            for (String path : paths) {
                if (bitmap == null) {
                    bitmap = decodeImage(path);
                }
            }
        }

        if (bitmap != null) {
            ivCropImage.setImageBitmap(bitmap);
        } else {
            Utils.ShowSnackBar(baseContext, getString(R.string.crop_no_image));
        }
    }

    private void init() {
        ivCropImage = (ImageView) findViewById(R.id.ivCropImage);
        btnCrop = (Button) findViewById(R.id.btnCrop);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        btnCrop.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * Decodes a file path or a content Uri, sampled down while it stays at least width by height.
     * Answers null when it cannot be read.
     */
    private Bitmap decodeImage(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Utils.decodeBitmap(getContentResolver(), Uri.parse(path), options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample = sample * 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return Utils.decodeBitmap(getContentResolver(), Uri.parse(path), options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The largest centred part of the image with the ratio width:height, scaled down to width by
     * height when bigger, written as a JPEG.
     */
    private File cropImage() throws Exception {
        int srcW = bitmap.getWidth();
        int srcH = bitmap.getHeight();
        int cropW = srcW;
        int cropH = (int) ((long) srcW * height / width);
        if (cropH > srcH) {
            cropH = srcH;
            cropW = (int) ((long) srcH * width / height);
        }
        cropW = Math.max(1, cropW);
        cropH = Math.max(1, cropH);
        Bitmap cropped = Bitmap.createBitmap(bitmap, (srcW - cropW) / 2, (srcH - cropH) / 2, cropW, cropH);
        if (cropW > width || cropH > height) {
            cropped = Bitmap.createScaledBitmap(cropped, width, height, true);
        }

        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file;
    }

    @Override
    public void onClick(View v) {
        if (v == btnCancel) {
            setResult(RESULT_CANCELED);
            finish();
        }

        if (v == btnCrop) {
            if (bitmap == null) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            try {
                File file = cropImage();
                setResult(RESULT_OK, new Intent().putExtra("myFileName", file.getAbsolutePath()));
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                Utils.ShowSnackBar(baseContext, getString(R.string.crop_no_image));
            }
        }
    }
}
