/*
 * Signs a user in against the server and routes them to a next screen based on flags in the reply.
 * onCreate binds Firebase to this context and creates the root reference. It then calls init,
 * which starts an FCM token fetch when none is stored, reads the device id and wires the click
 * listeners. onClick checks the email and password fields and only then calls UserLogin. UserLogin
 * posts a Volley request whose success callback stores the returned profile in Preferences, writes
 * tokens to Firebase nodes and starts the matching activity. The progress dialog opened before the
 * request is closed by the error callback and at the end of the success callback.
 */
package com.brivalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivalin.CloudUKApplication;
import com.brivalin.R;
import com.brivalin.common.Constants;
import com.brivalin.common.Preferences;
import com.brivalin.common.Utils;
import com.brivalin.firebase.FetchNewToken;
import com.firebase.client.Firebase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llSignUp;
    private TextView tvForgotPass;
    private Button btnLogin;
    private EditText edtUsername, edtPassword;

    /**
     * Stays empty if reading it in init throws, and is then sent as an empty device_id parameter.
     */
    private String device_id = "";

    /**
     * Root reference at Constants.FIREBASE_URL. It is created in onCreate, so the login callbacks
     * that write child nodes can use it.
     */
    public Firebase ref;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The Android context must be set before any Firebase reference is constructed, so this
        // precedes the next line.
        Firebase.setAndroidContext(this);
        ref = new Firebase(Constants.FIREBASE_URL);

        init();
    }

    private void init() {
        try {
            // An empty stored token starts the FetchNewToken service. The fetch runs on its own,
            // so a login sent soon after may carry whatever getPrefFCMToken returns at that
            // moment.
            if (Preferences.getPrefFCMToken().length() <= 0) {
                Intent serviceIntent = new Intent(LoginActivity.this, FetchNewToken.class);
                startService(serviceIntent);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure here, such as a missing telephony service, is only printed, so the screen
        // still gets built.
        try {
            final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            device_id = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvForgotPass = (TextView) findViewById(R.id.tvForgotPass);
        llSignUp = (LinearLayout) findViewById(R.id.llSignUp);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        edtUsername = (EditText) findViewById(R.id.edtUsername);
        edtPassword = (EditText) findViewById(R.id.edtPassword);

        tvForgotPass.setOnClickListener(this);
        llSignUp.setOnClickListener(this);
        btnLogin.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // The three checks are separate ifs, but each view can match at most one of them.
        if (v == tvForgotPass) {
            Intent i = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
            startActivity(i);
        }
        if (v == llSignUp) {
            Intent i = new Intent(getApplicationContext(), SignUpActivity.class);
            startActivity(i);

        }

        if (v == btnLogin) {

            // Checks run in order: empty email, malformed email, then empty password. The first
            // failure shows its message and focuses that field, so UserLogin runs only with a
            // non-empty, valid-looking email and a non-empty password.
            if (edtUsername.getText().toString().equals("")) {
                Utils.ShowSnackBar(baseContext, getResources().getString(R.string.Login_email_null));
                edtUsername.requestFocus();
            } else if (!(Utils.isValidEmaillId(edtUsername.getText().toString()))) {
                Utils.ShowSnackBar(baseContext, getResources().getString(R.string.Login_email_invalid));
                edtUsername.requestFocus();
            } else if (edtPassword.getText().toString().equals("")) {
                Utils.ShowSnackBar(baseContext, getResources().getString(R.string.Login_password_null));
                edtPassword.requestFocus();
            } else {

                UserLogin();

            }

        }

    }

    /**
     * Opens the progress dialog and builds a POST to MAIN_URL + USER_LOGIN with form params and a
     * key header. It then queues the request on the application-wide RequestQueue, and the result
     * is handled later in the listeners.
     */
    private void UserLogin() {
        String url = Constants.MAIN_URL + Constants.USER_LOGIN;

        Utils.Pdialog(baseContext);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Utils.printLog("!_@@_Login_resp_==> ", response + "");
                try {
                    JSONObject job = new JSONObject(response);
                    String Res_msg = job.getString("ResponseMsg");
                    String Res_code = job.getString("ResponseCode");
                    // Only ResponseCode "1" (case ignored) counts as success; any other code shows
                    // ResponseMsg. A success without a "data" object just closes the dialog.
                    if (Res_code.equalsIgnoreCase("1")) {
                        if (job.has("data")) {
                            JSONObject dataObj = job.getJSONObject("data");

                            // optString returns an empty string for a missing key, so the fields
                            // read below hold "" rather than null when absent.
                            String user_id = dataObj.optString("user_master_id");
                            if (user_id == null) {
                                return;
                            } else {
                                String first_name = dataObj.optString("first_name");
                                String last_name = dataObj.optString("last_name");
                                String email = dataObj.optString("email");
                                String phone_no = dataObj.optString("phone_no");
                                String employeer = dataObj.optString("employeer");
                                String profile_image = dataObj.optString("profile_image");
                                String profile_thumb_image = dataObj.optString("profile_thumb_image");
                                String is_verified = dataObj.optString("is_verified");
                                String is_subscription = dataObj.optString("is_subscription");
                                String is_admin = dataObj.optString("is_admin");
                                String is_provider = dataObj.optString("is_provider");
                                // Set as a static before the routing below, so other code can read
                                // the provider flag without going through Preferences.
                                Utils.isProvider = is_provider;
                                String token = dataObj.optString("token");
                                String created_date = dataObj.optString("created_timestamp");
                                String pco_license = dataObj.optString("pco_license");
                                String mot = dataObj.optString("mot");
                                String insurance = dataObj.optString("insurance");
                                String pco_vehicle_license = dataObj.optString("pco_vehicle_license");
                                String car_log_book = dataObj.optString("car_log_book");


                                // Paths are stored as full URLs by prefixing IMAGE_URL, and the
                                // thumbnail uses IMAGE_URL_THUMB. An empty path therefore stores
                                // the bare prefix.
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
                                Preferences.setPREF_Is_Provider(is_provider);
                                Preferences.setPREF_Is_SubScribe(is_subscription);
                                Preferences.setPREF_Is_Verify(is_verified);

                                // Only this write has its own guard, so a failure here is printed
                                // and routing still goes ahead.
                                try {
                                    Preferences.setPREF_Created_Date(created_date);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Routing order is verified, then subscription, then admin. For
                                // example, is_verified "1", is_subscription "0" and is_admin "1"
                                // lands on TermsAndConditionActivity, not the admin screen. An
                                // is_admin value other than "0" or "1" starts nothing and leaves
                                // login open. Each route calls finish so this screen is closed.
                                if (is_verified.equals("0")) {
                                    startActivity(new Intent(getApplicationContext(), ConfirmationActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    finish();
                                } else if (is_subscription.equals("0")) {
                                    startActivity(new Intent(getApplicationContext(), TermsAndConditionActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    finish();
                                } else if (is_admin.equals("0")) {
                                    // A non-admin provider goes to the admin screen, and its token
                                    // is written under the shared admin-id node, the same as a
                                    // real admin below.
                                    if (is_provider.equals("1")) {
                                        try {

                                            HashMap<String, Object> hmData = new HashMap<String, Object>();
                                            hmData.put("fcm_token", Preferences.getPrefFCMToken());

                                            ref.child(Constants.Firebase_RootName + "/").child(Constants.CloudUk_Admin_ID).updateChildren(hmData);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        startActivity(new Intent(getApplicationContext(), Admin_MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                        finish();
                                    } else {

                                        try {

                                            // For a regular user, the name and the bare thumbnail
                                            // file name (without the URL prefix) go under the
                                            // user's own node. fcm_token is the stored token for
                                            // subscribers and an empty string otherwise.
                                            HashMap<String, Object> hmData = new HashMap<String, Object>();
                                            hmData.put("fnm", first_name);
                                            hmData.put("lnm", last_name);
                                            hmData.put("profile_pic", profile_thumb_image);

                                            if (is_subscription.equalsIgnoreCase("1")) {
                                                hmData.put("fcm_token", Preferences.getPrefFCMToken());

                                                try {
                                                    HashMap<String, Object> hmData1 = new HashMap<String, Object>();
                                                    hmData1.put(user_id, Preferences.getPrefFCMToken());

                                                    // For subscribers, adds an entry under PushTobeSend
                                                    // that maps the user id to the current token.
                                                    ref.child(Constants.Firebase_Channel + Constants.Firebase_GROUP_Channel + "/").child("PushTobeSend").updateChildren(hmData1);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            } else {
                                                hmData.put("fcm_token", "");
                                            }

                                            ref.child(Constants.Firebase_RootName + "/").child(user_id).updateChildren(hmData);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                        // Runs for every regular user whatever the subscription
                                        // value, writing the same user-id-to-token entry under
                                        // PushTobeSend.
                                        try {
                                            HashMap<String, Object> hmData = new HashMap<String, Object>();
                                            hmData.put(user_id, Preferences.getPrefFCMToken());

                                            ref.child(Constants.Firebase_Channel + Constants.Firebase_GROUP_Channel + "/").child("PushTobeSend").updateChildren(hmData);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        startActivity(new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                        finish();


                                    }
                                } else if (is_admin.equals("1")) {
                                    try {

                                        HashMap<String, Object> hmData = new HashMap<String, Object>();
                                        hmData.put("fcm_token", Preferences.getPrefFCMToken());

                                        ref.child(Constants.Firebase_RootName + "/").child(Constants.CloudUk_Admin_ID).updateChildren(hmData);


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    startActivity(new Intent(getApplicationContext(), Admin_MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    finish();
                                }
                            }
                        }
                    } else {
                        Utils.ShowSnackBar(baseContext, Res_msg);
                    }

                } catch (Exception e) {
                    // Parse failures, such as a missing ResponseMsg or ResponseCode, show the
                    // exception text in a snackbar, and the dialog still closes on the next line.
                    Utils.ShowSnackBar(baseContext, e + "");
                }
                Utils.Pdialog_dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts are only logged, so the user sees the dialog close
                // with no message.
                Utils.printLog("ERROR ==> ", "" + error);

                Utils.Pdialog_dismiss();
            }
        }) {

            // Volley calls this when it builds the request body, so the field values are read at
            // send time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("email", edtUsername.getText().toString());
                // The password is passed through Utils.convertToMD5 before sending.
                params.put("password", Utils.convertToMD5(edtPassword.getText().toString()));
                // device_udid carries the FCM token, while device_id carries the telephony id read
                // in init.
                params.put("device_udid", Preferences.getPrefFCMToken());
                params.put("device_type", "android");
                params.put("device_id", device_id);

                return params;
            }

            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", Constants.Server_key);

                return params;
            }
        };

        RequestQueue requestQueue = CloudUKApplication.getInstance().getRequestQueue();

        // A 60000 ms timeout with 0 retries means a single attempt. A server that does not answer
        // reaches onErrorResponse after about 60 seconds.
        int socketTimeout = 60000;// 60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);

    }

}
