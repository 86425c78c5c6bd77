/*
 * Shows a fixed list of fifteen branch locations in a vertical RecyclerView, with a banner about a
 * discount at those branches and a title. setViews binds the views and fills the list from
 * getSubwayMarkerList, which builds the entries in code rather than loading them. A Map button
 * opens ServicesMapView and passes only a string extra that names this screen as the caller.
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
import com.brivalin.adapter.SubWayListAdapter;
import com.brivalin.model.ServiceMapModel;

import java.util.ArrayList;
import java.util.List;

public class SubWayListView extends Activity implements View.OnClickListener {

    RecyclerView list;
    SubWayListAdapter adapter;
    Context context;
    TextView txtTitle,tvtitle;
    Button btnMap;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_wash);
        setViews();
    }

    /**
     * Must run after setContentView, because every lookup here reads the layout that call
     * inflates.
     */
    void setViews()
    {
        context=this;
        list=(RecyclerView)findViewById(R.id.list);
        btnMap=(Button) findViewById(R.id.btnMap);
        txtTitle=(TextView)findViewById(R.id.txtTitle);
        tvtitle=(TextView) findViewById(R.id.tvtitle);

        RecyclerView.LayoutManager mLayoutManager =new LinearLayoutManager(context);
        list.setLayoutManager(mLayoutManager);
        // The adapter gets a freshly built list; the third argument is passed as true.
        adapter=new SubWayListAdapter(context,getSubwayMarkerList(),true);
        list.setAdapter(adapter);
        // With nested scrolling off, the list does not share its scroll gestures with a scrolling
        // parent.
        list.setNestedScrollingEnabled(false);

        btnMap.setOnClickListener(this);

        txtTitle.setText("Avail 10% discount on selected branches of subway");
        tvtitle.setText("SubWay");
    }

    @Override
    public void onClick(View view)
    {
        // Views are compared by reference, so clicks from any view other than btnMap are ignored.
        if(view == btnMap)
        {
            Intent intent=new Intent(this,ServicesMapView.class);
            // No markers are passed to the map screen, only the "isFrom" extra with the value
            // "subWayView".
            intent.putExtra("isFrom","subWayView");
            startActivity(intent);

        }
    }

    /**
     * Builds a new list on each call. Each entry holds a display name, a one-line address and two
     * coordinates, and the order they are added is the order they are shown.
     */
    List<ServiceMapModel> getSubwayMarkerList()
    {
        List<ServiceMapModel> markerList=new ArrayList<>();

        ServiceMapModel serviceMapModel1=new ServiceMapModel("Aldersbrook","19 Aldersbrook Road, London, Greater London, London",51.5623828,0.0313852);
        ServiceMapModel serviceMapModel2=new ServiceMapModel("Alperton","Alperton 418 Ealing Road, Wembley, Middlesex, Wembley",51.535071,-0.299676);
        ServiceMapModel serviceMapModel3=new ServiceMapModel("Belmont","Belmont Belmont Circle, Harrow, Middlesex, Harrow",51.601488,-0.3205196);
        ServiceMapModel serviceMapModel4=new ServiceMapModel("Dacorum","Dacorum Warners End Road, Hemel Hempstead, Hertfordshire, Hemel Hempstead",51.7566932,-0.4862267);
        ServiceMapModel serviceMapModel5=new ServiceMapModel("Denham","Denham Oxford Road, Uxbridge, Middlesex, Uxbridge",51.5582981,-0.5065207);
        ServiceMapModel serviceMapModel6=new ServiceMapModel("Dudden Hill","Dudden Hill Dudden Hill Lane, Willesden, Greater London, Willesden",51.5535707,-0.2459264);
        ServiceMapModel serviceMapModel7=new ServiceMapModel("Elstree Hill","Elstree Hill Elstree Hill South, Borehamwood, Hertfordshire, Borehamwood",51.6394343,-0.3045445);
        ServiceMapModel serviceMapModel8=new ServiceMapModel("Observatory","Observatory 520-522 Watford Way, London, Greater London, London",51.6156419,-0.2441911);
        ServiceMapModel serviceMapModel9=new ServiceMapModel("Sheepcot","Sheepcot North Orbital Road, Garston, Hertfordshire, Garston",51.722402,-0.356906);
        ServiceMapModel serviceMapModel10=new ServiceMapModel("Rivenhall","Rivenhall  A12 south, Rivenhall End, Witham, Rivenhall",51.8168807,0.6624979);
        ServiceMapModel serviceMapModel11=new ServiceMapModel("Nightingale","Nightingale Nightingale Road, Hitchin, Hertfordshire, Hitchin",51.9538385,-0.2718684);
        ServiceMapModel serviceMapModel12=new ServiceMapModel("New Market","Newmarket 65 Newmarket, Louth, Lincolnshire, Ennls",53.349531,0.024197);
        ServiceMapModel serviceMapModel13=new ServiceMapModel("Heathrow South","Heathrow South Southern Perimeter Road, Hounslow, Middlesex, Hounslow",51.460451,-0.4411617);
        ServiceMapModel serviceMapModel14=new ServiceMapModel("Clockhouse","Clockhouse Clockhouse Lane, Feltham, Middlesex, Feltham",51.4604497,-0.4564826);
        ServiceMapModel serviceMapModel15=new ServiceMapModel("Heathrow North","Heathrow North Shepiston Lane, Hayes, Middlesex, Hayes",51.49439,-0.430249);

        markerList.add(serviceMapModel1);
        markerList.add(serviceMapModel2);
        markerList.add(serviceMapModel3);
        markerList.add(serviceMapModel4);
        markerList.add(serviceMapModel5);
        markerList.add(serviceMapModel6);
        markerList.add(serviceMapModel7);
        markerList.add(serviceMapModel8);
        markerList.add(serviceMapModel9);
        markerList.add(serviceMapModel10);
        markerList.add(serviceMapModel11);
        markerList.add(serviceMapModel12);
        markerList.add(serviceMapModel13);
        markerList.add(serviceMapModel14);
        markerList.add(serviceMapModel15);

        return markerList;

    }
}
