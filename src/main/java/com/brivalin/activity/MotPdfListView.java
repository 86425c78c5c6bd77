/*
 * Static list screen titled "MOT Services": it reuses the insurance layout, hides that layout's
 * map button and card, and fills a vertical RecyclerView through PdfListAdapter with six
 * hard-coded garage entries of type "mot". setViews runs after setContentView because every view
 * it uses comes from that layout.
 */
package com.brivalin.activity;

import android.app.Activity;
import android.content.Context;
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

public class MotPdfListView extends Activity {
    PdfListAdapter adapter;
    RecyclerView list;
    TextView tvtitle;
    Button btnMap;
    CardView cardView;
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_view);
        setViews();
    }

    void setViews(){
        // Set first, because the layout manager and adapter below are built from it.
        context = this;
        list = (RecyclerView)findViewById(R.id.list);
        tvtitle = (TextView)findViewById(R.id.tvtitle);
        btnMap = (Button)findViewById(R.id.btnMap);
        btnMap.setVisibility(View.GONE);
        cardView = (CardView)findViewById(R.id.cardView);
        cardView.setVisibility(View.GONE);
        tvtitle.setText("MOT Services");
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        list.setLayoutManager(mLayoutManager);
        // A new list is built on each call, so the entries shown change only by editing
        // getLocalList.
        adapter = new PdfListAdapter(context,getLocalList(),"mot");
        list.setAdapter(adapter);
    }

    /**
     * Builds the entries in display order; each has a name, a document link, a detail label, the
     * "mot" type, an address (empty for two of them) and an offer text. A new model appears only
     * once it is added to the list below.
     */
    List<CarWashModel> getLocalList(){
        List<CarWashModel> list = new ArrayList<>();
        CarWashModel model1 = new CarWashModel("Alpha Garage","https://drive.google.com/open?id=DOCUMENT_ID_1","MOT Detail","mot"
                ,"1 Example Road, Exampletown EX1 1AA, UK","£35/MOT",2);
        CarWashModel model2 = new CarWashModel("Bravo Motors","https://drive.google.com/open?id=DOCUMENT_ID_2","MOT Detail","mot"
                ,"Unit 2 Sample Street EX2 2BB, UK","£35/MOT",2);
        CarWashModel model3 = new CarWashModel("Charlie Garage","https://drive.google.com/open?id=DOCUMENT_ID_3","MOT Detail","mot"
                ,"","MOT 18% off",2);
        CarWashModel model4 = new CarWashModel("Delta Motors","https://drive.google.com/open?id=DOCUMENT_ID_4","MOT Detail","mot"
                ,"","20% off all services",2);
        CarWashModel model6 = new CarWashModel("Echo Vehicle Centre","https://drive.google.com/open?id=DOCUMENT_ID_6","MOT Detail","mot"
                ,"6 Example Lane, Sampleton EX6 6FF","10% off all services",2);
        CarWashModel model7 = new CarWashModel("Foxtrot Garage","https://drive.google.com/open?id=DOCUMENT_ID_7","MOT Detail","mot"
                ,"High St, Exampletown EX7 7GG, UK","10% off all services",2);
        list.add(model1);
        list.add(model2);
        list.add(model3);
        list.add(model4);
        list.add(model6);
        list.add(model7);
        return  list;
    }

}
