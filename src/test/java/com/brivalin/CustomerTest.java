/*
 * Covers the customer's flows: terms, then subscribe, then card payment; card field validation;
 * the home header and map marker under different location states; drawer navigation; profile
 * editing and its checks; document photos taken by camera or gallery, cropped and uploaded; and
 * logout. Payment outcomes are set through the PaidBilling and PaidSubscriptions flags, which each
 * test that turns them on turns off again in finally. Results are checked in Preferences, in the
 * backend's user JSON and in Firebase nodes read through ChatSteps.node. The helpers at the end
 * walk to the documents chooser, register a camera app, run the crop screen and fill in the card
 * fields.
 */
package com.brivalin;

import static com.brivalin.CustomerSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.brivalin.activity.*;
import com.brivalin.common.Constants;
import com.brivalin.common.GetLocation;
import com.brivalin.common.Preferences;
import com.brivalin.common.Utils;
import com.brivalin.fragment.MapFragment;
import com.brivalin.fragment.NewDocumentFragment;
import com.stripe.android.PaidBilling;

import server.PaidSubscriptions;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;

/** The customer's side: subscription, home and drawer, profile, documents, logout. */
public class CustomerTest extends AppTest {

    // 6: terms -> subscribe -> card

    @Test
    public void unsubscribedCustomerAcceptsTermsAndSubscribesByCard() throws Exception {
        // With its second flag false, newCustomer gives an account whose is_subscription is "0",
        // as backendDeclinesTheSubscriptionOfAnUnpaidCard asserts.
        String email = newCustomer(true, false);
        Activity terms = start(TermsAndConditionActivity.class, logIn(email, "secret1"));
        click(terms, R.id.cbAccept);
        click(terms, R.id.btnAccept);
        click(open(SubscribeActivity.class), R.id.btnSubscribe);
        Activity card = open(StripeCardDetailActivitty.class);
        // Both payment flags are on only around the save. finally turns them off even if a step
        // fails, so later tests keep the unpaid default.
        PaidBilling.set(true);
        PaidSubscriptions.set(true);
        try {
            // With both flags on, a card whose last group is 4242 is paid, and home opens next.
            save(card, "4242", "12", year(2));
            open(MainActivity.class);
        } finally {
            PaidBilling.set(false);
            PaidSubscriptions.set(false);
        }
        // The app's preference and the backend record must both show the subscription.
        assertEquals("1", Preferences.getPREF_Is_SubScribe());
        assertEquals("1", user(email).getString("is_subscription"));
    }

