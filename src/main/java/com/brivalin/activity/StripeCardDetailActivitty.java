/*
 * Collects a card number typed as four four-character groups, an expiry month, a two-digit expiry
 * year and a CVC, checks them on the device, turns them into a Stripe token and posts that token
 * to the app server to start a subscription. Text watchers move focus forward as each field fills.
 * The Save handler validates the input and calls checkPayment, whose token callback calls
 * createSubsciptionRequest. The form values pass between these steps through the activity's
 * fields, so the handler must fill them before checkPayment reads them. Save stays disabled while
 * work is in flight and is enabled again by the failure branches of the validation, token and
 * server callbacks.
 */
package com.brivalin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.android.volley.toolbox.Volley;
import com.brivalin.R;
import com.brivalin.common.Constants;
import com.brivalin.common.Preferences;
import com.brivalin.common.Utils;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StripeCardDetailActivitty extends BaseActivity
{
    /**
     * The activity itself, used as the context for snackbars from the click handler.
     */
    Context context=this;
    /**
     * edtexp1 holds the month and edtexp2 the two-digit year; edttxtTitle is bound to the view
     * whose id is txtTitle.
     */
    EditText edtone,edttwo,edtthree,edtfour,edtexp1,edtexp2,edtcvv,edttxtTitle;
    Button btnSaveCard;
    LinearLayout llBack;
    /**
     * The Save handler rewrites these on each press. checkPayment takes cardnumber and cvv from
     * here rather than as parameters.
     */
    String name="",crd1="",crd2="",crd3="",crd4="",cvv="",cardnumber="",exprDate="";
    /**
     * expDate is the month, which must be 1 to 12 to pass, and expYear is the two-digit year;
     * checkPayment reads both.
     */
    int expDate=0,expYear=0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stripe_card);
        CheckInternetConnection();
        llBack=(LinearLayout)findViewById(R.id.llBack);
        edtone=(EditText)findViewById(R.id.edtone);
        edttwo=(EditText)findViewById(R.id.edttwo);
        edtthree=(EditText)findViewById(R.id.edtthree);
        edtfour=(EditText)findViewById(R.id.edtfour);
        edtexp2=(EditText)findViewById(R.id.edtexp2);
        edtexp1=(EditText)findViewById(R.id.edtexp1);
        edtcvv=(EditText)findViewById(R.id.edtcvv);
        edttxtTitle=(EditText)findViewById(R.id.txtTitle);
        btnSaveCard=(Button)findViewById(R.id.btnSaveCard);
        // Checks the card number, then the month, then the year, and reports only the first
        // failure. Only when all three pass is checkPayment called.
        btnSaveCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                crd1=edtone.getText().toString();
                crd2=edttwo.getText().toString();
                crd3=edtthree.getText().toString();
                crd4=edtfour.getText().toString();
                // Joins the groups with no separators, so "1234" four times gives a 16-character
                // number. Only the group lengths are checked here; whether they are digits is left
                // to Card.validateNumber.
                cardnumber=crd1+crd2+crd3+crd4;
                name=edttxtTitle.getText().toString().trim();
                // Resetting both to 0 keeps a parse failure on this press from reusing the
                // previous press's month or year.
                expDate=0;
                expYear=0;
                try
                {
                    // An empty or non-numeric field throws here and the empty catch skips the rest
                    // of the block. Any value not parsed on this press stays 0 and then fails the
                    // range checks below.
                    expDate=Integer.parseInt(edtexp1.getText().toString());
                    expYear=Integer.parseInt(edtexp2.getText().toString());
                    // Builds a four-digit year string, so 27 becomes "2027"; a single digit gets
                    // an extra 0 after the "20".
                    if (expYear > 9)
                        exprDate = "20" + expYear;
                    else
                        exprDate = "200" + expYear;
                }
                catch (Exception e)
                {}
                cvv=edtcvv.getText().toString();
                int currentYar = Calendar.getInstance().get(Calendar.YEAR);
                int lastTwoDigits=currentYar%100;
                // The accepted window runs from this year's last two digits up to ten more: if the
                // year ends in 25, expYear must be 25 to 35.
                int chkYear=lastTwoDigits+10;

                Utils.printLog("YEAR  ",""+lastTwoDigits);

                Utils.printLog("first DATA ARE", "\nExp month" + expDate + "\nexp year" + expYear);
                // Every group must be exactly four characters, so a blank or short group fails
                // here before the expiry is looked at.
                if (crd1.length()==4&& crd2.length()==4&&crd3.length()==4&& crd4.length()==4)
                {
                    if (expDate <= 12 && expDate >= 1)
                    {
                        if (expYear <= chkYear && expYear >= lastTwoDigits)
                        {
                            checkPayment();
                            Utils.printLog("DATA ARE", "\nExp month" + expDate + "\nexp year" + expYear);

                        }
                        else
                        {
                            // Only the year field is cleared and focused; the card groups and
                            // month keep their text.
                            Utils.ShowSnackBar(context,"Please enter valid expiry year");
                            edtexp2.setText("");
                            edtexp2.requestFocus();
                        }
                    }
                    else
                    {
                        Utils.ShowSnackBar(context,"Please enter valid expiry month");
                        edtexp1.setText("");
                        edtexp1.requestFocus();
                    }
                }
                else
                {
                    // A wrong length in any group clears all four groups and puts the cursor back
                    // in the first.
                    Utils.ShowSnackBar(context,"Please enter valid card number");
                    edtone.setText("");
                    edttwo.setText("");
                    edtthree.setText("");
                    edtfour.setText("");
                    edtone.requestFocus();
                }
            }
        });
        // Each card group passes focus to the next once it holds four characters, and the fourth
        // passes it to the month field.
        edtone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()==4)
                {
                    changeFocus(edttwo);
                }
            }
        });
        edttwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()==4)
                {
                    changeFocus(edtthree);
                }
            }
        });
        edtthree.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()==4)
                {
                    changeFocus(edtfour);
                }
            }
        });
        edtfour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()==4)
                {
                    changeFocus(edtexp1);
                }
            }
        });
        // The month and year fields advance after two characters: month to year, then year to CVC.
        edtexp1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()==2)
                {
                    changeFocus(edtexp2);
                }
            }
        });
        edtexp2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()==2)
                {
                    changeFocus(edtcvv);
                }
            }
        });
        llBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }


    // To check payment process
    private void checkPayment()
    {
        // Disabling Save first stops a second press from starting another tokenization while this
        // one runs.
        btnSaveCard.setEnabled(false);
        Utils.Pdialog(StripeCardDetailActivitty.this);
        try {
            // Month and year come from the fields set by the Save handler. The year is rebuilt as
            // "20" followed by expYear, so 27 becomes 2027.
            Card card = new Card(
                    cardnumber,
                    Integer.valueOf(Integer.parseInt(String.valueOf(expDate))),
                    Integer.valueOf(Integer.parseInt("20" + expYear)),
                    cvv);

            card.validateNumber();
            card.validateCVC();

            // The number and the CVC must both pass Stripe's own checks before any network call;
            // otherwise Save is enabled again and an error is shown.
            if (card.validateNumber() && card.validateCVC())
            {
                Stripe stripe = null;
                try
                {
                    stripe = new Stripe(Constants.Stripe_key);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // The token callback continues the flow: on success only the token id is forwarded
                // to the server request, and on error Save is enabled again and Stripe's message
                // is shown.
                stripe.createToken(card, new TokenCallback() {
                    @Override
                    public void onSuccess(Token token) {
                        String  token_id=token.getId().toString();


                        Log.e("Token Success",token.getId().toString());

                        createSubsciptionRequest(token_id);
                    }

                    @Override
                    public void onError(Exception error)
                    {
                        Log.e("Token Error",error.toString());
                        Log.e("Token Error11",""+error.getLocalizedMessage());
                        Log.e("Token Error22",""+error.getMessage());
                        btnSaveCard.setEnabled(true);
                        Utils.ShowSnackBar(getApplicationContext(),""+error.getLocalizedMessage());
                    }
                });
            }
            else
            {
                btnSaveCard.setEnabled(true);
                Utils.ShowSnackBar(getApplicationContext(),"Card number or cvv is not valid");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally
        {
            // Runs when checkPayment returns, whether it returned normally or threw. The server
            // request opens its own progress dialog, so this one is not kept for it.
            Utils.Pdialog_dismiss();
        }

    }

    /**
     * Posts the Stripe token id with the stored user id to the subscription endpoint and handles
     * the JSON reply.
     */
    private void createSubsciptionRequest(final String token_id)
    {
        String url = Constants.MAIN_URL+Constants.CREATE_SUBSCRIPTION;
        // Shown here and dismissed in both the response and error listeners.
        Utils.Pdialog(baseContext);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        Utils.printLog("!_@@_Login_resp_==> ", "" + response);
                        try
                        {
                            // ResponseMsg is read before the code is checked, so a reply without
                            // it goes to the catch block even when ResponseCode is present.
                            JSONObject job = new JSONObject(response);
                            String Res_msg = job.getString("ResponseMsg");

                            // Only a ResponseCode equal to "1", ignoring case, counts as success;
                            // any other value shows the server's message and leaves the user on
                            // this screen.
                            if (job.getString("ResponseCode").equalsIgnoreCase("1"))
                            {
                                // Stores the subscribed flag before switching screens. The
                                // clear-task flags then make MainActivity the only activity in a
                                // new task, so Back cannot return here.
                                Preferences.setPREF_Is_SubScribe("1");
                                startActivity(new Intent(getApplicationContext(),MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                finish();
                                Utils.ShowSnackBar(baseContext,Res_msg);

                            }
                            else
                            {
                                btnSaveCard.setEnabled(true);
                                Utils.ShowSnackBar(baseContext,Res_msg);
                            }
                        }
                        catch (Exception e)
                        {
                            // A body that is not JSON, or that lacks either key, ends up here; the
                            // exception text is shown and Save is enabled again.
                            btnSaveCard.setEnabled(true);
                            Utils.ShowSnackBar(baseContext,""+e);
                        }
                        // Runs after both the success and failure branches, including when JSON
                        // parsing failed.
                        Utils.Pdialog_dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures only log and re-enable Save; no message is shown to the
                // user.
                Utils.printLog("ERROR ==> ", "" + error);

                btnSaveCard.setEnabled(true);
                Utils.Pdialog_dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("user_master_id", Preferences.getPREF_User_Id());
                params.put("stripe_token", token_id);
                Log.e("!_@@_Subscp_prms::->", "" + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", Constants.Server_key);
                params.put("token", Preferences.getPrefToken());
                return params;
            }

        };
        // A new queue is created on each call to this method.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        int socketTimeout = 1000 * 60;// 60 seconds
        // 60000 ms timeout, 0 retries and a backoff multiplier of 1 mean the POST is sent once and
        // is not repeated after a timeout.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Moves the cursor to the given field and asks for the soft keyboard. SHOW_IMPLICIT lets the
     * system skip showing it when the user has not asked for it.
     */
    public void changeFocus(EditText editText)
    {
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The input method service is looked up from the application context on each call.
        InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
