/*
 * Drives the verification-code screen: the user either submits the code typed in the field or,
 * after confirming a dialog, asks the server to resend it. Both paths post the stored user id with
 * the key and token headers through the application's shared request queue. Each shows a progress
 * dialog that its response or error listener dismisses. A successful check stores the verified
 * flag as "1" and then routes by the stored admin flag, so Preferences must already hold the user
 * id, token and admin flag when this screen opens.
 */
package com.brivalin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConfirmationActivity extends BaseActivity implements View.OnClickListener {

    private Button btnConfirm;
    private EditText edtConfCode;
    private TextView tvResendCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation);

        init();

    }

    private void init() {

        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        edtConfCode = (EditText) findViewById(R.id.edtConfCode);
        tvResendCode = (TextView) findViewById(R.id.tvResendCode);

        // The underline span covers the whole text, from 0 to its length, so the resend label
        // reads as a link.
        SpannableString content = new SpannableString("Resend Code");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvResendCode.setText(content);

        btnConfirm.setOnClickListener(this);
        tvResendCode.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == btnConfirm) {
            checkConfirmation();
        }
        // The resend request is sent only from the dialog's Yes button; Cancel just closes the
        // dialog.
        if (v == tvResendCode) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setMessage(getResources().getString(R.string.resend_code_msg));

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    ResendCode();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            //Creating dialog box
            builder.show();
        }
    }

    /**
     * Both response branches show the server message the same way, so success and failure differ
     * only in its text. Errors close the dialog with no message and no log.
     */
    private void ResendCode() {
        final String url = Constants.MAIN_URL + Constants.RESEND_CODE;
        Utils.Pdialog(baseContext);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utils.printLog("!_@@RESEND_CODE_resp_==> ", "" + response);
                        try {
                            JSONObject job = new JSONObject(response);
                            String Res_msg = job.getString("ResponseMsg");
                            if (job.getString("ResponseCode").equalsIgnoreCase("1")) {
                                Utils.ShowSnackBar(baseContext, Res_msg);
                            } else {
                                Utils.ShowSnackBar(baseContext, Res_msg);
                            }
                        } catch (Exception e) {
                            Utils.ShowSnackBar(baseContext, "" + e);
                        }
                        // Dismissal comes after the try/catch so the dialog closes even when the
                        // reply is not valid JSON or lacks a key.
                        Utils.Pdialog_dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.Pdialog_dismiss();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("user_master_id", Preferences.getPREF_User_Id());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The server key and stored token travel as headers, not form fields, on both
                // requests in this screen.
                params.put("key", Constants.Server_key);
                params.put("token", Preferences.getPrefToken());
                // Only the header names are logged, never the key or token
                Log.e("!_@@_cRESEND_CODE::->", "" + params.keySet());
                return params;
            }
        };
        // The queue comes from the application singleton, so the request is not tied to this
        // activity's lifetime.
        RequestQueue requestQueue = CloudUKApplication.getInstance().getRequestQueue();
        int socketTimeout = 60000;
        // Same policy as the confirm request: one 60-second attempt, zero retries.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    private void checkConfirmation() {
        // Only an empty field is rejected here; whitespace or a code of any length is left for the
        // server to judge.
        if (edtConfCode.getText().toString().equals("")) {
            Utils.ShowSnackBar(baseContext, getResources().getString(R.string.conformation_code_null));
            edtConfCode.requestFocus();
        } else {
            sendConformationRequest();
        }
    }

    private void sendConformationRequest() {
        final String url = Constants.MAIN_URL + Constants.CHECK_VERIFICATION_CODE;
        Utils.Pdialog(baseContext);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utils.printLog("!_@@_Confirm_resp_==> ", "" + response);
                        try {
                            JSONObject job = new JSONObject(response);
                            String Res_msg = job.getString("ResponseMsg");
                            // Only the string "1" counts as success. Other codes keep the user on
                            // this screen with the server message, so another code can be tried.
                            if (job.getString("ResponseCode").equalsIgnoreCase("1")) {
                                // Stored before either branch navigates, so the flag is set even
                                // when the admin flag matches neither value.
                                Preferences.setPREF_Is_Verify("1");
                                // Admin flag "0" goes to the terms screen and "1" to the admin
                                // main screen, each finishing this one. Any other value starts
                                // nothing and leaves this screen open.
                                if (Preferences.getPREF_Is_Admin().equalsIgnoreCase("0")) {
                                    // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an
                                    // existing instance of the target in the stack, if one is
                                    // there.
                                    startActivity(new Intent(getApplicationContext(), TermsAndConditionActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    finish();
                                } else if (Preferences.getPREF_Is_Admin().equalsIgnoreCase("1")) {
                                    startActivity(new Intent(getApplicationContext(), Admin_MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    finish();
                                }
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
                        Utils.printLog("ERROR ==> ", "" + error);
                        Utils.Pdialog_dismiss();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("user_master_id", Preferences.getPREF_User_Id());
                // The code is read from the field when Volley builds the body, not at click time,
                // so it is whatever the field holds at that moment.
                params.put("verification_code", edtConfCode.getText().toString());

                // Only the parameter names are logged, never the verification code
                Log.e("!_@@_conf_prms::->", "" + params.keySet());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("key", Constants.Server_key);
                params.put("token", Preferences.getPrefToken());
                Log.e("!_@@_conf_prms::->", "" + params.keySet());
                return params;
            }
        };
        RequestQueue requestQueue = CloudUKApplication.getInstance().getRequestQueue();
        int socketTimeout = 60000;
        // A single 60-second attempt with no retries means each confirm click sends the code at
        // most once.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

}
