/*
 * Drives the customer's services menu and the screens behind it. Each button must start the right
 * screen, which CustomerSteps.open checks against the next started Intent before starting it.
 * Detail pages must fire a web, dial or toast action. The popup branches on its isFrom extra, and
 * list or map entries must start a maps directions URL. Screens that need a position get a faked
 * one from CustomerSteps.location first. Several checks read ServicesMapView's private markerList
 * and mHashMap fields by reflection.
 */
package com.brivalin;

import static com.brivalin.CustomerSteps.app;
import static com.brivalin.CustomerSteps.location;
import static com.brivalin.CustomerSteps.open;
import static com.brivalin.CustomerSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.brivalin.activity.*;
import com.brivalin.model.CarWashModel;
import com.brivalin.model.ServiceMapModel;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** The customer's services menu and its screens (insurance, fuel cards, car wash, accounting, MOT, Subway). */
public class CustomerServicesTest extends AppTest {

    @Test
    public void servicesMenuOpensEachService() throws Exception {
        // After each button click, open asserts the screen that was started and starts it, while
        // the services screen stays available for the next click.
        Activity services = start(ServicesView.class);
        click(services, R.id.btnInsurance);
        open(InsuranceView.class);
        click(services, R.id.btnFuelCards);
        // Fuel cards and Subway both open PopUpView, told apart only by isFrom.
        assertEquals("fuel", open(PopUpView.class).getIntent().getStringExtra("isFrom"));
        click(services, R.id.btnCarWash);
        open(CarWashView.class);
        click(services, R.id.btnAccounting);
        open(AccountingView.class);
        click(services, R.id.btnMot);
        open(MotPdfListView.class);
        click(services, R.id.btnSubWay);
        assertEquals("subWay", open(PopUpView.class).getIntent().getStringExtra("isFrom"));
    }

    @Test
    public void servicesAskForLocationAndCloseWhenRefused() throws Exception {
        Activity services = start(ServicesView.class);
        // The screen asks for fine location as it starts. Refusing the request must make it
        // finish.
        ShadowActivity.PermissionsRequest asked = shadowOf(services).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        services.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(services.isFinishing());
    }

    @Test
    public void detailPagesOfferTheActionOfTheirService() throws Exception {
        Activity insurance = start(InsuranceView.class);
        // Row 0 of the insurance list opens WebViewActivity and passes a CarWashModel as "object".
        Activity page = tapRow(insurance, 0, WebViewActivity.class);
        assertEquals("Alpha Cover", ((CarWashModel) page.getIntent().getSerializableExtra("object")).getTitle());
        // The web icon starts the page's web address.
        click(page, R.id.imgWeb);
        assertEquals("http://alpha-cover.example/", nextStarted().getDataString());

        // Row 2 of the MOT list has no address, so the address icon only shows a toast.
        page = tapRow(start(MotPdfListView.class), 2, WebViewActivity.class);
        click(page, R.id.imgAddress);
        assertEquals("No address found", ShadowToast.getTextOfLatestToast());

        page = tapRow(start(AccountingView.class), 0, WebViewActivity.class);
        // The phone icon starts a dial Intent with a tel: URI instead of placing a call.
        click(page, R.id.imgPhone);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01632960001", dial.getDataString());
    }

    @Test
    public void popupsOpenTheFuelLinkOrTheSubwayMap() throws Exception {
        Activity fuel = start(PopUpView.class, new Intent(app(), PopUpView.class).putExtra("isFrom", "fuel"));
        click(fuel, R.id.btnOk);
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // Only the link's prefix is checked, not its full path.
        assertTrue(link.getDataString().startsWith("https://www.fuelmate.co.uk/"));
        // The popup finishes itself after starting the link.
        assertTrue(fuel.isFinishing());

        Activity subway = start(PopUpView.class, new Intent(app(), PopUpView.class).putExtra("isFrom", "subWay"));
        click(subway, R.id.btnOk);
        // The Subway popup's OK opens the map screen in its "subWayView" mode.
        assertEquals("subWayView", open(ServicesMapView.class).getIntent().getStringExtra("isFrom"));
    }