    @Test
    public void termsNeedTheCheckbox() throws Exception {
        // Started without a login. Only the missing checkbox is under test.
        Activity terms = start(TermsAndConditionActivity.class);
        click(terms, R.id.btnAccept);
        waitForSnackbar(terms, "Please accept terms & conditions.");
        // null means the button started no screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void cardScreenRejectsBadFieldsInTurnAndReportsTheDecline() throws Exception {
        Activity card = start(StripeCardDetailActivitty.class);
        // One bad field at a time: a three-digit last group, month 13, then last year. Each one is
        // stopped by its own snackbar.
        save(card, "424", "12", year(2));
        waitForSnackbar(card, "Please enter valid card number");
        save(card, "4242", "13", year(2));
        waitForSnackbar(card, "Please enter valid expiry month");
        save(card, "4242", "12", year(-1));
        waitForSnackbar(card, "Please enter valid expiry year");
        // 4241 passes the field checks but is rejected as a card, with a toast instead of a
        // snackbar.
        save(card, "4241", "12", year(2));
        assertEquals("Card number or cvv is not valid", ShadowToast.getTextOfLatestToast());
        // A valid card while PaidBilling is off: the decline toast arrives after the call, so the
        // test polls for it, and the button must be usable again.
        save(card, "4242", "12", year(2));
        waitFor(() -> "Your card was declined.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(card.findViewById(R.id.btnSaveCard).isEnabled());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void backendDeclinesTheSubscriptionOfAnUnpaidCard() throws Exception {
        String email = newCustomer(true, false);
        logIn(email, "secret1");
        Activity card = start(StripeCardDetailActivitty.class);
        // Billing is paid but PaidSubscriptions is not, so the backend refuses the subscription
        // and is_subscription stays "0".
        PaidBilling.set(true);
        try {
            save(card, "4242", "12", year(2));
            waitForSnackbar(card, "Payment declined: no payment is taken here");
        } finally {
            PaidBilling.set(false);
        }
        assertTrue(card.findViewById(R.id.btnSaveCard).isEnabled());
        assertEquals("0", user(email).getString("is_subscription"));
    }

    // 7: main drawer, home map

    @Test
    public void homeShowsTheCustomerAndMarksTheirPositionOnTheMap() throws Exception {
        String email = newCustomer(true, true);
        // The location is faked before home starts, so the map can find the position right away.
        location(true, 51.51, -0.13);
        MainActivity main = home(email);
        // MainActivity.header is a static field holding the drawer header.
        assertEquals("Dan Driver", text(MainActivity.header.findViewById(R.id.txtProfileName)));
        assertEquals(email, text(MainActivity.header.findViewById(R.id.txtProfileEmail)));
        assertNotNull(homeMarker(main));
        // The faked coordinates must reach GetLocation's static fields exactly, with a delta of 0.
        assertEquals(51.51, GetLocation.latitude, 0);
        assertEquals(-0.13, GetLocation.longitude, 0);
    }

    @Test
    public void homeMapAsksForLocationPermissionThenMarksThePosition() throws Exception {
        MainActivity main = home(newCustomer(true, true));
        // Without a permission, no marker exists yet and fine location is requested.
        assertNull(homeMarker(main));
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        location(true, 52.2, 0.12);
        // 0 is PackageManager.PERMISSION_GRANTED. The location is set before the result arrives,
        // so the marker can be placed.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        assertNotNull(homeMarker(main));
        assertEquals(52.2, GetLocation.latitude, 0);
    }

    @Test
    public void homeMapOffersLocationSettingsWhenLocationIsOff() throws Exception {
        // The permission is granted but GPS is off, so a dialog offers the location settings and
        // no marker is placed.
        location(false, 53.4, -2.98);
        MainActivity main = home(newCustomer(true, true));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        assertNull(homeMarker(main));
    }

    @Test
    public void drawerOpensProfileServicesAndChangePassword() throws Exception {
        MainActivity main = home(newCustomer(true, true));
        // Drawer positions 2, 3 and 6 open profile, services and change password. Position 0 is
        // the header.
        drawer(main, 2);
        open(EditProfileActivity.class);
        drawer(main, 3);
        open(ServicesView.class);
        drawer(main, 6);
        open(ChangePasswordActivity.class);
    }

    // 8: edit profile

    @Test
    public void editedProfileReachesServerPreferencesAndFirebase() throws Exception {
        String email = newCustomer(true, true);
        logIn(email, "secret1");
        Activity edit = start(EditProfileActivity.class);
        type(edit, R.id.edtFnm, "Ada");
        type(edit, R.id.edtLnm, "Lovelace");
        type(edit, R.id.edtPhone, "+447700900999");
        // Row 1 of the employer list dialog is the choice stored as Constants.Employee_Other, as
        // asserted below.
        click(edit, R.id.btnSelEmployeer);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        click(edit, R.id.btnUpdate);
        waitForSnackbar(edit, "Profile updated");
        assertEquals("Ada", Preferences.getPREF_First_Name());
        JSONObject user = user(email);
        assertEquals("Lovelace", user.getString("last_name"));
        assertEquals("+447700900999", user.getString("phone_no"));
        assertEquals(Constants.Employee_Other, user.getString("employeer"));
        // The new first name must also reach the Firebase user node, under fnm.
        assertEquals("Ada", ChatSteps.node("Users/" + user.getString("user_master_id") + "/fnm"));
    }

    @Test
    public void profileNeedsFirstNameLastNameAndPhone() throws Exception {
        String email = newCustomer(true, true);
        logIn(email, "secret1");
        Activity edit = start(EditProfileActivity.class);
        // Each pair is a field and its error string. The field is emptied, the error is checked,
        // then the field is refilled with "X", so the next case meets only its own empty field.
        int[][] cases = {{R.id.edtFnm, R.string.profile_Fnm_null}, {R.id.edtLnm, R.string.profile_Lnm_null},
                {R.id.edtPhone, R.string.profile_phone_null}};
        for (int[] c : cases) {
            type(edit, c[0], "");
            click(edit, R.id.btnUpdate);
            waitForSnackbar(edit, edit.getString(c[1]));
            type(edit, c[0], "X");
        }
        // No update reached the backend, so first_name still holds the account's original value.
        assertEquals("Dan", user(email).getString("first_name"));
    }

    @Test
    public void profilePhotoReachesTheCropScreenWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        logIn(newCustomer(true, true), "secret1");
        // Registers the camera app so the capture Intent resolves.
        cameraApp();
        ActivityController<EditProfileActivity> edit = Robolectric.buildActivity(EditProfileActivity.class).setup();
        click(edit.get(), R.id.ivChangeImage);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera).performClick();
        // The capture Intent is taken before the screen is recreated, and its result goes to the
        // new instance. The crop screen must still get the same output Uri.
        Intent shot = shadowOf(edit.get()).getNextStartedActivityForResult().intent;
        edit.recreate();
        shadowOf(edit.get()).receiveResult(shot, Activity.RESULT_OK, null);
        Intent cropping = shadowOf(edit.get()).getNextStartedActivityForResult().intent;
        assertEquals(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString(), cropping.getStringExtra("fileUri"));
    }

    // 10: documents upload

    @Test
    public void cameraPhotoIsCroppedAndUploadedForTheSelectedDocument() throws Exception {
        String email = newCustomer(true, true);
        // Walks to the document chooser for the MOT row.
        MainActivity main = documents(email, R.id.docMot);
        cameraApp();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera).performClick();
        Intent shot = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        assertNotNull(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Writes real PNG bytes to the path the capture was told to fill, before the result is
        // delivered.
        java.nio.file.Files.write(new java.io.File(Utils.mCurrentPhotoPath).toPath(), png());
        shadowOf(main).receiveResult(shot, Activity.RESULT_OK, null);
        cropAndUpload(main);
        String mot = user(email).getString("mot");
        assertFalse(mot.isEmpty());
        // The stored preference is Constants.IMAGE_URL followed by the file name the backend
        // saved.
        assertEquals(Constants.IMAGE_URL + mot, Preferences.getPrefDocMot());
    }

    @Test
    public void galleryPictureIsCroppedAndUploadedToo() throws Exception {
        String email = newCustomer(true, true);
        MainActivity main = documents(email, R.id.docInsurance);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        byte[] png = png();
        // The shadow content resolver serves the PNG for that content Uri, with a new stream on
        // each read.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        cropAndUpload(main);
        assertEquals(Constants.IMAGE_URL + user(email).getString("insurance"), Preferences.getPrefDocIns());
    }

    @Test
    public void cropScreenWithoutAnImageReturnsNothing() throws Exception {
        // An empty imgStrPath gives the crop screen no image. width and height are passed as
        // strings.
        Activity crop = start(Crop_Activity.class, new Intent(app(), Crop_Activity.class)
                .putExtra("imgStrPath", "").putExtra("width", "1600").putExtra("height", "1600"));
        waitForSnackbar(crop, crop.getString(R.string.crop_no_image));
        click(crop, R.id.btnCrop);
        // Cropping without an image returns RESULT_CANCELED and closes the screen.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
    }

    // 13: logout

    @Test
    public void logoutClearsTheUserButKeepsTheDeviceToken() throws Exception {
        // Set before login, so the login can store it on the Firebase user node, as the next
        // assertion checks.
        Preferences.setPrefFCMToken("device-token-1");
        MainActivity main = home(newCustomer(true, true));
        String id = Preferences.getPREF_User_Id();
        assertEquals("device-token-1", ChatSteps.node("Users/" + id + "/fcm_token"));
        // Drawer position 7 is logout, confirmed with the dialog's btnOk.
        drawer(main, 7);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        open(LoginActivity.class);
        // The user id is cleared while the device token stays. Firebase's fcm_token and the group
        // PushTobeSend entry become "".
        assertEquals("", Preferences.getPREF_User_Id());
        assertEquals("device-token-1", Preferences.getPrefFCMToken());
        assertEquals("", ChatSteps.node("Users/" + id + "/fcm_token"));
        assertEquals("", ChatSteps.node("Channels/" + Constants.Firebase_GROUP_Channel + "/PushTobeSend/" + id));
    }

    // helpers

    /** The marker the home map keeps at the user's position, once the map is ready; null before. */
    private static Object homeMarker(MainActivity main) throws Exception {
        // Idling lets the map's pending main-looper work run before the private myMarker is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The home screen's fragment lives in container_body.
        MapFragment home = (MapFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        java.lang.reflect.Field marker = MapFragment.class.getDeclaredField("myMarker");
        marker.setAccessible(true);
        return marker.get(home);
    }

    /** Home, Documents from the drawer, a document row, then the toolbar icon (the chooser shows). */
    private static MainActivity documents(String email, int row) throws Exception {
        MainActivity main = home(email);
        // Drawer position 4 is Documents. Idling commits the fragment change before its type is
        // checked.
        drawer(main, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof NewDocumentFragment);
        // A document row, then the toolbar edit icon, opens the camera/gallery chooser dialog.
        click(main, row);
        click(main, R.id.ivEditPic);
        return main;
    }

    /** A camera app that answers ACTION_IMAGE_CAPTURE. */
    private static void cameraApp() throws Exception {
        // A package manager entry for an activity with an ACTION_IMAGE_CAPTURE filter. The filter
        // needs CATEGORY_DEFAULT, because implicit startActivity only matches filters that carry
        // it.
        ComponentName camera = new ComponentName("camera.app", "camera.app.Shoot");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /** Runs the crop screen MainActivity started, feeds its result back and waits for the upload. */
    private static void cropAndUpload(MainActivity main) throws Exception {
        // Starts the crop Intent that MainActivity launched for a result, crops, and hands the
        // crop screen's result code and data back to MainActivity.
        Intent cropping = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity crop = start(Crop_Activity.class, cropping);
        click(crop, R.id.btnCrop);
        shadowOf(main).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitForSnackbar(main, "Document updated");
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 40 by 30 bitmap compressed to PNG, giving real image bytes that can be decoded.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The two-digit expiry year this many years from now. */
    private static String year(int fromNow) {
        // Takes (current year + fromNow) % 100. When that is below 10, the result has one digit,
        // for example "5" rather than "05".
        return String.valueOf((Calendar.getInstance().get(Calendar.YEAR) + fromNow) % 100);
    }

    /** Card 4242 4242 4242 and the given last group, the expiry and CVC 123, then Save. */
    private static void save(Activity card, String last, String month, String year) {
        // ids and values are paired by index. All seven fields are typed in that order, then Save
        // is pressed.
        int[] ids = {R.id.edtone, R.id.edttwo, R.id.edtthree, R.id.edtfour, R.id.edtexp1, R.id.edtexp2, R.id.edtcvv};
        String[] values = {"4242", "4242", "4242", last, month, year, "123"};
        for (int i = 0; i < ids.length; i++) {
            type(card, ids[i], values[i]);
        }
        click(card, R.id.btnSaveCard);
    }
}
