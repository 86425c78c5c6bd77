/*
 * Lets the signed-in user change their first and last name, phone, employer type and profile
 * picture, then posts the form to the server and stores the reply locally. onCreate binds the
 * views and fills the form from Preferences. The image chooser starts either the camera, which
 * writes to a FileProvider Uri kept in fileUri, or the gallery after a storage permission check.
 * Both paths pass the image to Crop_Activity under request code 525, and the cropped result is
 * compressed into fileProfile. The updateProfileRequest task sends fileProfile with the text
 * fields as one multipart POST. On success, the returned values go to Preferences and to the
 * user's Firebase node, and setProfileData redraws the screen from them.
 */
package com.brivalin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brivalin.R;
import com.brivalin.common.Constants;
import com.brivalin.common.Preferences;
import com.brivalin.common.Utils;
import com.firebase.client.Firebase;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class EditProfileActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llBack;
    private TextView tvEmail, txtProfileName, txtProfileEmail;
    private EditText edtFnm, edtLnm, edtPhone;
    private Button btnUpdate, btnSelEmployeer;
    /**
     * Index 0 holds Constants.Employee_Uber and index 1 holds Constants.Employee_Other, added in
     * init. setProfileData and the employer dialog pick entries by these positions, so the order
     * must not change.
     */
    private ArrayList<String> employeeTypeList;
    private ImageView ivChangeImage, ivBackGround;
    /**
     * Uri the camera app writes the photo to. It is set just before the camera starts, restored in
     * onCreate after a recreation, and passed to Crop_Activity when the camera returns.
     */
    private Uri fileUri;
    /**
     * Request codes 111 and 222 must stay distinct from the crop code 525 and the permission code
     * 10, because onActivityResult and onRequestPermissionsResult branch on them.
     */
    private static final int PICK_IMAGE_CAMERA = 111;
    private static final int PICK_IMAGE_GALLERY = 222;
    /**
     * selectedPosDialog is the row the dialog shows as checked, and selectedPosDialogEmployeer
     * keeps the user's choice between dialogs. -1 means no row is checked.
     */
    private int selectedPosDialog = -1, selectedPosDialogEmployeer = -1;
    private AlertDialog alertDialog;
    private String imgFileName = "";
    private CircleImageView imgProfilePic;
    private ProgressBar pbProfile;
    /**
     * File to upload as profile_image. While it is null, the update request sends only the text
     * fields.
     */
    private File fileProfile = null;
    /**
     * Snapshot of the form taken by CheckUpdateProfile and read later by the background task.
     * emplType is set instead by setProfileData or by the employer dialog.
     */
    private String fnm = "", lnm = "", email = "", phone = "", emplType = "";
    /**
     * Root reference built in firebaseInitilization and used only after a successful profile
     * update.
     */
    public Firebase ref;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // Restores fileUri when the activity was destroyed while the camera was open, so the
        // camera result can still be passed to the crop step.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
        }

        // The order matters: the Firebase context is set before any reference is built, and init
        // must run before setProfileData, which writes into the views and employeeTypeList that
        // init creates.
        firebaseInitilization();
        init();
        setProfileData();
    }

    /** The camera may outlive this instance; the recreated one needs the photo's Uri. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("fileUri", fileUri);
    }

    private void firebaseInitilization() {
        Firebase.setAndroidContext(this);
        ref = new Firebase(Constants.FIREBASE_URL);
    }

    /**
     * Fills the form and the header from cached Preferences values. It also runs after a
     * successful update, so the screen then shows what the server returned.
     */
    private void setProfileData() {
        edtFnm.setText(Preferences.getPREF_First_Name());
        edtLnm.setText(Preferences.getPREF_Lsst_Name());
        tvEmail.setText(Preferences.getPREF_Email());
        edtPhone.setText(Preferences.getPREF_Phone());
        btnSelEmployeer.setText(Preferences.getPREF_Emply_type());

        try {
            // A stored type equal to Constants.Employee_Uber in any letter case selects row 0.
            // Anything else, including an empty value, selects row 1. If the lookup throws, the
            // catch leaves both fields as they were.
            if (Preferences.getPREF_Emply_type().equalsIgnoreCase(Constants.Employee_Uber)) {
                selectedPosDialogEmployeer = 0;
                emplType = employeeTypeList.get(0);
            } else {
                selectedPosDialogEmployeer = 1;
                emplType = employeeTypeList.get(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //image
        pbProfile.setVisibility(View.VISIBLE);
        Glide.with(getApplicationContext()).load(Preferences.getPREF_User_Image_thumb())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        pbProfile.setVisibility(View.GONE);
                        // Returning false lets Glide go on with its default handling of the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        pbProfile.setVisibility(View.GONE);
                        return false;
                    }
                }).into(imgProfilePic);

        //background image
        Glide.with(getApplicationContext()).load(Preferences.getPREF_User_Image_thumb()).into(ivBackGround);

        txtProfileName.setText(Preferences.getPREF_First_Name() + " " + Preferences.getPREF_Lsst_Name());
        txtProfileEmail.setText(Preferences.getPREF_Email());
    }

    /**
     * Builds the employer list first, then binds the views and registers this activity as the
     * click handler for the four views that onClick dispatches on.
     */
    private void init() {
        employeeTypeList = new ArrayList<>();
        employeeTypeList.add(Constants.Employee_Uber);
        employeeTypeList.add(Constants.Employee_Other);

        edtFnm = findViewById(R.id.edtFnm);
        edtLnm = findViewById(R.id.edtLnm);
        tvEmail = findViewById(R.id.tvEmail);
        edtPhone = findViewById(R.id.edtPhone);
        imgProfilePic = findViewById(R.id.imgProfilePic);
        pbProfile = findViewById(R.id.pbProfile);
        ivBackGround = findViewById(R.id.ivBackGround);
        txtProfileName = findViewById(R.id.txtProfileName);
        txtProfileEmail = findViewById(R.id.txtProfileEmail);
        llBack = findViewById(R.id.llBack);
        ivChangeImage = findViewById(R.id.ivChangeImage);
        btnSelEmployeer = findViewById(R.id.btnSelEmployeer);
        btnUpdate = findViewById(R.id.btnUpdate);

        llBack.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        ivChangeImage.setOnClickListener(this);
        btnSelEmployeer.setOnClickListener(this);
    }

    /**
     * Returns a content Uri for a new file from Utils.createImageFile. It returns null when no app
     * resolves the capture intent or when creating the file throws an IOException, which is
     * swallowed. The authority string is passed to FileProvider unchanged.
     */
    public static Uri dispatchTakePictureIntent(Context context, Intent takePictureIntent) {
        Uri photoURI = null;
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = Utils.createImageFile(context);
            } catch (IOException ex) {
            }

            if (photoFile != null) {
                photoURI = FileProvider.getUriForFile(context,
                        "com.brivalin.fileprovider",
                        photoFile);
            }
        }

        return photoURI;
    }

    /**
     * Views are matched by identity. Each check is a separate if, and a click matches at most one
     * of the four views.
     */
    @Override
    public void onClick(View v) {
        if (v == llBack)
            finish();

        if (v == btnUpdate) {
            CheckUpdateProfile();
        }

        if (v == ivChangeImage) {
            // The chooser gets three listeners: camera, gallery and cancel. Each one cancels the
            // dialog first.
            Dialog dialog = new Dialog(this);
            Utils.createImageChooser(this, dialog, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // fileUri is stored before the camera starts so that onActivityResult can read
                    // it. It holds null when dispatchTakePictureIntent found no camera app or
                    // could not create a file.
                    fileUri = dispatchTakePictureIntent(EditProfileActivity.this, takePictureIntent);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    startActivityForResult(takePictureIntent, PICK_IMAGE_CAMERA);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // The gallery opens through the permission check, either at once or after the
                    // grant reaches onRequestPermissionsResult.
                    isStoragePermissionGranted();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }

        if (v == btnSelEmployeer) {
            openDialogForGeneral(EditProfileActivity.this, btnSelEmployeer, employeeTypeList);
        }
    }

    /**
     * Copies the form into the fields the background task reads, then checks first name, last name
     * and phone in that order. The first empty field gets a message and the focus, and the task
     * starts only when all three are non-empty. A field holding only spaces passes the check. The
     * email comes from a TextView and is not checked.
     */
    private void CheckUpdateProfile() {
        fnm = edtFnm.getText().toString();
        lnm = edtLnm.getText().toString();
        email = tvEmail.getText().toString();
        phone = edtPhone.getText().toString();

        if (fnm.equals("")) {
            Utils.ShowSnackBar(baseContext, getResources().getString(R.string.profile_Fnm_null));
            edtFnm.requestFocus();
        } else if (lnm.equals("")) {
            Utils.ShowSnackBar(baseContext, getResources().getString(R.string.profile_Lnm_null));
            edtLnm.requestFocus();
        } else if (phone.equals("")) {
            Utils.ShowSnackBar(baseContext, getResources().getString(R.string.profile_phone_null));
            edtPhone.requestFocus();
        } else {
            new updateProfileRequest().execute();
        }
    }

    /**
     * Shows a single-choice dialog over list, with the checked row taken from
     * selectedPosDialogEmployeer. Tapping a row stores its index, writes the text to v and to
     * emplType, and closes the dialog. For example, tapping row 1 sets both the button and
     * emplType to Constants.Employee_Other.
     */
    public void openDialogForGeneral(Activity context, final TextView v, final ArrayList<String> list) {
        final CharSequence[] items = list.toArray(new CharSequence[list.size()]);

        // alertDialog is reassigned before show, so the dismiss call in the row listener closes
        // this dialog.
        alertDialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        selectedPosDialog = selectedPosDialogEmployeer;

        builder.setTitle("Select Employeer");
        builder.setSingleChoiceItems(items, selectedPosDialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedPosDialogEmployeer = which;
                v.setText(list.get(which));

                emplType = list.get(which);
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. A cancelled camera, gallery or crop leaves the preview and
        // fileProfile unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_IMAGE_CAMERA) {
                Log.e("!_!_SENDD ?>>", fileUri + " Img Name :");
                try {
                    imgFileName = "covor_" + Utils.getCurruntTimeStamp();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    // Crop_Activity gets the source Uri and a 1600 by 1600 size as strings. It
                    // also gets the path and name read from Utils.mCurrentPhotoPath and
                    // Utils.fileName. Its result comes back under code 525.
                    Intent i = new Intent(getApplicationContext(), Crop_Activity.class);
                    i.putExtra("fileUri", fileUri.toString());
                    i.putExtra("width", "1600");
                    i.putExtra("height", "1600");
                    i.putExtra("imgStrPath", Utils.mCurrentPhotoPath);
                    i.putExtra("fileName", Utils.fileName);
                    startActivityForResult(i, 525);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else if (requestCode == PICK_IMAGE_GALLERY) {
                Log.e("!_!_SENDD ?>>", "" + data.getData());
                // The gallery Uri is first resolved to a file path and then goes to the same crop
                // step.
                pickImageFromGallery(data.getData());
            }

            // This is checked apart from the camera and gallery branches. The "myFileName" extra
            // holds the cropped image as a plain path, parsed as a Uri.
            if (requestCode == 525) {
                Log.e("!_!525 Data Crop ?>>", "" + data.getStringExtra("myFileName"));
                try {
                    Uri myUri = Uri.parse(data.getStringExtra("myFileName"));
                    // When compression returns a file, that file becomes the upload and the
                    // preview loads from the crop path. Otherwise setImageToPhoto uses the crop
                    // file itself and shows the file_null message.
                    File imgFile = Utils.getCompressImage(EditProfileActivity.this, getContentResolver(),
                            myUri, "profile", false);
                    if (imgFile != null) {
                        setImageandSaveDestination(myUri, imgFile, "");
                    } else {
                        setImageToPhoto(myUri);
                        Utils.ShowSnackBar(EditProfileActivity.this, getString(R.string.file_null));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Resolves the Uri to a path through getPath and uses that file as the upload. The preview
     * changes only when Utils.bitmap is non-null.
     */
    public void setImageToPhoto(Uri imageToPhoto) {
        try {
            fileProfile = new File(getPath(imageToPhoto));
            if (Utils.bitmap != null) {
                imgProfilePic.setImageBitmap(Utils.bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The upload is the compressed destination, while the preview loads the original uri read as a
     * file path. This matches the plain-path Uri that comes from the crop result.
     */
    private void setImageandSaveDestination(Uri uri, File destination, String imgSelectFlag) {
        try {
            fileProfile = destination;
            Glide.with(getApplicationContext()).load(new File(String.valueOf(uri))).into(imgProfilePic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the MediaStore DATA column of the picked Uri to get a file path, and closes the cursor
     * in finally. When the path is null, nothing further happens. Otherwise the crop starts with
     * both the Uri and picturePath and an empty fileName.
     */
    @SuppressWarnings("deprecation")
    void pickImageFromGallery(Uri uri) {
        try {
            Uri selectedImage = uri;
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            String picturePath;
            try {
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
            if (picturePath != null) {
                try {
                    Intent i = new Intent(getApplicationContext(), Crop_Activity.class);
                    i.putExtra("fileUri", selectedImage.toString());
                    i.putExtra("width", "1600");
                    i.putExtra("height", "1600");
                    i.putExtra("imgStrPath", selectedImage.toString());
                    i.putExtra("fileName", "");
                    i.putExtra("picturePath", picturePath);
                    startActivityForResult(i, 525);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first column of the first row and keeps the text after the last ':', for example
     * "image:42" gives "42". It then looks up that _ID in external images to read DATA. A missing
     * row throws, and callers catch it. A plain path (no scheme) is answered as it is.
     */
    public String getPath(Uri uri) {
        if (uri.getScheme() == null) return uri.getPath();
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        cursor.close();
        cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }

    /**
     * From API 23, when WRITE_EXTERNAL_STORAGE is not granted, it asks for it with request code 10
     * and the picker opens from onRequestPermissionsResult. On older APIs, or when the permission
     * is already held, the picker opens at once.
     */
    public void isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            int hasWriteContactsPermission = checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        10);
            } else {
                showFileChooser();
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.e("Test", "5");
            showFileChooser();
        }
    }

    private void showFileChooser() {
        // Picks from external images. The chosen Uri comes back in the result's getData under
        // PICK_IMAGE_GALLERY.
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, PICK_IMAGE_GALLERY);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10:
                // An empty grantResults array is treated as a denial, the same as a refused
                // permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showFileChooser();
                } else {
                    Toast.makeText(this, "Permission Denied!", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * onPreExecute shows the progress dialog and doInBackground sends the multipart POST.
     * onPostExecute parses the reply and dismisses the dialog. The field values were fixed by
     * CheckUpdateProfile before execute.
     */
    private class updateProfileRequest extends AsyncTask<Void, String, String> {
        @Override
        protected void onPreExecute() {
            Utils.Pdialog(baseContext);
            Log.e("!+@@+>>DataPass->", fnm + " " + lnm + " " + email + " " + Preferences.getPREF_User_Id() + " " + phone + " " + emplType);
        }

        @Override
        protected String doInBackground(Void... params) {
            //webservice
            String result = "";
            // On any exception, result stays as the empty string and goes to onPostExecute
            // unchanged.
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(Constants.MAIN_URL + Constants.UPDATE_PROFILE);
                // The server key and the stored user token go as request headers.
                post.setHeader("key", Constants.Server_key);
                post.setHeader("token", Preferences.getPrefToken());
                MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
                entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                entityBuilder.addTextBody("first_name", fnm);
                entityBuilder.addTextBody("last_name", lnm);
                entityBuilder.addTextBody("email", email);
                entityBuilder.addTextBody("user_master_id", Preferences.getPREF_User_Id());
                entityBuilder.addTextBody("phone_no", phone);
                entityBuilder.addTextBody("employeer", emplType);

                // The image part is added only when an image was picked and processed.
                if (fileProfile != null) {
                    entityBuilder.addBinaryBody("profile_image", fileProfile);
                }

                HttpEntity entity = entityBuilder.build();
                post.setEntity(entity);
                HttpResponse response = client.execute(post);
                HttpEntity httpEntity = response.getEntity();
                result = EntityUtils.toString(httpEntity);

                Log.e("!+@@+>>Rslt->", result);
                Utils.printLog("!_@@_EdipProfile>--result-->\n", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Log.e("!+@+>>", result);
                JSONObject jsonObj = new JSONObject(result);
                String resMsg = jsonObj.getString("ResponseMsg");
                // ResponseCode "1" means success. Any other code only shows ResponseMsg. A success
                // reply without a "data" object stores nothing and shows no message, but the
                // dialog is still dismissed.
                if (jsonObj.getString("ResponseCode").equals("1")) {
                    if (jsonObj.has("data")) {
                        JSONObject dataObj = jsonObj.getJSONObject("data");
                        String first_name = dataObj.optString("first_name");
                        String last_name = dataObj.optString("last_name");
                        String email = dataObj.optString("email");
                        String phone_no = dataObj.optString("phone_no");
                        String employeer = dataObj.optString("employeer");
                        String profile_image = dataObj.optString("profile_image");
                        String profile_thumb_image = dataObj.optString("profile_thumb_image");

                        Preferences.setPREF_First_Name(first_name);
                        Preferences.setPREF_Lsst_Name(last_name);
                        Preferences.setPREF_Email(email);
                        Preferences.setPREF_Phone(phone_no);
                        Preferences.setPREF_Emply_type(employeer);
                        // Preferences keep full image addresses, built by adding the returned file
                        // names to two different base constants for the full image and the
                        // thumbnail.
                        Preferences.setPREF_User_Profile(Constants.IMAGE_URL + profile_image);
                        Preferences.setPREF_User_Image_thumb(Constants.IMAGE_URL_THUMB + profile_thumb_image);

                        try {
                            // The user's node under Firebase_RootName gets the names, the bare
                            // thumbnail file name (without the base address) and the FCM token.
                            // updateChildren changes only these keys, and a failure here is caught
                            // so that the screen update still runs.
                            HashMap<String, Object> hmData = new HashMap<>();
                            hmData.put("fnm", first_name);
                            hmData.put("lnm", last_name);
                            hmData.put("profile_pic", profile_thumb_image);
                            hmData.put("fcm_token", Preferences.getPrefFCMToken());

                            ref.child(Constants.Firebase_RootName).child(Preferences.getPREF_User_Id())
                                    .updateChildren(hmData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Redraws the form from the Preferences values just saved.
                        setProfileData();
                        Utils.ShowSnackBar(baseContext, resMsg);
                    }
                } else {
                    Utils.ShowSnackBar(baseContext, resMsg);
                }
                Utils.Pdialog_dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                // a failed request or unparsable reply must not leave the progress dialog open
                Utils.Pdialog_dismiss();
            }
            super.onPostExecute(result);
        }
    }
}
