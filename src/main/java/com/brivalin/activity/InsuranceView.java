/*
 * Shows a fixed list of insurance service entries in a vertical RecyclerView, using PdfListAdapter
 * with the "insurance" tag. onCreate inflates the layout, then setViews finds the views, sets the
 * title, hides the map button, and attaches the adapter built from getLocalList. onClick opens
 * ServicesMapView, but the button that triggers it is hidden.
 */
package com.brivalin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivalin.R;
import com.brivalin.adapter.PdfListAdapter;
import com.brivalin.model.CarWashModel;

import java.util.ArrayList;
import java.util.List;

public class InsuranceView extends Activity implements View.OnClickListener {

    /**
     * Set in setViews before the layout manager and adapter are created, because both take it.
     */
    Context context;

    RecyclerView list;
    PdfListAdapter adapter;
    Button btnMap;
    TextView tvtitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_view);
        setViews();
    }

    void setViews() {
        context = this;
        list = (RecyclerView) findViewById(R.id.list);
        tvtitle = (TextView) findViewById(R.id.tvtitle);
        btnMap = (Button) findViewById(R.id.btnMap);

        // Hidden here, though a listener is still attached at the end of setViews.
        btnMap.setVisibility(View.GONE);
        tvtitle.setText("Insurance Services");

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        list.setLayoutManager(mLayoutManager);

        adapter = new PdfListAdapter(context, getLocalList(), "insurance");
        list.setAdapter(adapter);

        btnMap.setOnClickListener(this);
    }

    /**
     * Builds a new list on each call. Both entries share the detail text, type, discount label and
     * final 0, and differ only in name and the two URLs.
     */
    List<CarWashModel> getLocalList() {
        List<CarWashModel> list = new ArrayList<>();

        CarWashModel obj_Service1 = new CarWashModel("Alpha Cover", "https://drive.google.com/open?id=EXAMPLE_FILE_ID_1", "Insurance Detail", "insurance", "http://alpha-cover.example/", "10%/OFF",0);
        CarWashModel obj_Service2 = new CarWashModel("Beta Cover", "https://drive.google.com/open?id=EXAMPLE_FILE_ID_2", "Insurance Detail", "insurance", "http://beta-cover.example/", "10%/OFF",0);

        list.add(obj_Service1);
        list.add(obj_Service2);


        return list;
    }

    @Override
    public void onClick(View view) {
        // Identity comparison is enough because btnMap is the only view registered with this
        // listener.
        if (view == btnMap) {
            Intent i_map_view = new Intent(this, ServicesMapView.class);
            // The "isFrom" extra tells ServicesMapView which screen launched it.
            i_map_view.putExtra("isFrom", "InsuranceView");
            startActivity(i_map_view);
        }
    }
}
