/*
 * Collects a user's sign-up details plus up to six images (a profile picture and five document
 * photos), checks the form, and registers the account with the server. Tapping an image slot
 * records its flag in imageSelectionFlag and opens a camera/gallery chooser; onActivityResult
 * routes the result either through Crop_Activity (request 525) or straight to compression, then
 * stores the resulting File in that slot's field and shows a preview. The sign-up button runs
 * checkSignUp, then the Volley email check in checkEmailFirst, and only its success starts the
 * createSignUp AsyncTask that uploads everything as one multipart form. On a successful reply the
 * returned profile is saved to Preferences, user and channel nodes are written to Firebase, and
 * ConfirmationActivity replaces this screen. fileUri and imageSelectionFlag are the state that
 * spans the camera round trip, so both are saved in the instance state.
 */
package com.brivalin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.brivalin.CloudUKApplication;
import com.brivalin.R;
import com.brivalin.common.Constants;
import com.brivalin.common.Preferences;
import com.brivalin.common.Utils;
import com.firebase.client.Firebase;
import com.google.firebase.database.ServerValue;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that onRequestPermissionsResult answers by reopening the image chooser; it must
     * equal the code passed when the permission request is made, or the result falls to the
     * default branch and is ignored.
     */
    final int PERMISSION_REQUEST_CODE = 555;
    EditText edtFnm, edtLnm, edtEmail, edtPhone, edtPassword, edtRePassword, edtregistrationNumber;
    private LinearLayout llBack;
    private Button btnSignUp, btnSelEmployeer;
    private CircleImageView profile_image;
    private ImageView ivPcoLicence, ivMOT, ivPcoVehLic, ivInsurance, ivCarLogBook, ivPcoLicenceIcon, ivMOTIcon, ivPcoVehLicIcon, ivInsuranceIcon, ivCarLogBookIcon;
    private TextView ivPcoLicenceTxt, ivMOTTxt, ivPcoVehLicTxt, ivInsuranceTxt, ivCarLogBookTxt;
    private Spinner spnEmployee;
    /**
     * Checked item handed to the single-choice list, where -1 means nothing is checked; it is
     * refreshed from selectedPosDialogEmployeer each time the dialog opens.
     */
    int selectedPosDialog = -1;
    /**
     * Snapshots of the form fields taken by checkSignUp; checkEmailFirst and createSignUp read
     * these fields rather than the EditTexts, so after validation phone holds the +44 form.
     */
    String fnm = "", lnm = "", email = "", phone = "", password = "", re_password = "", regNumber = "";
    public Firebase ref;

    private String imgFileName = "";
    private Uri fileUri; // file url to store the camera image
    /**
     * Last compressed file from a document camera shot, handed on to setImageandSaveDestination as
     * that slot's upload file.
     */
    private File destination = null;

    /**
     * One upload file per slot, where null means the slot has no image yet. checkSignUp refuses to
     * continue while fileProfile is null, and createSignUp substitutes a generated image for any
     * document file still null.
     */
    private File fileProfile = null, filePcoLic = null, fileMot = null, filePcoVehLic = null, fileInsurnce = null, fileCarLogBook = null;

    /**
     * Slot the current camera or gallery pick belongs to, one of the FLG_ constants. It is set
     * before the chooser opens, cleared on cancel, and read when the result returns; an empty
     * value matches no slot, so both setter methods then store nothing.
     */
    private String imageSelectionFlag = "";
    /**
     * Slot keys compared with equalsIgnoreCase against imageSelectionFlag; each value must stay
     * distinct or two slots would receive the same image.
     */
    private static final String FLG_profile_image = "1";
    private static final String FLG_ivPcoLicence = "2";
    private static final String FLG_ivMOT = "3";
    private static final String FLG_ivPcoVehLic = "4";
    private static final String FLG_ivInsurance = "5";
    private static final String FLG_ivCarLogBook = "6";

    private AlertDialog alertDialog;
    /**
     * Index of the chosen employer in the dialog list, kept so that reopening the dialog shows the
     * earlier choice checked.
     */
    private int selectedPosDialogEmployeer = -1;
    /**
     * Label of the chosen employer; while it is empty checkSignUp blocks sign-up, otherwise it is
     * sent as the employeer form field.
     */
    private String employee_type = "";
    /**
     * Identifier read from TelephonyManager in init and sent as device_id; it stays empty if
     * reading it throws.
     */
    private String device_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Restores the pending camera Uri and slot written by onSaveInstanceState, so a camera
        // result that arrives after the activity was recreated can still be routed to the right
        // slot.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
            imageSelectionFlag = savedInstanceState.getString("imageSelectionFlag");
        }
        // Firebase
        Firebase.setAndroidContext(this);
        // Root reference used by createSignUp for the user and channel writes; setAndroidContext
        // has to run before this constructor.
        ref = new Firebase(Constants.FIREBASE_URL);
        init();
    }

    /** The camera may outlive this instance; the recreated one needs the photo's Uri and slot. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("fileUri", fileUri);
        outState.putString("imageSelectionFlag", imageSelectionFlag);
    }

    /**
     * Binds the views, makes sure the app's image folder exists on external storage, reads the
     * device id, and routes every clickable view to onClick. The folder creation and the device id
     * read each sit in their own try block, so a failure in either is only logged and the screen
     * still loads.
     */
    private void init() {
        edtFnm = (EditText) findViewById(R.id.edtFnm);
        edtLnm = (EditText) findViewById(R.id.edtLnm);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtPhone = (EditText) findViewById(R.id.edtPhone);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtRePassword = (EditText) findViewById(R.id.edtRePassword);
        edtregistrationNumber = (EditText) findViewById(R.id.edtRegistrationNumber);
        try {
            File mydir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.folder_app_name) + "/"); //create folder to store images
            if (!mydir.exists()) {
                mydir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            device_id = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        llBack = (LinearLayout) findViewById(R.id.llBack);
        btnSignUp = (Button) findViewById(R.id.btnSignUp);
        profile_image = (CircleImageView) findViewById(R.id.profile_image);
        ivPcoLicence = (ImageView) findViewById(R.id.ivPcoLicence);
        ivMOT = (ImageView) findViewById(R.id.ivMOT);
        ivPcoVehLic = (ImageView) findViewById(R.id.ivPcoVehLic);
        ivInsurance = (ImageView) findViewById(R.id.ivInsurance);
        ivCarLogBook = (ImageView) findViewById(R.id.ivCarLogBook);

        btnSelEmployeer = (Button) findViewById(R.id.btnSelEmployeer);
        ivPcoLicenceIcon = (ImageView) findViewById(R.id.ivPcoLicenceIcon);
        ivMOTIcon = (ImageView) findViewById(R.id.ivMOTIcon);
        ivPcoVehLicIcon = (ImageView) findViewById(R.id.ivPcoVehLicIcon);
        ivInsuranceIcon = (ImageView) findViewById(R.id.ivInsuranceIcon);
        ivCarLogBookIcon = (ImageView) findViewById(R.id.ivCarLogBookIcon);

        ivPcoLicenceTxt = (TextView) findViewById(R.id.ivPcoLicenceTxt);
        ivMOTTxt = (TextView) findViewById(R.id.ivMOTTxt);
        ivPcoVehLicTxt = (TextView) findViewById(R.id.ivPcoVehLicTxt);
        ivInsuranceTxt = (TextView) findViewById(R.id.ivInsuranceTxt);
        ivCarLogBookTxt = (TextView) findViewById(R.id.ivCarLogBookTxt);


        llBack.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);

        btnSelEmployeer.setOnClickListener(this);

        // Each document slot responds to both its image and its overlay icon; onClick maps both
        // views to the same flag.
        profile_image.setOnClickListener(this);
        ivPcoLicence.setOnClickListener(this);
        ivPcoLicenceIcon.setOnClickListener(this);
        ivMOT.setOnClickListener(this);
        ivMOTIcon.setOnClickListener(this);
        ivPcoVehLic.setOnClickListener(this);
        ivPcoVehLicIcon.setOnClickListener(this);
        ivInsurance.setOnClickListener(this);
        ivInsuranceIcon.setOnClickListener(this);
        ivCarLogBook.setOnClickListener(this);
        ivCarLogBookIcon.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only grantResults[0] is checked, so the first requested permission alone decides
                // between reopening the chooser and showing the refusal snackbar.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openselDialog();
                } else
                    Utils.ShowSnackBar(baseContext, "You must have to allow camera permission to use this application.");
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Separate if statements rather than else-if; each view is compared by identity and
        // matches at most one branch, so a tap runs a single action.
        if (v == llBack) finish();

        if (v == btnSelEmployeer) {
            // The dialog copies the chosen label into the button text and into employee_type, so
            // these strings are exactly the values the server receives.
            ArrayList<String> list = new ArrayList<>();
            list.add("Uber");
            list.add("Other");
            openDialogForGeneral(SignUpActivity.this, btnSelEmployeer, list);
        }

        if (v == btnSignUp) checkSignUp();

        if (v == profile_image) OpenCameraGalleryDialog(FLG_profile_image);

        if (v == ivPcoLicenceIcon || v == ivPcoLicence) OpenCameraGalleryDialog(FLG_ivPcoLicence);

        if (v == ivMOTIcon || v == ivMOT) OpenCameraGalleryDialog(FLG_ivMOT);

        if (v == ivPcoVehLicIcon || v == ivPcoVehLic) OpenCameraGalleryDialog(FLG_ivPcoVehLic);

        if (v == ivInsuranceIcon || v == ivInsurance) OpenCameraGalleryDialog(FLG_ivInsurance);

        if (v == ivCarLogBookIcon || v == ivCarLogBook) OpenCameraGalleryDialog(FLG_ivCarLogBook);
    }

    /**
     * Reads every field, then runs an else-if chain, so only the first failing rule is reported
     * and its field focused. The order is profile picture, first name, last name, email presence
     * and format, phone presence, leading zero, length, password, confirmation, match,
     * registration number, and finally employer.
     */
    private void checkSignUp() {
        fnm = edtFnm.getText().toString();
        lnm = edtLnm.getText().toString();
        email = edtEmail.getText().toString();
        phone = edtPhone.getText().toString();
        password = edtPassword.getText().toString();
        re_password = edtRePassword.getText().toString();
        regNumber = edtregistrationNumber.getText().toString();

        if (fileProfile == null) {
            Utils.ShowSnackBar(baseContext, getResources().getString(R.string.profile_pic_null));
        } else if (fnm.equals("")) {
            Utils.ShowSnackBar(baseContext, getResources().getString(R.string.profile_Fnm_null));
            edtFnm.requestFocus();
        } else if (lnm.equals("")) {
            Utils.ShowSnackBar(baseContext, getResources().getString(R.string.profile_Lnm_null));
            edtLnm.requestFocus();
        } else if (email.equals("")) {
            Utils.ShowSnackBar(baseContext, getResources().getString(R.string.profile_email_null));
            edtEmail.requestFocus();
        } else if (!Utils.isValidEmaillId(email)) {
            Utils.ShowSnackBar(baseContext, getResources().getString(R.string.profile_email_invalid));
            edtEmail.requestFocus();
        } else if (phone.equals("")) {
            Utils.ShowSnackBar(baseContext, getResources().getString(R.string.profile_phone_null));
            edtPhone.requestFocus();
        } else if (phone.length() > 0 && phone.substring(0, 1).equals("0")) {
            Utils.ShowSnackBar(baseContext, getResources().getString(R.string.profile_phone_error));
            edtPhone.requestFocus();
        } else if (phone.length() != 10) {
            Utils.ShowSnackBar(baseContext, getResources().getString(R.string.profile_phone_length));
            edtPhone.requestFocus();
        } else if (password.equals("")) {
            Utils.ShowSnackBar(baseContext, getResources().getString(R.string.profile_password_null));
            edtPassword.requestFocus();
        } else if (re_password.equals("")) {
            Utils.ShowSnackBar(baseContext, getResources().getString(R.string.profile_re_password_null));
            edtRePassword.requestFocus();
        } else if (!re_password.equals(password)) {
            Utils.ShowSnackBar(baseContext, getResources().getString(R.string.profile_password_not_match));
            edtPassword.requestFocus();
            edtPassword.setText("");
            edtRePassword.setText("");
        } else if (regNumber.equals("")) {
            Utils.ShowSnackBar(baseContext, getResources().getString(R.string.profile_registration_null));
            edtregistrationNumber.requestFocus();
        } else if (employee_type.equals("")) {
            Utils.ShowSnackBar(baseContext, getResources().getString(R.string.profile_employee_type));
        } else {
            // The prefix is added only after every rule passes; phone then holds, for example,
            // +447123456789, which createSignUp sends as phone_no. A later tap rereads the
            // EditText, so the prefix is never doubled.
            phone = "+44" + phone;
            Log.e("PhoneNumber:", "" + phone);
            // Sign-up continues only from the success callback of the email check.
            checkEmailFirst();
        }
    }

    @SuppressWarnings("deprecation")
    private class createSignUp extends AsyncTask<Void, String, String> {
        @Override
        protected void onPreExecute() {
            Utils.Pdialog(baseContext);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays empty if building the request, sending it or reading the reply throws;
            // onPostExecute then fails to parse the empty text, the catch absorbs that, and
            // finally dismisses the dialog.
            String result = "";
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(Constants.MAIN_URL + Constants.USER_SIGNUP);
                post.setHeader("key", Constants.Server_key);
                MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
                entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                entityBuilder.addTextBody("device_udid", Preferences.getPrefFCMToken());
                entityBuilder.addTextBody("device_type", "Android");
                entityBuilder.addTextBody("device_id", device_id);
                entityBuilder.addTextBody("first_name", fnm);
                entityBuilder.addTextBody("last_name", lnm);
                entityBuilder.addTextBody("email", email);
                // The password field carries the value returned by Utils.convertToMD5, not the
                // typed text.
                entityBuilder.addTextBody("password", Utils.convertToMD5(password));
                entityBuilder.addTextBody("phone_no", phone);
                entityBuilder.addTextBody("vehicleRegNo", regNumber);
                entityBuilder.addTextBody("employeer", employee_type);
                File file = changeDrawableToFile();// R.drawable.address, for a document not selected
                // Each document part gets its chosen file when one is set; otherwise it gets the
                // single generated file, which is shared by every missing slot.
                entityBuilder.addBinaryBody("pco_license", filePcoLic != null ? filePcoLic : file);
                entityBuilder.addBinaryBody("mot", fileMot != null ? fileMot : file);
                entityBuilder.addBinaryBody("insurance", fileInsurnce != null ? fileInsurnce : file);
                entityBuilder.addBinaryBody("pco_vehicle_license", filePcoVehLic != null ? filePcoVehLic : file);
                entityBuilder.addBinaryBody("car_log_book", fileCarLogBook != null ? fileCarLogBook : file);

                // checkSignUp refuses to start this task without fileProfile, so in practice this
                // part is present.
                if (fileProfile != null)
                    entityBuilder.addBinaryBody("profile_image", fileProfile);
                HttpEntity entity = entityBuilder.build();
                post.setEntity(entity);
                HttpResponse response = client.execute(post);
                HttpEntity httpEntity = response.getEntity();
                // The whole reply body is read into a string for onPostExecute.
                result = EntityUtils.toString(httpEntity);
                Log.e("!+@@+>>Resil", result);
                Utils.printLog("!_@@_SignUp>--result-->\n", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(String result) {
            try {
                Log.e("!+@+>>", result);
                JSONObject jsonObj = new JSONObject(result);
                String resMsg = jsonObj.getString("ResponseMsg");
                if (jsonObj.getString("ResponseCode").equals("1")) {
                    if (jsonObj.has("data")) {
                        JSONObject dataObj = jsonObj.getJSONObject("data");
                        // optString returns an empty string for an absent key, so missing fields
                        // are stored as empty text, and missing image names turn into the bare
                        // base URL.
                        String user_id = dataObj.optString("user_master_id");
                        String first_name = dataObj.optString("first_name");
                        String last_name = dataObj.optString("last_name");
                        String email = dataObj.optString("email");
                        String phone_no = dataObj.optString("phone_no");
                        String employeer = dataObj.optString("employeer");
                        String profile_image = dataObj.optString("profile_image");
                        String profile_thumb_image = dataObj.optString("profile_thumb_image");
                        String is_verified = dataObj.optString("is_verified");
                        String token = dataObj.optString("token");
                        String is_admin = dataObj.optString("is_admin");
                        String is_subscription = dataObj.optString("is_subscription");
                        String created_date_unix = dataObj.optString("created_timestamp");

                        String pco_license = dataObj.optString("pco_license");
                        String mot = dataObj.optString("mot");
                        String insurance = dataObj.optString("insurance");
                        String pco_vehicle_license = dataObj.optString("pco_vehicle_license");
                        String car_log_book = dataObj.optString("car_log_book");

                        // The server returns file names; full URLs are stored by prefixing the
                        // image base URL, and the profile thumbnail uses the thumbnail base
                        // instead.
                        Preferences.setPrefDocPcoLic(Constants.IMAGE_URL + pco_license);
                        Preferences.setPrefDocMot(Constants.IMAGE_URL + mot);
                        Preferences.setPrefDocIns(Constants.IMAGE_URL + insurance);
                        Preferences.setPrefDocPcoVehLic(Constants.IMAGE_URL + pco_vehicle_license);
                        Preferences.setPrefDocCarLogBook(Constants.IMAGE_URL + car_log_book);

                        Preferences.setPREF_User_Id(user_id);
                        Preferences.setPREF_First_Name(first_name);
                        Preferences.setPREF_Lsst_Name(last_name);
                        Preferences.setPREF_Email(email);
                        Preferences.setPREF_Phone(phone_no);
                        Preferences.setPREF_Emply_type(employeer);

                        Preferences.setPREF_User_Profile(Constants.IMAGE_URL + profile_image);
                        Preferences.setPREF_User_Image_thumb(Constants.IMAGE_URL_THUMB + profile_thumb_image);

                        Preferences.setPrefToken(token);
                        Preferences.setPREF_Is_Admin(is_admin);
                        Preferences.setPREF_Is_SubScribe(is_subscription);
                        Preferences.setPREF_Is_Verify(is_verified);
                        try {
                            Preferences.setPREF_Created_Date(created_date_unix);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Firebase user node
                        if (user_id != null) {
                            try {
                                // Writes the user under Firebase_RootName keyed by user_id;
                                // updateChildren replaces only that child and leaves other users
                                // untouched. ServerValue.TIMESTAMP asks the database to fill in
                                // its own time.
                                HashMap hmData = new HashMap();
                                hmData.put("fnm", first_name);
                                hmData.put("lnm", last_name);
                                hmData.put("profile_pic", profile_thumb_image);
                                hmData.put("fcm_token", "");
                                hmData.put("time", ServerValue.TIMESTAMP);
                                HashMap<String, Object> hmUsrAdd = new HashMap<>();
                                hmUsrAdd.put(user_id, hmData);
                                ref.child(Constants.Firebase_RootName).updateChildren(hmUsrAdd);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Firebase_Channel
                        try {
                            // Creates the chat channel named user_id + "_" + CloudUkAdmin with
                            // zeroed unread counts and online flags for both sides and an empty
                            // last message. The per-user keys read the id back from Preferences,
                            // which was set above, so they agree with user_id.
                            HashMap hmData = new HashMap();
                            hmData.put(Preferences.getPREF_User_Id() + "unReadMsgCount", 0);
                            hmData.put("is" + Preferences.getPREF_User_Id() + "Online", 0);
                            hmData.put(Constants.CloudUkAdmin + "unReadMsgCount", 0);
                            hmData.put("is" + Constants.CloudUkAdmin + "Online", 0);
                            hmData.put("last_message", "");
                            hmData.put("last_message_time", 0);
                            HashMap<String, Object> hmChannel = new HashMap<>();
                            hmChannel.put(user_id + "_" + Constants.CloudUkAdmin, hmData);
                            ref.child(Constants.Firebase_Channel).updateChildren(hmChannel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Utils.Pdialog_dismiss();
                        // NEW_TASK with CLEAR_TASK removes this activity and everything beneath
                        // it, so back cannot return to the sign-up form.
                        startActivity(new Intent(getApplicationContext(), ConfirmationActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                        Utils.ShowSnackBar(baseContext, resMsg);
                    }
                } else
                    Utils.ShowSnackBar(baseContext, resMsg);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Utils.Pdialog_dismiss();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Asks the server whether the email is acceptable before any images are uploaded. The progress
     * dialog opened here stays up on success because createSignUp takes over and dismisses it;
     * each failure path dismisses it here.
     */
    private void checkEmailFirst() {
        String url = Constants.MAIN_URL + Constants.USER_BEFORE_SIGNUP;
        Utils.Pdialog(baseContext);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.printLog("!_@@_Chng_resp_==> ", "" + response);
                try {
                    JSONObject job = new JSONObject(response);
                    String Res_msg = job.getString("ResponseMsg");
                    // Only ResponseCode "1", compared case-insensitively, continues to the upload;
                    // any other code shows the server's message.
                    if (job.getString("ResponseCode").equalsIgnoreCase("1")) {

                        new createSignUp().execute();

                    } else {
                        Utils.ShowSnackBar(baseContext, Res_msg);
                        Utils.Pdialog_dismiss();
                    }

                } catch (Exception e) {
                    // A parse failure shows the exception text itself in the snackbar.
                    Utils.ShowSnackBar(baseContext, "" + e);
                    Utils.Pdialog_dismiss();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged; the user sees the progress dialog close with no
                // message.
                Utils.printLog("ERROR ==> ", "" + error);
                Utils.Pdialog_dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams while building the body, so the email value at send time
                // is the one posted.
                params.put("email", email);
                Log.e("!_@@_Chngpass_prms::->", "" + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The same key header as the multipart upload in createSignUp.
                params.put("key", Constants.Server_key);
                return params;
            }

        };
        RequestQueue requestQueue = CloudUKApplication.getInstance().getRequestQueue();
        int socketTimeout = 60000;
        // A 60-second timeout with zero retries, so a slow reply fails once rather than sending
        // the check again.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);

    }

    /**
     * Shows the given labels as a single-choice list with the previous pick checked; tapping an
     * item writes the label into the view and into employee_type, then closes the dialog.
     * alertDialog is assigned before show, so the click handler, which can only run after show,
     * always sees the created dialog.
     */
    public void openDialogForGeneral(Activity context, TextView v, ArrayList<String> list) {
        CharSequence[] itemLabels = list.toArray(new CharSequence[list.size()]);
        alertDialog = null;
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        selectedPosDialog = selectedPosDialogEmployeer;
        builder.setTitle("Select Employeer");
        builder.setSingleChoiceItems(itemLabels, selectedPosDialog, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectedPosDialogEmployeer = which;
                v.setText(list.get(which));
                employee_type = list.get(which);
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Records which slot the pick is for before the chooser opens, so the result can be routed
     * when it returns.
     */
    private void OpenCameraGalleryDialog(String flagForImageSel) {
        imageSelectionFlag = flagForImageSel;
        openselDialog();
    }

    /**
     * Builds the chooser through Utils.createImageChooser with three handlers in order: camera,
     * gallery and cancel. Only cancel clears imageSelectionFlag.
     */
    private void openselDialog() {
        final Dialog dialog = new Dialog(this);
        Utils.createImageChooser(SignUpActivity.this, dialog, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The Uri is kept in fileUri because the camera writes into it and returns no
                // data; onActivityResult reads it back. It is null when no camera app resolves the
                // intent or the image file cannot be created.
                fileUri = dispatchTakePictureIntent(SignUpActivity.this, takePictureIntent);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(takePictureIntent, PICK_IMAGE_CAMERA); // CAMERA
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // API 19 and below use ACTION_GET_CONTENT with the openable category, while newer
                // versions pick directly from the media store; both return under
                // PICK_IMAGE_GALLERY.
                if (Build.VERSION.SDK_INT <= 19) {
                    Intent i = new Intent();
                    i.setType("image/*");
                    i.setAction(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(i, PICK_IMAGE_GALLERY); // GALLERY
                } else if (Build.VERSION.SDK_INT > 19) {
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, PICK_IMAGE_GALLERY); // GALLERY
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                imageSelectionFlag = "";
            }
        });
    }

    /**
     * Request codes for the chooser; crop results return under the literal 525, which has to
     * differ from both.
     */
    private static final int PICK_IMAGE_CAMERA = 111;
    private static final int PICK_IMAGE_GALLERY = 222;

    /**
     * Returns a FileProvider content Uri for a new file from Utils.createImageFile, or null when
     * no activity handles the capture intent or file creation throws IOException. The authority
     * string must match the one the FileProvider is registered under, or getUriForFile throws.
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
                        "com.brivalin.fileprovider", photoFile);
            }
        }
        return photoURI;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == PICK_IMAGE_CAMERA) {
                if (imageSelectionFlag.equalsIgnoreCase(FLG_profile_image)) {
                    Log.e("!_!_SENDD ?>>", fileUri + " Img Name :");
                    try {
                        imgFileName = "covor_" + Utils.getCurruntTimeStamp();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Intent i = new Intent(getApplicationContext(), Crop_Activity.class);
                        i.putExtra("fileUri", fileUri.toString());
                        i.putExtra("width", "1600");
                        i.putExtra("height", "1600");
                        // The crop screen receives both the Uri and the path and name that Utils
                        // recorded in static fields when the camera file was created.
                        i.putExtra("imgStrPath", Utils.mCurrentPhotoPath);
                        i.putExtra("fileName", Utils.fileName);
                        startActivityForResult(i, 525);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Document shots skip cropping: the Uri is resolved to a file path and
                    // compressed under the slot flag; the path is shown as the preview while the
                    // compressed file is kept for upload.
                    String path = Utils.getRealPathFromURI(baseContext, fileUri);
                    Log.e("!_!_Others->>", fileUri + ">-flag->" + imageSelectionFlag);
                    destination = Utils.getCompressImage(this, getContentResolver(), Uri.parse(path), imageSelectionFlag, true);
                    setImageandSaveDestination(Uri.parse(path), destination, imageSelectionFlag);
                }
            } else if (requestCode == PICK_IMAGE_GALLERY) {
                // data is read only on the gallery branch, because a camera result with
                // EXTRA_OUTPUT set carries its image in fileUri instead.
                Log.e("!_!_SENDD ?>>", "" + data.getData());
                pickImageFromGallery(data.getData());
            }

            if (requestCode == 525) {
                Log.e("!_!525 Data Crop ?>>", "" + data.getStringExtra("myFileName"));
                try {
                    // The crop screen answers with a plain path in myFileName; parsing it gives a
                    // Uri without a scheme, which getPath returns as is.
                    Uri myUri = Uri.parse(data.getStringExtra("myFileName"));
                    File imgFile = Utils.getCompressImage(this, this.getContentResolver(), myUri, imageSelectionFlag, false);
                    if (imgFile != null && imgFile.exists())
                        setImageandSaveDestination(myUri, imgFile, imageSelectionFlag);
                    else
                        setImageToPhoto(myUri, imageSelectionFlag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fallback used when compression yields no file: shows the shared Utils.bitmap in the slot's
     * view and stores a File at the path getPath resolves. While Utils.bitmap is null nothing
     * changes, so the slot stays empty.
     */
    public void setImageToPhoto(Uri imageToPhoto, String imgSelectFlag) {
        try {
            if (Utils.bitmap != null) {
                if (imgSelectFlag.equalsIgnoreCase(FLG_profile_image)) {
                    fileProfile = new File(getPath(imageToPhoto));
                    profile_image.setImageBitmap(Utils.bitmap);
                } else if (imgSelectFlag.equalsIgnoreCase(FLG_ivPcoLicence)) {
                    filePcoLic = new File(getPath(imageToPhoto));
                    ivPcoLicence.setImageBitmap(Utils.bitmap);
                    ivPcoLicenceIcon.setVisibility(View.GONE);
                    ivPcoLicenceTxt.setVisibility(View.GONE);
                } else if (imgSelectFlag.equalsIgnoreCase(FLG_ivMOT)) {
                    fileMot = new File(getPath(imageToPhoto));
                    ivMOT.setImageBitmap(Utils.bitmap);
                    ivMOTIcon.setVisibility(View.GONE);
                    ivMOTTxt.setVisibility(View.GONE);
                } else if (imgSelectFlag.equalsIgnoreCase(FLG_ivPcoVehLic)) {
                    filePcoVehLic = new File(getPath(imageToPhoto));
                    ivPcoVehLic.setImageBitmap(Utils.bitmap);
                    ivPcoVehLicIcon.setVisibility(View.GONE);
                    ivPcoVehLicTxt.setVisibility(View.GONE);
                } else if (imgSelectFlag.equalsIgnoreCase(FLG_ivInsurance)) {
                    fileInsurnce = new File(getPath(imageToPhoto));
                    ivInsurance.setImageBitmap(Utils.bitmap);
                    ivInsuranceIcon.setVisibility(View.GONE);
                    ivInsuranceTxt.setVisibility(View.GONE);
                } else if (imgSelectFlag.equalsIgnoreCase(FLG_ivCarLogBook)) {
                    fileCarLogBook = new File(getPath(imageToPhoto));
                    ivCarLogBook.setImageBitmap(Utils.bitmap);
                    ivCarLogBookIcon.setVisibility(View.GONE);
                    ivCarLogBookTxt.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries the picked image's DATA column for a file path, then sends the Uri, that path and a
     * 1600 by 1600 size to the crop screen. A null path, or a query failure caught below, leaves
     * the slot unchanged with no message shown.
     */
    void pickImageFromGallery(Uri uri) {
        try {
            Uri selectedImage = uri;
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            String picturePath;
            try {
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
            } finally {
                // Closing in finally releases the cursor even when reading the column throws.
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
     * Two-step lookup: the first column of the Uri's row yields a document id, the text after its
     * last colon is taken as the media id, and the media store's DATA column for that id is the
     * path. For example, a first-column value of "image:42" gives id 42; a value with no colon is
     * used whole.
     */
    public String getPath(Uri uri) {

        if (uri.getScheme() == null) return uri.getPath(); // a plain path, as the crop screen answers
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        cursor.close();

        cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();

        return path;
    }

    /**
     * Stores the given file as the slot's upload file and loads the preview with Glide from a File
     * built from the Uri's text, which works because both callers pass a Uri parsed from a plain
     * path. Document slots also hide their icon and caption once filled.
     */
    private void setImageandSaveDestination(Uri uri, File destination, String imgSelectFlag) {
        try {
            if (imgSelectFlag.equalsIgnoreCase(FLG_profile_image)) {
                fileProfile = destination;
                Glide.with(getApplicationContext()).load(new File(String.valueOf(uri))).into(profile_image);
            } else if (imgSelectFlag.equalsIgnoreCase(FLG_ivPcoLicence)) {
                filePcoLic = destination;
                Glide.with(getApplicationContext()).load(new File(String.valueOf(uri))).into(ivPcoLicence);
                ivPcoLicenceIcon.setVisibility(View.GONE);
                ivPcoLicenceTxt.setVisibility(View.GONE);
            } else if (imgSelectFlag.equalsIgnoreCase(FLG_ivMOT)) {
                fileMot = destination;
                Glide.with(getApplicationContext()).load(new File(String.valueOf(uri))).into(ivMOT);
                ivMOTIcon.setVisibility(View.GONE);
                ivMOTTxt.setVisibility(View.GONE);
            } else if (imgSelectFlag.equalsIgnoreCase(FLG_ivPcoVehLic)) {
                filePcoVehLic = destination;
                Glide.with(getApplicationContext()).load(new File(String.valueOf(uri))).into(ivPcoVehLic);
                ivPcoVehLicIcon.setVisibility(View.GONE);
                ivPcoVehLicTxt.setVisibility(View.GONE);
            } else if (imgSelectFlag.equalsIgnoreCase(FLG_ivInsurance)) {
                fileInsurnce = destination;
                Glide.with(getApplicationContext()).load(new File(String.valueOf(uri))).into(ivInsurance);
                ivInsuranceIcon.setVisibility(View.GONE);
                ivInsuranceTxt.setVisibility(View.GONE);
            } else if (imgSelectFlag.equalsIgnoreCase(FLG_ivCarLogBook)) {
                fileCarLogBook = destination;
                Glide.with(getApplicationContext()).load(new File(String.valueOf(uri))).into(ivCarLogBook);
                ivCarLogBookIcon.setVisibility(View.GONE);
                ivCarLogBookTxt.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("IMAGE 1 setSave", "" + e);
        }
    }

    /**
     * Renders R.drawable.address to a PNG in the cache through encodeToFile; returns null when the
     * drawable is not a BitmapDrawable, since the failed cast is caught.
     */
    File changeDrawableToFile() {
        BitmapDrawable drawable;
        Bitmap bitmap;
        File bitmapdata = null;
        try {
            drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.address);
            bitmap = drawable.getBitmap();
            bitmapdata = encodeToFile(bitmap, SignUpActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error:", "" + e);
        }
        return bitmapdata;
    }

    /**
     * Writes the bitmap as a PNG to a file named test in the cache directory; FileOutputStream
     * truncates it first, so each call replaces the previous contents. The quality value 100 has
     * no effect for PNG. If writing throws, the error is logged and the same File object is still
     * returned.
     */
    public static File encodeToFile(Bitmap image, Context context) {
        File f = null;
        try {
            f = new File(context.getCacheDir(), "test");
            f.createNewFile();
            Bitmap bitmap = image;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.e("fileConvertError:", "" + e);
        }
        return f;
    }
}
