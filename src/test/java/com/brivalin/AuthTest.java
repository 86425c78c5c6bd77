/*
 * Each test drives the real activities under Robolectric against the backend on port 8089. It
 * checks validation messages with waitForSnackbar, and checks outcomes through the stored user
 * from BackendServer.user, through Preferences, and through chat nodes. Sign-up photos come from
 * pickPhoto, which relies on shoot: shoot registers a camera handler and writes a JPEG where the
 * app expects the capture. pickPhoto then feeds the camera and crop results back to the activity.
 * upload fetches a stored file so two documents can be compared byte for byte.
 */
package com.brivalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.brivalin.activity.ChangePasswordActivity;
import com.brivalin.activity.ConfirmationActivity;
import com.brivalin.activity.Crop_Activity;
import com.brivalin.activity.ForgotPasswordActivity;
import com.brivalin.activity.LoginActivity;
import com.brivalin.activity.MainActivity;
import com.brivalin.activity.SignUpActivity;
import com.brivalin.activity.TermsAndConditionActivity;
import com.brivalin.common.Constants;
import com.brivalin.common.Preferences;
import com.brivalin.common.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.Arrays;

import server.BackendServer;

/**
 * Sign-up, verification, log-in, forgotten and changed passwords.
 */
public class AuthTest extends AppTest {

