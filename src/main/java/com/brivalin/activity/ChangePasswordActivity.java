/*
 * Lets a signed-in user change their password. The submit click checks the three fields in a fixed
 * order, then posts the old and new passwords, each passed through Utils.convertToMD5, along with
 * the stored user id and the key and token headers. The fields OldPass and NewPass carry the typed
 * values from onClick into getParams, which Volley calls later when it builds the request body. A
 * success code clears stored preferences and restarts at the login screen; any other reply only
 * shows the server's message.
 */
package com.brivalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    private Button btnSubmit;
    private LinearLayout llBack;
    private EditText edtOldPass, edtNewPass, edtNewRePass;
    /**
     * Filled from the edit texts on each submit click; getParams reads them afterwards, so they
     * must be set before ChangePassRequest runs.
     */
    private String OldPass = "", NewPass = "", NewRePass = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        init();

    }

    private void init() {

        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        edtOldPass = (EditText) findViewById(R.id.edtOldPass);
        edtNewPass = (EditText) findViewById(R.id.edtNewPass);
        edtNewRePass = (EditText) findViewById(R.id.edtNewRePass);

        btnSubmit.setOnClickListener(this);
        llBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Checks run in order and stop at the first failure, so only one message shows. For
        // example, old "abc", new "abc" and repeat "abd" reports that old and new match, not the
        // mismatch, and clears both new-password fields.
        if (v == btnSubmit) {
            OldPass = edtOldPass.getText().toString();
            NewPass = edtNewPass.getText().toString();
            NewRePass = edtNewRePass.getText().toString();
            if (OldPass.equals("")) {
                Utils.ShowSnackBar(baseContext, getResources().getString(R.string.chng_pass_null));
                edtOldPass.requestFocus();
            } else if (NewPass.equals("")) {
                Utils.ShowSnackBar(baseContext, getResources().getString(R.string.chng_new_pass_null));
                edtNewPass.requestFocus();
            } else if (NewRePass.equals("")) {
                Utils.ShowSnackBar(baseContext, getResources().getString(R.string.chng_re_pass_null));
                edtNewRePass.requestFocus();
            } else if (NewPass.equals(OldPass)) {
                Utils.ShowSnackBar(baseContext, getResources().getString(R.string.chng_old_new_same));
                edtNewPass.requestFocus();
                edtNewPass.setText("");
                edtNewRePass.setText("");
            } else if (!NewRePass.equals(NewPass)) {
                Utils.ShowSnackBar(baseContext, getResources().getString(R.string.chng_not_match));
                edtNewPass.requestFocus();
                edtNewPass.setText("");
                edtNewRePass.setText("");
            } else {
                ChangePassRequest();
            }
        }
        // Back ends this screen without sending any request.
        if (v == llBack) {
            finish();
        }
    }

    /**
     * The progress dialog is shown before the request is queued, and each listener path below
     * dismisses it, including after a parse failure.
     */
    private void ChangePassRequest() {
        final String url = Constants.MAIN_URL + Constants.CHANGE_PASSWORD;
        Utils.Pdialog(baseContext);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utils.printLog("!_@@_Chng_resp_==> ", "" + response);
                        try {
                            JSONObject job = new JSONObject(response);
                            String Res_msg = job.getString("ResponseMsg");
                            // ResponseCode is compared as the string "1". A missing ResponseMsg or
                            // ResponseCode key throws and lands in the catch, which shows the
                            // exception text.
                            if (job.getString("ResponseCode").equalsIgnoreCase("1")) {
                                Preferences.ClearPrefData();
                                // NEW_TASK with CLEAR_TASK empties the back stack, so after stored
                                // data is cleared the user cannot go back to earlier screens.
                                startActivity(new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                finish();
                                Utils.ShowSnackBar(baseContext, Res_msg);
                            } else {
                                Utils.ShowSnackBar(baseContext, Res_msg);
                            }
                        } catch (Exception e) {
                            Utils.ShowSnackBar(baseContext, "" + e);
                        }
                        Utils.Pdialog_dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or timeout failures only log and close the dialog; no message
                        // reaches the user.
                        Utils.printLog("ERROR ==> ", "" + error);
                        Utils.Pdialog_dismiss();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("user_master_id", Preferences.getPREF_User_Id());
                params.put("new_password", Utils.convertToMD5(NewPass));
                params.put("old_password", Utils.convertToMD5(OldPass));

                // Only the parameter names are logged, never the password hashes
                Log.e("!_@@_Chngpass_prms::->", "" + params.keySet());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("key", Constants.Server_key);
                params.put("token", Preferences.getPrefToken());
                Log.e("!_@@_Chngpass_prms::->", "" + params.keySet());
                return params;
            }
        };
        RequestQueue requestQueue = CloudUKApplication.getInstance().getRequestQueue();
        int socketTimeout = 60000;
        // One 60-second attempt with zero retries, so Volley sends this POST at most once per
        // submit.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

}
