/*
 * Drives SignUpActivity through Robolectric against the local StubServer, checking launch, field
 * checks, the saved account, a duplicate email and the login link. The server answers on its own
 * thread, so waitFor, also used by AdViewTest, polls while idling the main looper. fill builds a
 * new screen for each attempt and submits it, and snackbar waits for the message view to appear.
 */
package com.garledex.pyramidads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.R.id;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.start(StubServer.PORT);
    }

    /** Idles the main looper until done holds: Volley answers on its own thread. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1000 passes of 10 ms, about ten seconds; each pass idles the looper so posted
        // answers run.
        for (int tries = 0; tries < 1000 && !done.getAsBoolean(); tries++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a timeout fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    private static SignUpActivity fill(String name, String email, String password, String confirm, String referral) {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        activity.User_Name.setText(name);
        activity.Email.setText(email);
        activity.Password.setText(password);
        activity.Con_Password.setText(confirm);
        activity.Referral_Code.setText(referral);
        // The click submits; callers check the outcome.
        activity.Signup.performClick();
        return activity;
    }

    private static String snackbar(SignUpActivity activity) throws InterruptedException {
        // The snackbar text view exists only after the snackbar is shown.
        waitFor(() -> activity.findViewById(id.snackbar_text) != null);
        return ((TextView) activity.findViewById(id.snackbar_text)).getText().toString();
    }

    @Test
    public void launcherOpensTheForm() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher entry must open the sign-up form.
        assertEquals(SignUpActivity.class.getName(), launch.getComponent().getClassName());
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class, launch).setup().get();
        for (int view : new int[] {R.id.user_name, R.id.user_email, R.id.user_password, R.id.user_con_password,
                R.id.fererral_code, R.id.btn_signup, R.id.btu_sin_login}) {
            assertNotNull(activity.findViewById(view));
        }
    }

    @Test
    public void formStopsAtTheFirstEmptyFieldThenAtDifferentPasswords() throws Exception {
        // Each fill leaves one more field empty than the last is filled, so the error is expected
        // on the first empty field: name, then email, then password.
        EditText[] fields = {fill("", "", "", "", "").User_Name, fill("Ann", "", "", "", "").Email,
                fill("Ann", "a@x.io", "", "", "").Password};
        for (EditText field : fields) {
            assertEquals("Field Empty", field.getError().toString());
        }
        // The passwords differ only in case, which must still count as different.
        SignUpActivity activity = fill("Ann", "a@x.io", "secret", "secreT", "");
        assertNull(activity.Email.getError());
        assertEquals("Password Not Match", snackbar(activity));
    }

    @Test
    public void signUpSavesTheAccountAndOpensTheMainScreen() throws Exception {
        SignUpActivity activity = fill("Ann", "ann@x.io", "secret", "secret", "");
        // Finishing marks the success path.
        waitFor(activity::isFinishing);
        SharedPreferences preferences = activity.getSharedPreferences("Mypref", Context.MODE_PRIVATE);
        // The saved user id is the key into the server's accounts and details maps.
        String userId = preferences.getString("User_Id", null);
        assertEquals("true", preferences.getString("Check", null));
        assertEquals("Ann", preferences.getString("Name", null));
        // The referral code kept locally must be the one the server generated.
        assertEquals(StubServer.accounts.get(userId).get("refferal_code"), preferences.getString("Refferal_code", null));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Account details are sent in a later request, so the test waits for them separately; the
        // account number is expected to be empty.
        waitFor(() -> StubServer.details.containsKey(userId));
        assertEquals("", StubServer.details.get(userId).get("account_number"));
    }

    @Test
    public void aTakenEmailShowsTheServersMessage() throws Exception {
        // The first sign-up must finish before the second, so the server already knows the email.
        waitFor(fill("Bo", "bo@x.io", "secret", "secret", "")::isFinishing);
        SignUpActivity activity = fill("Bo", "bo@x.io", "secret", "secret", "");
        assertEquals("Email already registered", snackbar(activity));
        // On the server's error the screen stays open.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void loginLinkOpensLoginActivity() {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        activity.Login.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
