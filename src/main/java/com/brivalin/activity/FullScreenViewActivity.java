/*
 * Displays one entry of ViewProfileActivity's static docList full screen, chosen by the intent's
 * "position" extra (0 when absent), with its name as the title and its image loaded by Glide. The
 * progress bar shows only while Glide is loading, and the back bar closes the screen.
 */
package com.brivalin.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brivalin.R;
import com.brivalin.model.DocumentModel;

/**
 * Shows one document of ViewProfileActivity.docList (extra "position") full screen, with its
 * name in the top bar.
 */
public class FullScreenViewActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llBack;
    private TextView tvTitle;
    private ImageView ivFullImage;
    private ProgressBar pbFullImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_view);
        init();
        // setData uses the views that init looks up, so init must run first.
        setData();
    }

    private void init() {
        llBack = (LinearLayout) findViewById(R.id.llBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivFullImage = (ImageView) findViewById(R.id.ivFullImage);
        pbFullImage = (ProgressBar) findViewById(R.id.pbFullImage);

        llBack.setOnClickListener(this);
    }

    private void setData() {
        // Hidden before the lookup so that, if the lookup throws, no spinner is left running.
        pbFullImage.setVisibility(View.GONE);
        try {
            int position = getIntent().getIntExtra("position", 0);
            // An out-of-range position or an unfilled list throws here and lands in the catch
            // below, leaving the title and image empty.
            DocumentModel doc = ViewProfileActivity.docList.get(position);
            tvTitle.setText(doc.getName());

            pbFullImage.setVisibility(View.VISIBLE);
            // DiskCacheStrategy.ALL keeps both the source and the resized image on disk, so
            // reopening the same document need not fetch it again.
            Glide.with(this).load(doc.getImage()).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    pbFullImage.setVisibility(View.GONE);
                    // Returning false lets Glide still handle the failure in its usual way; only
                    // the spinner is hidden here.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    pbFullImage.setVisibility(View.GONE);
                    // Returning false lets Glide put the drawable into ivFullImage itself.
                    return false;
                }
            }).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivFullImage);
        } catch (Exception e) {
            // no document at this position
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == llBack) {
            finish();
        }
    }
}
