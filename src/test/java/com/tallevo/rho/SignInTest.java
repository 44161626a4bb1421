/*
 * Covers the ways the app gets from launch to the main screen: the sign-in page, a code exchanged
 * after the browser step, device credential confirmation, and a PIN when the device has no lock
 * screen. Each test gets a new driver whose server issues tokens and refuses ones it never issued.
 * signedInBefore sets the logged-in flag and a refresh token, so launch takes the returning-user
 * path. lock(true) gives the device a lock screen, which makes the app send a confirm-credential
 * request that confirmCredential answers. Without it, the app asks for a PIN instead.
 */
package com.tallevo.rho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.KeyguardManager;
import android.widget.TextView;

import com.tallevo.rho.ui.LoginActivity;
import com.tallevo.rho.ui.Main3Activity;
import com.tallevo.rho.ui.PinActivity;
import com.tallevo.rho.utilities.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.close();
    }

    private String preference(String key) {
        // Reads a string preference by key.
        return Common.sharedInsance.getListPreference(driver.app, key);
    }

    private void signedInBefore(String refreshToken) {
        // Both preferences are written before launch, so the app starts as if the user had signed
        // in before.
        Common.sharedInsance.saveBooleanPreference(true, driver.app, "loggedin");
        Common.sharedInsance.saveStringPreference(refreshToken, driver.app, "refresh_token");
    }

    @Test
    public void firstLaunchShowsTheSignInScreen() throws Exception {
        driver.launch();
        driver.waitFor(3500);
        // With no saved session, the app ends on the sign-in screen.
        assertEquals(LoginActivity.class, driver.top().getClass());
    }

    @Test
    public void signInTradesTheCodeForTokensAndOpensTheMainScreen() throws Exception {
        driver.launch();
        driver.waitFor(3500);
        // Tapping sign in and finishing the browser step must leave both tokens stored and the
        // loggedin flag set.
        driver.run("tap btnLogin; browser; wait 2", () -> { });
        assertEquals(Main3Activity.class, driver.top().getClass());
        assertNotEquals("", preference("access_token"));
        assertNotEquals("", preference("refresh_token"));
        assertTrue(Common.sharedInsance.getBooleanPreference(driver.app, "loggedin"));
    }

    @Test
    public void aRefusedCodeLeavesTheUserOnTheSignInScreen() throws Exception {
        driver.launch();
        driver.waitFor(3500);
        // A deep link carrying a code the server never issued.
        driver.open("tradehawk://authentication?code=never-issued");
        driver.waitFor(1500);
        assertEquals(LoginActivity.class, driver.top().getClass());
        assertTrue(((TextView) driver.view("txtLoginMessage")).getText().toString().contains("refused"));
        // No access token may be stored after the refusal.
        assertEquals("", preference("access_token"));
    }

    @Test
    public void aConfirmedDeviceCredentialRefreshesTheSession() throws Exception {
        String refreshToken = driver.server.issueRefreshToken();
        signedInBefore(refreshToken);
        driver.lock(true);
        driver.launch();
        driver.waitFor(3500);
        // The last intent sent out must be the keyguard's confirm-credential request.
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, driver.sentOut.get(driver.sentOut.size() - 1).getAction());
        driver.confirmCredential(true);
        driver.waitFor(1500);
        assertEquals(Main3Activity.class, driver.top().getClass());
        // A new refresh token replaces the one issued before, showing that the refresh went
        // through.
        assertNotEquals(refreshToken, preference("refresh_token"));
    }

    @Test
    public void aCancelledDeviceCredentialGoesToSignIn() throws Exception {
        signedInBefore(driver.server.issueRefreshToken());
        driver.lock(true);
        driver.launch();
        driver.waitFor(3500);
        // Cancelling the credential prompt must send the user to sign in.
        driver.confirmCredential(false);
        driver.waitFor(500);
        assertEquals(LoginActivity.class, driver.top().getClass());
    }

    @Test
    public void aRefusedRefreshTokenGoesToSignIn() throws Exception {
        // The server never issued this refresh token, so the refresh after a confirmed credential
        // fails.
        signedInBefore("never-issued");
        driver.lock(true);
        driver.launch();
        driver.waitFor(3500);
        driver.confirmCredential(true);
        driver.waitFor(1500);
        assertEquals(LoginActivity.class, driver.top().getClass());
    }

    @Test
    public void withoutALockScreenANewPinIsMadeFromFourBoxes() throws Exception {
        signedInBefore(driver.server.issueRefreshToken());
        driver.launch();
        driver.waitFor(3500);
        assertEquals(CreatePinActivity.class, driver.top().getClass());
        // Typing one digit moves focus to the next box.
        driver.run("type edtPin1 1", () -> { });
        assertTrue(driver.view("edtPin2").hasFocus());
        driver.run("type edtPin2 2; type edtPin3 3; tap btnSignIn", () -> { });
        // Signing in with three digits shows a dialog and keeps the user on this screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // The fourth digit completes 1234, which is saved under "pin" once sign in succeeds.
        driver.run("type edtPin4 4; tap btnSignIn", () -> { });
        assertEquals(Main3Activity.class, driver.top().getClass());
        assertEquals("1234", preference("pin"));
    }

    @Test
    public void withoutALockScreenTheStoredPinUnlocks() throws Exception {
        signedInBefore(driver.server.issueRefreshToken());
        Common.sharedInsance.saveStringPreference("1234", driver.app, "pin");
        driver.launch();
        driver.waitFor(3500);
        assertEquals(PinActivity.class, driver.top().getClass());
        // A wrong PIN keeps the user on the PIN screen with a message.
        driver.run("type edtPin 4321; tap btnUnlock", () -> { });
        assertEquals(PinActivity.class, driver.top().getClass());
        assertEquals("Wrong PIN", ((TextView) driver.view("txtPinMessage")).getText().toString());
        // The stored PIN opens the main screen after a 1.5 second wait.
        driver.run("type edtPin 1234; tap btnUnlock; wait 1.5", () -> { });
        assertEquals(Main3Activity.class, driver.top().getClass());
    }
}
