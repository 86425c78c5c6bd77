/*
 * Offers a subscription: Subscribe opens the card-entry screen and the back control closes this
 * screen.
 */
package com.brivalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brivalin.R;

public class SubscribeActivity extends BaseActivity implements View.OnClickListener{
        private Button btnSubscribe;
        private LinearLayout llBack;
        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_subscription);
            init();
        }
        private void init()
        {
            btnSubscribe=(Button)findViewById(R.id.btnSubscribe);
            btnSubscribe.setOnClickListener(this);
            llBack=(LinearLayout)findViewById(R.id.llBack);
            llBack.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // The two checks are separate ifs, but one view cannot be both, so a click triggers at
            // most one action.
            if(v==btnSubscribe)
            {
                // This screen stays on the back stack under the card form, which clears the task
                // only when the subscription succeeds.
                Intent i = new Intent(getApplicationContext(), StripeCardDetailActivitty.class);
                startActivity(i);
            }
            if (v==llBack)
            {
                finish();
            }

        }
    }
