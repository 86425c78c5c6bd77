/*
 * Displays a fixed list of accounting providers in a vertical RecyclerView, reusing a layout
 * shared with another screen. onCreate inflates the layout and then calls setViews, which looks up
 * the views, hides the card and map button, and attaches a PdfListAdapter fed by getLocalList. The
 * activity is registered as the map button's click listener, and onClick launches ServicesMapView
 * with a marker extra.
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
import android.widget.TextView;

import com.brivalin.R;
import com.brivalin.adapter.PdfListAdapter;
import com.brivalin.model.CarWashModel;

import java.util.ArrayList;
import java.util.List;

public class AccountingView extends Activity implements View.OnClickListener {

    RecyclerView list;
    TextView tvtitle;
    CardView cardView;
    Button btnMap;
    Context context;
    PdfListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_view);
        setViews();
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout and would
     * return null before it, making the following calls throw. It stores context first so that the
     * layout manager and the adapter receive it.
     */
    void setViews() {
        context = this;

        list = (RecyclerView) findViewById(R.id.list);
        tvtitle = (TextView) findViewById(R.id.tvtitle);
        cardView = (CardView) findViewById(R.id.cardView);
        // The shared layout contains a card and a map button that this screen hides. GONE also
        // removes their space from the layout.
        cardView.setVisibility(View.GONE);
        btnMap = (Button) findViewById(R.id.btnMap);
        btnMap.setVisibility(View.GONE);

        tvtitle.setText("Accounts Services");

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        list.setLayoutManager(mLayoutManager);
        // The adapter receives the list built once here, together with the string tag "account".
        // Later changes to the list reach the screen only through this adapter.
        adapter = new PdfListAdapter(context, getLocalList(), "account");
        list.setAdapter(adapter);
        // Registers this activity as the listener. onClick then tells the source apart by
        // comparing view references.
        btnMap.setOnClickListener(this);
    }

    /**
     * Builds a new list on every call, with eleven entries in a fixed order. Each constructor call
     * passes its arguments in the same positional order, and phone strings are kept exactly as
     * written, spacing included.
     */
    List<CarWashModel> getLocalList() {

        List<CarWashModel> list = new ArrayList<>();
        CarWashModel homeModel;
        homeModel = new CarWashModel("Harbour Bookkeeping", "https://files.example/open?id=accounts-doc-01", "Accounts Detail", "accounting", "01632960001", "(Free consultancy)", 0);
        CarWashModel homeModel1 = new CarWashModel("Ledgerwise Advisers", "https://files.example/open?id=accounts-doc-02", "Accounts Detail", "accounting", "01632960002", "(10% OFF)", 0);
        CarWashModel homeModel2 = new CarWashModel("Cabfolio Planner", "https://files.example/open?id=accounts-doc-03", "Accounts Detail", "accounting", "01632960002 ", "(10% OFF)", 0);
        CarWashModel homeModel3 = new CarWashModel("Riverside Returns", "https://files.example/open?id=accounts-doc-04", "Accounts Detail", "accounting", "01632960003", "(10% OFF)", 0);
        CarWashModel homeModel4 = new CarWashModel("Accountancy and taxation service", "https://files.example/open?id=accounts-doc-05", "Accounts Detail", "accounting", "01632960004", "(15% OFF)", 0);
        CarWashModel homeModel5 = new CarWashModel("Meadow Ledger Partners", "https://files.example/open?id=accounts-doc-06", "Accounts Detail", "accounting", "01632 960005", "(10% OFF the website prices)", 0);
        // Several entries repeat the same name, phone and offer text and differ only in the link.
        // Each one still becomes its own row.
        CarWashModel homeModel6 = new CarWashModel("Meadow Ledger Partners", "https://files.example/open?id=accounts-doc-07", "Accounts Detail", "accounting", "01632 960005", "(10% OFF the website prices)", 0);
        CarWashModel homeModel7 = new CarWashModel("Meadow Ledger Partners", "https://files.example/open?id=accounts-doc-08", "Accounts Detail", "accounting", "01632 960005", "(10% OFF the website prices)", 0);
        CarWashModel homeModel8 = new CarWashModel("Meadow Ledger Partners", "https://files.example/open?id=accounts-doc-09", "Accounts Detail", "accounting", "01632 960005", "(10% OFF the website prices)", 0);
        CarWashModel homeModel9 = new CarWashModel("Meadow Ledger Partners", "https://files.example/open?id=accounts-doc-10", "Accounts Detail", "accounting", "01632 960005", "(10% OFF the website prices)", 0);
        CarWashModel homeModel10 = new CarWashModel("Oakfield Audit Group", "https://files.example/open?id=accounts-doc-11", "Accounts Detail", "accounting", "01632 960006", "(10% OFF the website prices)", 0);

        // The order of these add calls sets the row order on screen.
        list.add(homeModel);
        list.add(homeModel1);
        list.add(homeModel2);
        list.add(homeModel3);
        list.add(homeModel4);
        list.add(homeModel5);
        list.add(homeModel6);
        list.add(homeModel7);
        list.add(homeModel8);
        list.add(homeModel9);
        list.add(homeModel10);

        return list;
    }

    @Override
    public void onClick(View view) {
        // Only the map button is handled, and clicks on any other view do nothing.
        if (view == btnMap) {
            Intent intent = new Intent(this, ServicesMapView.class);
            // The extra key isFrom with the value accountsView is sent so the map screen can see
            // which screen launched it.
            intent.putExtra("isFrom", "accountsView");
            startActivity(intent);
        }
    }
}
