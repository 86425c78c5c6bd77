/*
 * Popup that shows one of two fixed offer texts, chosen by the "isFrom" launch extra.
 * getIntentData must run before setData, which reads the flag it sets. OK either opens
 * ServicesMapView with isFrom set to "subWayView" or opens a web page, then closes; Cancel or a
 * tap on the backdrop closes it, and taps on the card do nothing.
 */
package com.brivalin.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivalin.R;

public class PopUpView extends Activity implements View.OnClickListener {
    RelativeLayout rootView;
    CardView cardView;
    TextView txtBody;
    Button btnCancel,btnOk;
    /**
     * Defaults to true, so a launch without an isFrom extra gets the "subWay" text and action.
     */
    boolean isFromSubway = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_up_view);
        txtBody = (TextView)findViewById(R.id.txtBody);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        rootView = (RelativeLayout)findViewById(R.id.rootView);
        cardView = (CardView)findViewById(R.id.cardView);
        btnOk = (Button)findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        cardView.setOnClickListener(this);
        rootView.setOnClickListener(this);
        getIntentData();
        setData();
    }

    void setData(){
        if(isFromSubway){
            txtBody.setText("10% off on the selected branches of subway");
        }else{
            txtBody.setText("Follow this link and apply for a range of cards to save between 2-5% off the pump price, both saving you money and making your admin simpler.");
        }
    }

    void getIntentData () {
        // Only the exact, case-sensitive value "subWay" keeps the flag true; any other string sets
        // it false.
        if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().get("isFrom") != null){
            if(getIntent().getExtras().getString("isFrom").equals("subWay")){
                isFromSubway = true;
            }else{
                isFromSubway = false;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(view == btnOk){
            if(isFromSubway){
                Intent intent = new Intent(this,ServicesMapView.class);
                intent.putExtra("isFrom","subWayView");
                startActivity(intent);
            }else{
                openWeb("https://www.fuelmate.co.uk/business-type/fuel-cards-for-sole-traders/");
            }
            // Finishes after either action, so the popup does not stay behind the screen it
            // opened.
            finish();
        }else if (view == btnCancel){
            finish();
        }else if(view == rootView){
            finish();
        }else if(view == cardView){
            // taps on the card itself are consumed so they don't close the popup
        }
    }


    /**
     * If no app handles the VIEW intent, startActivity throws and the exception is ignored;
     * nothing opens, but the caller still finishes the popup.
     */
    private void openWeb(String url){
        try{
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }catch (Exception e){

        }
    }
}
