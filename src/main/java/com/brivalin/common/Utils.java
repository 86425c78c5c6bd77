package com.brivalin.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.brivalin.R;
import com.brivalin.activity.NoInternetActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: messages, the progress dialog, fonts, connectivity, MD5, image picking and
 * compressing, and the shared dialogs.
 */
public class Utils {

    /**
     * "1" while a provider is signed in; set by LoginActivity from the login answer.
     */
    public static String isProvider = "0";
    /**
     * The last image decoded by getCompressImage.
     */
    public static Bitmap bitmap;
    /**
     * Path and name of the last file made by createImageFile, for the camera to write into.
     */
    public static String mCurrentPhotoPath = "";
    public static String fileName = "";
    /**
     * The link or address a list row hands to WebViewActivity.
     */
    public static String pdfPath = "";

    private static ProgressDialog pDialog;

    public static void printLog(String tag, String msg) {
        Log.e(tag, "" + msg);
    }

    /**
     * A Snackbar on an activity's content; any other context (such as the application) gets a
     * Toast instead.
     */
    public static void ShowSnackBar(Context context, String msg) {
        try {
            if (context instanceof Activity) {
                View view = ((Activity) context).findViewById(android.R.id.content);
                Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void Pdialog(Context context) {
        try {
            Pdialog_dismiss();
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void Pdialog_dismiss() {
        try {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        pDialog = null;
    }

    /**
     * Loads a font from the assets folder.
     */
    public static Typeface SetCustomFont(String name, Context context) {
        return Typeface.createFromAsset(context.getAssets(), name);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens the offline screen when there is no connection.
     */
    public static void checkConnection(Context context) {
        if (!isNetworkConnected(context)) {
            Intent i = new Intent(context, NoInternetActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(i);
        }
    }

    public static boolean isValidEmaillId(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Lowercase hex MD5 of the UTF-8 text, as the server stores passwords.
     */
    public static String convertToMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getCurruntTimeStamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
    }

    /**
     * Answers true when location is off, after offering to switch it on; false when it is on.
     */
    public static boolean CheckReturnGps(Activity activity) {
        if (GetLocation.isLocationEnabled(activity)) {
            return false;
        }
        GetLocation.ShowPopup(activity);
        return true;
    }

    /**
     * A new empty JPEG file in the app's folder on external storage for the camera to write to.
     */
    public static File createImageFile(Context context) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.folder_app_name));
        if (!dir.exists() && !dir.mkdirs()) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        fileName = "IMG_" + getCurruntTimeStamp();
        File image = File.createTempFile(fileName, ".jpg", dir);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * The file path behind a picked image: a file Uri's path, a media Uri's DATA column, or, for
     * the camera's FileProvider Uri, the file createImageFile made.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null || "file".equals(uri.getScheme())) {
            return uri == null ? mCurrentPhotoPath : uri.getPath();
        }
        try {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                String path = null;
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
                if (path != null) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCurrentPhotoPath;
    }

    /**
     * Writes the image at the Uri (a file path or content Uri) as a JPEG at quality 80 into the
     * cache, named after the flag, and keeps the decoded image in bitmap. With scaleDown, images
     * over 1600 px are sampled down first. Answers null when the image cannot be read.
     */
    public static File getCompressImage(Context context, ContentResolver resolver, Uri uri, String flag, boolean scaleDown) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (scaleDown) {
                options.inJustDecodeBounds = true;
                decodeBitmap(resolver, uri, options);
                options.inSampleSize = 1;
                while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1600) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
            }
            Bitmap decoded = decodeBitmap(resolver, uri, options);
            if (decoded == null) {
                return null;
            }
            bitmap = decoded;
            File file = new File(context.getCacheDir(), "img_" + flag + "_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            decoded.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes an image given by a plain path, a file Uri or a content Uri.
     */
    public static Bitmap decodeBitmap(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return BitmapFactory.decodeFile(uri.getPath(), options);
        }
        java.io.InputStream in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * The camera / gallery / cancel chooser shown in the given dialog.
     */
    public static void createImageChooser(Activity activity, Dialog dialog, View.OnClickListener cameraClick,
                                          View.OnClickListener galleryClick, View.OnClickListener cancelClick) {
        dialog.setContentView(R.layout.dialog_image_chooser);
        dialog.findViewById(R.id.btnCamera).setOnClickListener(cameraClick);
        dialog.findViewById(R.id.btnGallery).setOnClickListener(galleryClick);
        dialog.findViewById(R.id.btnCancel).setOnClickListener(cancelClick);
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * The logout question in the given dialog; its two buttons run the two listeners.
     */
    public static void openLogOutDialog(Activity activity, Dialog dialog, View.OnClickListener cancelClick,
                                        View.OnClickListener okClick) {
        dialog.setContentView(R.layout.dialog_logout);
        dialog.findViewById(R.id.btnCancel).setOnClickListener(cancelClick);
        dialog.findViewById(R.id.btnOk).setOnClickListener(okClick);
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }
}