    @Test
    public void servicesMapMarksTheSubwayPlacesAndOpensDirectionsToOne() throws Exception {
        // Location is granted, GPS is on and the last fix is set before the map screen starts.
        location(true, 51.5, -0.1);
        ServicesMapView subway = servicesMap("subWayView");
        assertEquals("Subway", text(subway.findViewById(R.id.tvtitle)));
        // Calls the info-window handler directly with the marker the screen mapped to place 0.
        subway.onInfoWindowClick(markerOf(subway, 0));
        // Uri.decode lets the expected URL keep its spaces and parentheses as written.
        assertEquals("http://maps.google.com/maps?daddr=51.562383,0.031385 (Aldersbrook)",
                Uri.decode(nextStarted().getDataString()));
    }

    @Test
    public void carWashAndSubwayListsOpenDirectionsAndTheirMap() throws Exception {
        Activity carWash = start(CarWashView.class);
        // Row 0 is on screen, so its bound holder can be looked up and clicked.
        rows(carWash).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("http://maps.google.com/maps?daddr=51.445004,-0.466233 (Berkeley Hand Car Wash)",
                Uri.decode(nextStarted().getDataString()));
        click(carWash, R.id.btnMap);
        assertEquals("carWashView", open(ServicesMapView.class).getIntent().getStringExtra("isFrom"));

        Activity subway = start(SubWayListView.class);
        click(subway, R.id.btnMap);
        assertEquals("subWayView", open(ServicesMapView.class).getIntent().getStringExtra("isFrom"));
    }

    @Test
    public void sipsonLiesWestAndRivenhallEastOfGreenwich() throws Exception {
        location(true, 51.5, -0.1);
        // Row 3 may lie below the visible rows, where findViewHolderForAdapterPosition would
        // return null, so tapBoundRow binds that row itself.
        tapBoundRow(rows(start(CarWashView.class)), 3);
        // The expected URLs keep the coordinate signs: a negative longitude lies west of
        // Greenwich, a positive one east of it.
        assertEquals("http://maps.google.com/maps?daddr=51.483175,-0.448574 (Sipson village Car Wash)",
                Uri.decode(nextStarted().getDataString()));
        tapBoundRow(rows(start(SubWayListView.class)), 9);
        assertEquals("http://maps.google.com/maps?daddr=51.816881,0.662498 (Rivenhall)",
                Uri.decode(nextStarted().getDataString()));
        // The map screens' own place lists must carry the same signed longitudes. The tolerances
        // are 1e-6 and 1e-7 for the six- and seven-decimal values.
        assertEquals(-0.448574, markers(servicesMap("carWashView")).get(3).getLng(), 1e-6);
        assertEquals(0.6624979, markers(servicesMap("subWayView")).get(9).getLng(), 1e-7);
    }

    /** Binds a row that may lie below the screen, as the list does when it is scrolled to, and taps it. */
    @SuppressWarnings("unchecked")
    private static void tapBoundRow(RecyclerView list, int position) {
        // createViewHolder and bindViewHolder give a holder that is not attached to the list. The
        // click reaches whatever the adapter set up on its itemView while binding.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        row.itemView.performClick();
    }

    @SuppressWarnings("unchecked")
    private static List<ServiceMapModel> markers(ServicesMapView screen) throws Exception {
        // markerList is private, so it is made accessible and read by reflection.
        Field list = ServicesMapView.class.getDeclaredField("markerList");
        list.setAccessible(true);
        return (List<ServiceMapModel>) list.get(screen);
    }

    private static ServicesMapView servicesMap(String isFrom) {
        return start(ServicesMapView.class, new Intent(app(), ServicesMapView.class).putExtra("isFrom", isFrom));
    }

    /** The marker the screen keeps for the place at this index of its list. */
    @SuppressWarnings("unchecked")
    private static Marker markerOf(ServicesMapView screen, int index) throws Exception {
        Field markers = ServicesMapView.class.getDeclaredField("mHashMap");
        markers.setAccessible(true);
        // mHashMap maps each Marker to the index of its place. The method returns the first marker
        // whose value equals index, and throws if there is none.
        for (Map.Entry<Marker, Integer> entry : ((Map<Marker, Integer>) markers.get(screen)).entrySet()) {
            if (entry.getValue() == index) {
                return entry.getKey();
            }
        }
        throw new AssertionError("no marker for place " + index);
    }

    private static RecyclerView rows(Activity screen) {
        return screen.findViewById(R.id.list);
    }

    /**
     * Taps the row, then asserts that the next started screen is of class next and starts it.
     */
    private static <T extends Activity> T tapRow(Activity list, int index, Class<T> next) throws Exception {
        rows(list).findViewHolderForAdapterPosition(index).itemView.performClick();
        return open(next);
    }
}
