/*
 * Shows a fixed list of car wash places in a vertical RecyclerView and offers a button that opens
 * the map screen. setViews binds the views and feeds the hard-coded entries from getLocalList to
 * CarWashAdapter. onClick launches ServicesMapView, tagging the launch with the screen it came
 * from.
 */
package com.brivalin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.brivalin.R;
import com.brivalin.adapter.CarWashAdapter;
import com.brivalin.model.CarWashModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself is the click listener, and only btnMap is registered with it.
 */
public class CarWashView extends Activity implements View.OnClickListener{

    RecyclerView list;
    Button btnMap;
    CarWashAdapter carWashAdapter;
    Context context;
    CardView cardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_wash);

        setViews();
    }

    void setViews()
    {
        context = this;
        list = findViewById(R.id.list);
        btnMap = findViewById(R.id.btnMap);
        cardView = findViewById(R.id.cardView);
        // The card is forced visible here whatever its layout default is.
        cardView.setVisibility(View.VISIBLE);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        list.setLayoutManager(mLayoutManager);
        // The list is built fresh from local data on every create; nothing is loaded from storage
        // or the network.
        carWashAdapter = new CarWashAdapter(context,getLocalList(),true);
        list.setAdapter(carWashAdapter);
        // Turning nested scrolling off makes the list scroll together with an enclosing scrolling
        // parent instead of on its own.
        list.setNestedScrollingEnabled(false);

        btnMap.setOnClickListener(this);
    }

    /**
     * Returns a new list on each call with 13 entries, each holding a name, an address line and
     * two coordinate numbers.
     */
    List<CarWashModel> getLocalList()
    {
        List<CarWashModel> list = new ArrayList<>();

        CarWashModel module1 = new CarWashModel("Berkeley Hand Car Wash", "648 London Road, Ashford, Middlesex TW15 3AW",51.4450036,-0.466233);
        CarWashModel module2 = new CarWashModel("Boni Star Hand Carwash", "249 Burlington Road, New Malden KT3 4NE",51.4004747,-0.2411009);
        CarWashModel module3 = new CarWashModel("Ari Hand Car Wash", "384 London Road, Mitham CR4 4EA",51.4003218,-0.1719808);
        CarWashModel module4 = new CarWashModel("Sipson village Car Wash", "611 Sipson Road, Sipson UB7 0JD",51.483175,-0.448574);
        CarWashModel module5 = new CarWashModel("Harlington Auto Care", "High St, London UB3 5DN, UK",51.492056,-0.431563);

        CarWashModel module6 = new CarWashModel("Oldridge Motors", "37 Oldridge Rd, London SW12 8PN",51.4482964,-0.1533976);
        CarWashModel module7 = new CarWashModel("Mint Green Car Wash", "212A Durnsford Rd, Wimbledon, London SW19 8DR",51.4341809,-0.1987064);
        CarWashModel module8 = new CarWashModel("Paddington Car Wash", "Q-Park Car Park 26 Queensway London W2 4QJ",51.5111161,-0.1890461);
        CarWashModel module9 = new CarWashModel("Wandsworth Car Wash", "128 Wandsworth High Street London SW18 4JP",51.4574397,-0.199467);
        CarWashModel module10 = new CarWashModel("St Johns Wood Car Wash", "Q Park Car Park Penfold Street London NW8 8BG",51.5388223,-0.1754337);

        CarWashModel module11 = new CarWashModel("Westminster Car Wash", "Q Park Car Park Great College St, Westminster, London SW1P 3RX",51.5027003,-0.1299607);
        CarWashModel module12 = new CarWashModel("Heathrow Car Wash", "Blackthorn Road  Slough  SL3 0AL",51.4728976,-0.518652);
        CarWashModel module13 = new CarWashModel("Cheam Auto Services", "2A WOODSTOCK ROAD CARSHALTON, SURREY SM5 3DZ",51.3630226,-0.1601543);

        // Insertion order here is the order the entries appear on screen.
        list.add(module1);
        list.add(module2);
        list.add(module3);
        list.add(module4);
        list.add(module5);
        list.add(module6);
        list.add(module7);
        list.add(module8);
        list.add(module9);
        list.add(module10);
        list.add(module11);
        list.add(module12);
        list.add(module13);

        return list;
    }

    @Override
    public void onClick(View view) {
        // Compared by reference, since only btnMap is registered with this listener.
        if (view == btnMap)
        {
            Intent intent = new Intent(this,ServicesMapView.class);
            // Passes isFrom with the value "carWashView" as the origin tag of this launch.
            intent.putExtra("isFrom","carWashView");
            startActivity(intent);
        }
    }
}
