/*
 * Shows a page for a CarWashModel passed as the serializable "object" extra. The model supplies
 * the title and the URL to load, and the service type decides which one action button is visible.
 * onCreate calls setViews to load the page and set up the buttons, then listener to attach the
 * loading dialog. The single phoneOrAddress value is used as a phone number, a map address or a
 * web URL, depending on which button is tapped.
 */
package com.brivalin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivalin.R;
import com.brivalin.common.Utils;
import com.brivalin.model.CarWashModel;

public class WebViewActivity extends Activity implements View.OnClickListener {

    TextView tvtitle;
    WebView webview;
    Context context;

    ImageView imgWeb,imgPhone,imgAddress;
/**
 * Holds the model's getLocationOrPhone value, which stays "" when no model arrives. Its meaning
 * depends on the visible button.
 */
String phoneOrAddress="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setViews();
        listener();
    }


    void setViews() {
        context = this;

        tvtitle = (TextView) findViewById(R.id.tvtitle);
        webview = (WebView) findViewById(R.id.webview);
        imgWeb = (ImageView) findViewById(R.id.imgWeb);
        imgPhone = (ImageView) findViewById(R.id.imgPhone);
        imgAddress = (ImageView) findViewById(R.id.imgAddress);

        WebSettings webSettings = webview.getSettings();
        // JavaScript is enabled so the loaded pages can run scripts.
        webSettings.setJavaScriptEnabled(true);
        webSettings.supportZoom();
        imgPhone.setOnClickListener(this);
        imgAddress.setOnClickListener(this);
        imgWeb.setOnClickListener(this);

        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                if (getIntent().getSerializableExtra("object") != null) {
                    CarWashModel object = (CarWashModel) getIntent().getSerializableExtra("object");
                    if(object!=null){
                        // The empty-string prefix makes each value a String before it is set or
                        // loaded.
                        tvtitle.setText("" + object.getDetailPdfHeader());
                        webview.loadUrl("" + object.getAddress());
                        phoneOrAddress=object.getLocationOrPhone();
                        // only the action that fits the service type is shown
                        if(object.getTypeOfService().equals("mot")){
                            imgPhone.setVisibility(View.GONE);
                            imgWeb.setVisibility(View.GONE);
                            imgAddress.setVisibility(View.VISIBLE);
                        }
                        else if(object.getTypeOfService().equals("insurance")) {
                            imgWeb.setVisibility(View.VISIBLE);
                            imgPhone.setVisibility(View.GONE);
                            imgAddress.setVisibility(View.GONE);
                        }
                        else {
                            imgPhone.setVisibility(View.VISIBLE);
                            imgAddress.setVisibility(View.GONE);
                            imgWeb.setVisibility(View.GONE);
                        }
                    }

                }
            }
        }


    }

    private void listener() {

        // Each page start calls Utils.Pdialog and each page finish calls Utils.Pdialog_dismiss, so
        // the dialog covers the load of every page, including links followed inside the view.
        webview.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                Utils.Pdialog(context);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                Utils.Pdialog_dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v==imgPhone){
         makeCall(phoneOrAddress);
        }
else if (v==imgAddress){
            showDirections(phoneOrAddress,context);
        }
else if (v==imgWeb){
            openWeb(phoneOrAddress);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is needed.
     */
    void makeCall(String phone){
        Uri number = Uri.parse("tel:" + phone);
        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
        startActivity(callIntent);
    }

    /**
     * A null or empty address only shows a toast. Otherwise the address is percent-encoded into
     * the query, so "10 Main St" becomes "q=10%20Main%20St".
     */
    public  void showDirections(String address, Context context) {
        if (address == null || address.isEmpty()) {
            Toast.makeText(context, "No address found", Toast.LENGTH_SHORT).show();
            return;
        }
        final String uriBegin = "http://maps.google.co.in/maps?q=";
        final String urlString = uriBegin + Uri.encode(address);
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        // Pinned to the Maps app by class name, with the address encoded into the query.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        context.startActivity(intent);
    }

    private void openWeb(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The stored value is parsed as given, without adding a scheme, and the system picks
            // the app that opens it.
            i.setData(Uri.parse(url));
            startActivity(i);

        } catch (Exception e) {
            // ignored when no app can open the link
        }
    }
}
