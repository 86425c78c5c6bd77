/*
 * Services menu screen: six buttons each start another screen. On creation it makes sure fine
 * location permission is held before handing off to GetLocation. onCreate wires the buttons and
 * then calls showLocationPermission. If permission is missing, the answer arrives in
 * onRequestPermissionsResult, which either takes the same GetLocation path or closes the screen.
 * Fuel cards and subway both open PopUpView, told apart by the "isFrom" extra.
 */
package com.brivalin.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.brivalin.R;
import com.brivalin.common.GetLocation;

public class ServicesView extends Activity implements View.OnClickListener {
    Button btnInsurance, btnFuelCards, btnCarWash, btnAccounting, btnMot, btnSubWay;
    /**
     * Request code passed with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_FINE_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services_view);
        setViews();
        showLocationPermission();
    }

    /**
     * Must run after setContentView, because findViewById searches the layout inflated there.
     */
    void setViews() {
        btnInsurance = (Button) findViewById(R.id.btnInsurance);
        btnFuelCards = (Button) findViewById(R.id.btnFuelCards);
        btnCarWash = (Button) findViewById(R.id.btnCarWash);
        btnAccounting = (Button) findViewById(R.id.btnAccounting);
        btnMot = (Button) findViewById(R.id.btnMot);
        btnSubWay = (Button) findViewById(R.id.btnSubWay);
        btnInsurance.setOnClickListener(this);
        btnFuelCards.setOnClickListener(this);
        btnCarWash.setOnClickListener(this);
        btnAccounting.setOnClickListener(this);
        btnMot.setOnClickListener(this);
        btnSubWay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity against the fields set in setViews.
        if (v == btnInsurance) {
            startActivity(new Intent(this, InsuranceView.class));
        } else if (v == btnFuelCards) {
            Intent intent = new Intent(this, PopUpView.class);
            // The "isFrom" extra is the only thing that tells PopUpView whether it was opened for
            // fuel cards or for subway.
            intent.putExtra("isFrom", "fuel");
            startActivity(intent);
        } else if (v == btnCarWash) {
            startActivity(new Intent(this, CarWashView.class));
        } else if (v == btnAccounting) {

            startActivity(new Intent(this, AccountingView.class));
        } else if (v == btnMot) {
            startActivity(new Intent(this, MotPdfListView.class));
        }
        else if (v == btnSubWay) {
            Intent intent = new Intent(this, PopUpView.class);
            intent.putExtra("isFrom", "subWay");
            startActivity(intent);
        }
    }

    /**
     * Opens a fixed web address in whatever app handles ACTION_VIEW; any exception, such as no
     * handler being found, is silently dropped.
     */
    private void openWeb() {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://provider.example/"));
            startActivity(i);
        } catch (Exception ex) {
        }
    }


    /**
     * Only fine location is checked. When it is held, location services being on leads to
     * GetLocation.LatLong, and otherwise to GetLocation.ShowPopup.
     */
    private void showLocationPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(ServicesView.this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            //ask for permission
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_FINE_LOCATION);
        } else {
            if (GetLocation.isLocationEnabled(ServicesView.this))
                GetLocation.LatLong(ServicesView.this);
            else
                GetLocation.ShowPopup(ServicesView.this);
        }
    }

    private void requestPermission(String permissionName, int permissionRequestCode) {
        // The request is asynchronous; the user's answer comes back through
        // onRequestPermissionsResult with this request code.
        ActivityCompat.requestPermissions(this, new String[]{permissionName}, permissionRequestCode);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_FINE_LOCATION:

                // An empty grantResults array, as delivered when the request is interrupted, is
                // treated the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted!", Toast.LENGTH_SHORT).show();

                    if (GetLocation.isLocationEnabled(ServicesView.this))
                        GetLocation.LatLong(ServicesView.this);
                    else
                        GetLocation.ShowPopup(ServicesView.this);
                } else {
                    Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                    // Closing on denial means this menu cannot stay open without fine location
                    // permission.
                    finish();
                }

        }
    }

}
