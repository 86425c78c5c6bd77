/*
 * Shows a read-only profile built from a JSON string passed in the "AllDetails" intent extra.
 * onCreate resets the shared docList, init binds the views and click handlers, and setData then
 * fills the text fields and loads images with Glide. init must run before setData, because setData
 * writes into the views that init looks up. Each document found in the JSON adds its full-size URL
 * and name constant to docList, and its thumbnail loads into a tappable image with its own
 * progress bar. A tap finds that document's index in docList by name and passes it as "position"
 * to FullScreenViewActivity.
 */
package com.brivalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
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
import com.brivalin.common.Constants;
import com.brivalin.common.Utils;
import com.brivalin.model.DocumentModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewProfileActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llBack, layoutDoc;
    private CircleImageView imgProfilePic;
    private ProgressBar pbProfile, pbOne, pbTwo, pbThree, pbFour, pbFive;

    private TextView tvFname, tvLname, txtProfileName, tvEmail, txtProfileEmail, tvRegistrationdNumber,
            tvEmployeerType, tvPhone;

    private ImageView ivBackCover, ivPcoLicence, ivMot, ivInsturance, ivPcoCrVeh, ivCarLogBook;

    /**
     * Public and static, so one list exists per process and any code can reach it; onCreate
     * replaces it with a new empty list each time this activity is created.
     */
    public static ArrayList<DocumentModel> docList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_profile);
        // A fresh list on every creation keeps entries from an earlier profile out and makes
        // indexes start again at 0.
        docList = new ArrayList<>();
        init();
        setData();
    }

    /**
     * Without extras, every view keeps its layout default. The outer try covers the parse of the
     * string. Each field then has its own try, so a missing key leaves only that view unset and
     * the later fields still load.
     */
    private void setData() {

        if (getIntent().getExtras() != null) {

            String data = getIntent().getExtras().getString("AllDetails");

            Log.e("!_@@_DATA>>>", data);

            try {
                JSONObject jObj = new JSONObject(data);

                try {

                    // The thumb URL is the constant prefix followed by the key's value. The same
                    // URL feeds both the round avatar and the background cover, but the progress
                    // bar tracks only the avatar request.
                    String imgUrl = Constants.IMAGE_URL_THUMB + jObj.getString("profile_thumb_image");


                    pbProfile.setVisibility(View.VISIBLE);

                    // Both callbacks hide the bar and return false, so Glide still applies the
                    // loaded image or its error handling to the target; returning true would mean
                    // the listener handles the target itself.
                    Glide.with(this).load(imgUrl).listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            pbProfile.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            pbProfile.setVisibility(View.GONE);

                            return false;
                        }
                    }).diskCacheStrategy(DiskCacheStrategy.ALL).into(imgProfilePic);

                    // A second request for the same URL, with the same DiskCacheStrategy.ALL, so
                    // both views show one image.
                    Glide.with(this).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivBackCover);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    tvFname.setText(jObj.getString("first_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    tvLname.setText(jObj.getString("last_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Both keys are read before the text is set. If either is missing, the
                    // combined name stays unset, even though tvFname may already hold the first
                    // name.
                    txtProfileName.setText(jObj.getString("first_name") + " " + jObj.getString("last_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    tvEmail.setText(jObj.getString("email"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    txtProfileEmail.setText(jObj.getString("email"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    tvEmployeerType.setText(jObj.getString("employeer"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    tvPhone.setText(jObj.getString("phone_no"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // The "vehicleRegNo" value goes into the view that init looked up by
                    // R.id.tvLicendNumber.
                    tvRegistrationdNumber.setText(jObj.getString("vehicleRegNo"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Each document block reads both keys before adding to docList, so a missing key
                // adds no entry. The add comes before the Glide call, so a failed image load still
                // leaves the entry in place. Entries go in this order: pco licence, mot,
                // insurance, pco vehicle licence, car log book. A skipped document shifts the
                // later ones down; for example, with no "mot", insurance sits at index 1 and the
                // car log book at 3.
                try {

                    // The thumbnail URL (IMAGE_URL_THUMB) is shown in the small image, and the
                    // full URL (IMAGE_URL) is what goes into docList.
                    String pco_license_thumb = Constants.IMAGE_URL_THUMB + jObj.getString("pco_license_thumb");
                    String pco_license = Constants.IMAGE_URL + jObj.getString("pco_license");

                    docList.add(new DocumentModel(pco_license, Constants.document_pco_licence,false));

                    pbOne.setVisibility(View.VISIBLE);

                    // Document thumbnails use Glide's default disk caching, unlike the profile
                    // image's DiskCacheStrategy.ALL.
                    Glide.with(this).load(pco_license_thumb).listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            pbOne.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            pbOne.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(ivPcoLicence);

                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {

                    String mot_thumb = Constants.IMAGE_URL_THUMB + jObj.getString("mot_thumb");
                    String mot = Constants.IMAGE_URL + jObj.getString("mot");

                    docList.add(new DocumentModel(mot, Constants.document_mot,false));


                    pbTwo.setVisibility(View.VISIBLE);

                    Glide.with(this).load(mot_thumb).listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            pbTwo.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            pbTwo.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(ivMot);

                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    String insurance_thumb = Constants.IMAGE_URL_THUMB + jObj.getString("insurance_thumb");
                    String insurance = Constants.IMAGE_URL + jObj.getString("insurance");

                    docList.add(new DocumentModel(insurance, Constants.document_insurance,false));


                    // Insurance drives pbFour, while the pco vehicle licence below drives pbThree.
                    // Bars are paired with images by these references, not by the order of their
                    // names.
                    pbFour.setVisibility(View.VISIBLE);
                    Glide.with(this).load(insurance_thumb).listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            pbFour.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            pbFour.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(ivInsturance);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    String pco_vehicle_license_thumb = Constants.IMAGE_URL_THUMB + jObj.getString("pco_vehicle_license_thumb");
                    String pco_vehicle_license = Constants.IMAGE_URL + jObj.getString("pco_vehicle_license");

                    docList.add(new DocumentModel(pco_vehicle_license, Constants.document_pco_veh_lic,false));


                    pbThree.setVisibility(View.VISIBLE);

                    Glide.with(this).load(pco_vehicle_license_thumb).listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            pbThree.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            pbThree.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(ivPcoCrVeh);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String car_log_book_thumb = Constants.IMAGE_URL_THUMB + jObj.getString("car_log_book_thumb");
                    String car_log_book = Constants.IMAGE_URL + jObj.getString("car_log_book");

                    docList.add(new DocumentModel(car_log_book, Constants.document_car_log_book,false));


                    pbFive.setVisibility(View.VISIBLE);

                    Glide.with(this).load(car_log_book_thumb).listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            pbFive.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            pbFive.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(ivCarLogBook);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                // Reached when, for example, the extra is not valid JSON; then no text field or
                // document is set, and docList stays empty.
                e.printStackTrace();
            }

        }
    }

    /**
     * Every view is looked up here once, so later code can use the fields directly. The clickable
     * views all share this activity as their listener.
     */
    private void init() {
        llBack = (LinearLayout) findViewById(R.id.llBack);
        layoutDoc = (LinearLayout) findViewById(R.id.layoutDoc);

        imgProfilePic = (CircleImageView) findViewById(R.id.imgProfilePic);
        pbProfile = (ProgressBar) findViewById(R.id.pbProfile);

        ivBackCover = (ImageView) findViewById(R.id.ivBackCover);
        ivPcoLicence = (ImageView) findViewById(R.id.ivPcoLicence);
        ivMot = (ImageView) findViewById(R.id.ivMot);
        ivInsturance = (ImageView) findViewById(R.id.ivInsturance);
        ivPcoCrVeh = (ImageView) findViewById(R.id.ivPcoCrVeh);
        ivCarLogBook = (ImageView) findViewById(R.id.ivCarLogBook);

        tvFname = (TextView) findViewById(R.id.tvFname);
        tvLname = (TextView) findViewById(R.id.tvLname);
        txtProfileName = (TextView) findViewById(R.id.txtProfileName);
        txtProfileEmail = (TextView) findViewById(R.id.txtProfileEmail);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        // The registration-number field is bound to the R.id.tvLicendNumber view.
        tvRegistrationdNumber = (TextView) findViewById(R.id.tvLicendNumber);
        tvEmployeerType = (TextView) findViewById(R.id.tvEmployeerType);
        tvPhone = (TextView) findViewById(R.id.tvPhone);


        pbOne = (ProgressBar) findViewById(R.id.pbOne);
        pbTwo = (ProgressBar) findViewById(R.id.pbTwo);
        pbThree = (ProgressBar) findViewById(R.id.pbThree);
        pbFour = (ProgressBar) findViewById(R.id.pbFour);
        pbFive = (ProgressBar) findViewById(R.id.pbFive);

        llBack = (LinearLayout) findViewById(R.id.llBack);


        llBack.setOnClickListener(this);

        ivPcoLicence.setOnClickListener(this);
        ivMot.setOnClickListener(this);
        ivPcoCrVeh.setOnClickListener(this);
        ivInsturance.setOnClickListener(this);
        ivCarLogBook.setOnClickListener(this);

        // providers have no vehicle documents to show
        if(Utils.isProvider.equals("1")){
            // Only visibility changes here: setData still fills docList and loads the thumbnails
            // while the section is hidden.
            layoutDoc.setVisibility(View.GONE);
        }else{
            layoutDoc.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onClick(View v) {

        // The checks are separate ifs, not else-if, but a view matches at most one of them, so
        // finish() is the only action for the back view.
        if (v == llBack) {
            finish();
        }

        // Each image opens the docList entry of its own document, wherever setData placed it.
        if(v==ivPcoLicence){
            // The index is looked up at tap time. A document whose keys were absent still has a
            // clickable image, and tapping it sends -1.
            startActivity(new Intent(getApplicationContext(),FullScreenViewActivity.class).putExtra("position",position(Constants.document_pco_licence)));
        }

        if(v==ivMot){
            startActivity(new Intent(getApplicationContext(),FullScreenViewActivity.class).putExtra("position",position(Constants.document_mot)));
        }

        if(v==ivPcoCrVeh){
            startActivity(new Intent(getApplicationContext(),FullScreenViewActivity.class).putExtra("position",position(Constants.document_pco_veh_lic)));
        }

        if(v==ivInsturance){
            startActivity(new Intent(getApplicationContext(),FullScreenViewActivity.class).putExtra("position",position(Constants.document_insurance)));
        }

        if(v==ivCarLogBook){
            startActivity(new Intent(getApplicationContext(),FullScreenViewActivity.class).putExtra("position",position(Constants.document_car_log_book)));
        }
    }

    /** The index in docList of the named document, or -1 when the profile has none. */
    private int position(String name) {
        // Linear scan from index 0 that returns the first entry whose name equals the argument, so
        // the lookup does not depend on where setData placed the entry.
        for (int i = 0; i < docList.size(); i++) {
            if (docList.get(i).getName().equals(name)) return i;
        }
        return -1;
    }
}