    /**
     * Answers the class name of the intent's explicit component.
     */
    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void signUpMakesAnUnverifiedAccountAndItsChatChannel() throws Exception {
        SignUpActivity signUp = start(SignUpActivity.class);
        // An empty form fails first on the missing profile picture, so that check comes before any
        // field check.
        click(signUp, R.id.btnSignUp);
        waitForSnackbar(signUp, signUp.getString(R.string.profile_pic_null));

        pickPhoto(signUp, R.id.profile_image);
        pickPhoto(signUp, R.id.ivPcoLicence);
        String email = "new-" + System.nanoTime() + "@brivalin.test";
        // The number with a leading 0 is rejected, while both passwords match.
        fill(signUp, email, "0770090012", "pass1");
        click(signUp, R.id.btnSignUp);
        waitForSnackbar(signUp, signUp.getString(R.string.profile_phone_error));

        // Ten digits without the leading zero pass; the app stores them with a country prefix, so
        // "7700900124" becomes "+447700900124" (asserted below).
        type(signUp, R.id.edtPhone, "7700900124");
        click(signUp, R.id.btnSignUp);
        waitForSnackbar(signUp, signUp.getString(R.string.profile_employee_type));

        // Picks the first employer entry from the dialog; its stored value is checked below.
        click(signUp, R.id.btnSelEmployeer);
        AlertDialog employer = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = employer.getListView();
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        click(signUp, R.id.btnSignUp);

        assertEquals(ConfirmationActivity.class.getName(), name(nextStarted()));
        JSONObject user = new JSONObject(BackendServer.user(email));
        // A new account starts unverified, which is why sign-up leads to the confirmation screen.
        assertEquals("0", user.getString("is_verified"));
        assertEquals("+447700900124", user.getString("phone_no"));
        assertEquals("Uber", user.getString("employeer"));
        assertNotEquals("", user.getString("profile_image"));
        // Only the PCO licence was photographed, so the file stored as mot must differ from the
        // licence photo.
        assertFalse(Arrays.equals(upload(user.getString("pco_license")), upload(user.getString("mot"))));
        String id = user.getString("user_master_id");
        assertEquals(id, Preferences.getPREF_User_Id());
        // Sign-up also creates the user's chat node and the channel with the admin, whose last
        // message time starts at 0.
        assertEquals("Nia", ChatSteps.node("Users/" + id + "/fnm"));
        assertEquals(0L, ChatSteps.node(Constants.Firebase_Channel + id + "_" + Constants.CloudUkAdmin + "/last_message_time"));

        // A second sign-up with the same e-mail: the mismatched passwords are caught first, and
        // after they are fixed the backend rejects the duplicate address.
        SignUpActivity again = start(SignUpActivity.class);
        pickPhoto(again, R.id.profile_image);
        fill(again, email, "7700900124", "pass2");
        click(again, R.id.btnSignUp);
        waitForSnackbar(again, again.getString(R.string.profile_password_not_match));
        type(again, R.id.edtPassword, "pass1");
        type(again, R.id.edtRePassword, "pass1");
        click(again, R.id.btnSelEmployeer);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getChildAt(1), 1, 1);
        click(again, R.id.btnSignUp);
        waitForSnackbar(again, "Email already registered");
    }

    /**
     * The password is always pass1, and only rePassword varies, so callers can trigger the
     * mismatch error.
     */
    private static void fill(SignUpActivity signUp, String email, String phone, String rePassword) {
        type(signUp, R.id.edtFnm, "Nia");
        type(signUp, R.id.edtLnm, "Cole");
        type(signUp, R.id.edtEmail, email);
        type(signUp, R.id.edtPhone, phone);
        type(signUp, R.id.edtPassword, "pass1");
        type(signUp, R.id.edtRePassword, rePassword);
        type(signUp, R.id.edtRegistrationNumber, "XY19 ZZZ");
    }

    /** Takes a photo for the picture tapped: chooser, camera, then the crop screen (profile only). */
    private static void pickPhoto(SignUpActivity signUp, int picture) throws Exception {
        Intent capture = shoot(signUp, picture);
        // Android 6+ refuses the capture to an app that declares CAMERA without being granted it.
        assertFalse(Arrays.asList(signUp.getPackageManager().getPackageInfo(signUp.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.CAMERA));
        // The camera answers with no data intent, so the app must read the photo from the file it
        // named.
        shadowOf(signUp).receiveResult(capture, Activity.RESULT_OK, null);
        if (picture == R.id.profile_image) {
            // The crop screen is the next activity started for a result. Its result intent is
            // handed back to the sign-up screen as the crop's answer.
            Intent cropIntent = shadowOf(signUp).getNextStartedActivityForResult().intent;
            Crop_Activity crop = start(Crop_Activity.class, cropIntent);
            click(crop, R.id.btnCrop);
            assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
            shadowOf(signUp).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        }
        // Runs the work the results posted before the started-activity queue is drained.
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the camera and crop screens were started for results, already handled above
        }
    }

    /** Taps the picture, then the camera; the camera app writes a photo. Answers the capture intent. */
    private static Intent shoot(SignUpActivity signUp, int picture) throws Exception {
        // Registers a handler for ACTION_IMAGE_CAPTURE in the package manager so the capture
        // intent can resolve.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "CameraActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        click(signUp, picture);
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.btnCamera).performClick();
        Intent capture = shadowOf(signUp).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff336699);
        // Utils.mCurrentPhotoPath is read only after the camera button is tapped, when the app has
        // chosen it; a 64 by 48 JPEG written there plays the camera app's part.
        try (FileOutputStream out = new FileOutputStream(Utils.mCurrentPhotoPath)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return capture;
    }

    @Test
    public void documentPhotoIsKeptWhenSignUpWasRecreatedMeanwhile() throws Exception {
        ActivityController<SignUpActivity> signUp = Robolectric.buildActivity(SignUpActivity.class).setup();
        Intent capture = shoot(signUp.get(), R.id.ivMOT);
        // Recreating replaces the activity between capture and result. The result must still reach
        // the new instance and hide its MOT icon.
        signUp.recreate();
        shadowOf(signUp.get()).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(View.GONE, signUp.get().findViewById(R.id.ivMOTIcon).getVisibility());
    }

    /** The bytes of a file the backend stored. */
    private static byte[] upload(String name) throws Exception {
        // Stored files are served under /uploads/ by the name kept in the user record.
        try (java.io.InputStream in = new java.net.URL("http://localhost:8089/uploads/" + name).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void verificationChecksTheMailedCode() throws Exception {
        // An unverified customer is routed to the confirmation screen at login.
        String email = newCustomer(false, false);
        assertEquals(ConfirmationActivity.class.getName(), name(logIn(email, "secret1")));
        ConfirmationActivity confirm = start(ConfirmationActivity.class);
        click(confirm, R.id.btnConfirm);
        waitForSnackbar(confirm, confirm.getString(R.string.conformation_code_null));

        // The first code is kept, then the resend dialog's positive button requests a new one.
        String first = BackendServer.lastCode(email);
        click(confirm, R.id.tvResendCode);
        AlertDialog resend = (AlertDialog) ShadowDialog.getLatestDialog();
        resend.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForSnackbar(confirm, "A new verification code was sent to your e-mail");
        String code = BackendServer.lastCode(email);
        assertNotNull(code);

        // Builds a six-digit guess that differs from the first code: 111111 when the first was
        // 000000, else 000000.
        type(confirm, R.id.edtConfCode, first.equals("000000") ? "111111" : "000000");
        click(confirm, R.id.btnConfirm);
        waitForSnackbar(confirm, "Invalid verification code");

        // The latest code verifies the account, sets the local verify flag, and moves on to the
        // terms screen.
        type(confirm, R.id.edtConfCode, code);
        click(confirm, R.id.btnConfirm);
        assertEquals(TermsAndConditionActivity.class.getName(), name(nextStarted()));
        assertEquals("1", Preferences.getPREF_Is_Verify());
        assertEquals("1", new JSONObject(BackendServer.user(email)).getString("is_verified"));
    }

    @Test
    public void loginChecksItsFieldsAndTheAnswer() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // Checks run in order: empty e-mail, malformed e-mail, empty password, then the backend's
        // rejection of the wrong password.
        click(login, R.id.btnLogin);
        waitForSnackbar(login, login.getString(R.string.Login_email_null));
        type(login, R.id.edtUsername, "not-an-email");
        click(login, R.id.btnLogin);
        waitForSnackbar(login, login.getString(R.string.Login_email_invalid));
        type(login, R.id.edtUsername, ADMIN);
        click(login, R.id.btnLogin);
        waitForSnackbar(login, login.getString(R.string.Login_password_null));
        type(login, R.id.edtPassword, "wrong");
        click(login, R.id.btnLogin);
        waitForSnackbar(login, "Invalid email or password");
        // A failed login stores no user id.
        assertEquals("", Preferences.getPREF_User_Id());
    }

    @Test
    public void loginRoutesEachKindOfAccount() throws Exception {
        // Verified but unsubscribed leads to the terms screen, admin and provider both lead to
        // Admin_MainActivity, and Utils.isProvider tells the last two apart.
        assertEquals(TermsAndConditionActivity.class.getName(), name(logIn(newCustomer(true, false), "secret1")));
        assertEquals("com.brivalin.activity.Admin_MainActivity", name(logIn(ADMIN, "admin123")));
        assertEquals("0", Utils.isProvider);
        assertEquals("com.brivalin.activity.Admin_MainActivity", name(logIn(PROVIDER, "provider123")));
        assertEquals("1", Utils.isProvider);
        // isProvider is static, so it is reset to keep later tests from seeing the provider value.
        Utils.isProvider = "0";

        // A device token set before login must be written both to the user's node and to the group
        // channel's PushTobeSend entry under that user's id.
        Preferences.setPrefFCMToken("device-token-1");
        String email = newCustomer(true, true);
        assertEquals(MainActivity.class.getName(), name(logIn(email, "secret1")));
        String id = Preferences.getPREF_User_Id();
        assertEquals("device-token-1", ChatSteps.node("Users/" + id + "/fcm_token"));
        assertEquals("device-token-1", ChatSteps.node(Constants.Firebase_Channel + Constants.Firebase_GROUP_Channel + "/PushTobeSend/" + id));
    }

    @Test
    public void forgottenPasswordIsReplacedAndMailed() throws Exception {
        String email = newCustomer(true, true);
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class);
        type(forgot, R.id.edtEmail, "nobody@brivalin.test");
        click(forgot, R.id.btnResetPass);
        // An unknown address is rejected and the screen stays open.
        waitForSnackbar(forgot, "Email not registered");
        type(forgot, R.id.edtEmail, email);
        click(forgot, R.id.btnResetPass);
        assertEquals(LoginActivity.class.getName(), name(nextStarted()));
        // The replacement password the backend recorded for the address must let the customer log
        // in.
        assertEquals(MainActivity.class.getName(), name(logIn(email, BackendServer.lastPassword(email))));
    }

    @Test
    public void changePasswordChecksTheOldOneAndSignsOut() throws Exception {
        String email = newCustomer(true, true);
        logIn(email, "secret1");
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        type(change, R.id.edtOldPass, "secret1");
        type(change, R.id.edtNewPass, "secret2");
        type(change, R.id.edtNewRePass, "secret3");
        click(change, R.id.btnSubmit);
        // Mismatched new passwords are caught before the old one is checked.
        waitForSnackbar(change, change.getString(R.string.chng_not_match));
        type(change, R.id.edtOldPass, "wrong");
        type(change, R.id.edtNewPass, "secret2");
        type(change, R.id.edtNewRePass, "secret2");
        click(change, R.id.btnSubmit);
        // With matching new passwords, a wrong old password is rejected.
        waitForSnackbar(change, "Old password is incorrect");
        type(change, R.id.edtOldPass, "secret1");
        click(change, R.id.btnSubmit);
        // A successful change signs the user out to the login screen and clears the stored id;
        // only the new password works afterwards.
        assertEquals(LoginActivity.class.getName(), name(nextStarted()));
        assertEquals("", Preferences.getPREF_User_Id());
        assertEquals(MainActivity.class.getName(), name(logIn(email, "secret2")));
    }
}
