package com.brivalin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.brivalin.R;
import com.brivalin.common.Constants;
import com.brivalin.common.Utils;

import javax.annotation.Nullable;

public class TermsAndConditionActivity extends BaseActivity implements View.OnClickListener{


    private CheckBox cbAccept;
    private Button btnAccept;
    private LinearLayout llBack;
    private WebView browser;
    private LinearLayout layoutNextButton;

    boolean isFromMainView = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_condition);
        init();
    }

    private void init(){
        btnAccept = findViewById(R.id.btnAccept);
        cbAccept = findViewById(R.id.cbAccept);
        llBack =findViewById(R.id.llBack);
        layoutNextButton =findViewById(R.id.layoutNextButton);

        llBack.setOnClickListener(this);

        browser = (WebView)findViewById(R.id.fragment_webview_wv);
        browser.getSettings().setLoadsImagesAutomatically(true);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.setWebViewClient(new myWebClient());
        browser.setWebChromeClient(new WebChromeClient());
        browser.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        browser.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        browser.loadUrl(Constants.TermsAndConditionUrl);

        if (Build.VERSION.SDK_INT >= 19) {
            // chromium, enable hardware acceleration
            browser.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // older android version, disable hardware acceleration
            browser.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        btnAccept.setOnClickListener(this );

        getIntentsData();
    }

    public void getIntentsData() {
        if(  getIntent() != null &&  getIntent().getExtras() != null &&  getIntent().getExtras().get( "isFromMain" ) != null ) {
            if (  getIntent().getExtras().getString("isFromMain").equals( "yes" ) ){
                isFromMainView = true;
                layoutNextButton.setVisibility( View.GONE );
            }
        }
    }

    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Utils.Pdialog(TermsAndConditionActivity.this);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                view.loadUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Utils.Pdialog_dismiss();
        }
    }
    @Override
    public void onClick(View v) {
        if(isFromMainView){
            if(v == llBack)
            {
                finish();
            }
        }else {
            if(cbAccept.isChecked())
            {
                if(v== btnAccept)
                {
                    Intent i = new Intent(getApplicationContext(),SubscribeActivity.class);
                    startActivity(i);
                }

            }else if(v == btnAccept)
                 Utils.ShowSnackBar(this,"Please accept terms & conditions.");

            if(v == llBack)
            {
                finish();
            }
        }

    }
}
