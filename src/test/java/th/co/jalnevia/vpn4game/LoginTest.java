package th.co.jalnevia.vpn4game;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Date;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import th.co.jalnevia.vpn4game.account.UserAsyncTask;
import th.co.jalnevia.vpn4game.core.VPNApplication;
import th.co.jalnevia.vpn4game.login.LoginActivity;
import th.co.jalnevia.vpn4game.model.CountryUtils;
import th.co.jalnevia.vpn4game.model.ServerPortUtils;
import th.co.jalnevia.vpn4game.utils.DateUtils;
import th.co.jalnevia.vpn4game.utils.SignatureUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Today's date in the format the last-updated stamps are stored in, used to check that a
     * sign-in or refresh stamped them today.
     */
    private final String mToday = DateUtils.convertDateToStringFormat(new Date(), DateUtils.DATE_FORMAT);

    @Test
    public void signInStoresTheAccountAndLoadsTheServerList() throws Exception {
        // The username is typed as Gamer but is read back below as gamer.
        BaseActivity dashboard = (BaseActivity) signIn("Gamer", "play1234");

        assertNotNull(dashboard.mDataStore);
        assertEquals(1001, UserPreferences.getMemberId(mContext));
        assertEquals("gamer@example.com", UserPreferences.getEmail(mContext));
        assertEquals("gamer", UserPreferences.getUsername(mContext));
        assertEquals("play1234", UserPreferences.getPassword(mContext));
        assertTrue(UserPreferences.getIsActive(mContext));
        // The account is active and yet expired, since it has no paid time until a test calls
        // pay().
        assertTrue(UserPreferences.isExpired(mContext));
        assertEquals(mToday, UserPreferences.getLastUpdated(mContext));
        assertEquals(mToday, ConnectPreferences.getLastUpdated(mContext));
        VPNApplication app = (VPNApplication) mContext;
        assertEquals(3, new CountryUtils(app.getData()).count());
        assertEquals(18, new ServerPortUtils(app.getData()).count());
    }

    /**
     * Missing fields are refused in order, username first, each with its own toast.
     */
    @Test
    public void emptyFieldsAreRefusedWithoutARequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(mContext.getString(R.string.username_required), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.edt_username)).setText("gamer");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(mContext.getString(R.string.password_required), ShadowToast.getTextOfLatestToast());
        // No username is stored, as no request was made.
        assertNull(UserPreferences.getUsername(mContext));
    }

    @Test
    public void wrongPasswordFromTheKeyboardIsInvalidCredentials() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_username)).setText("gamer");
        EditText password = (EditText) login.findViewById(R.id.edt_password);
        password.setText("wrong");
        // Pressing done on the password field submits the form the way the login button does.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);

        String invalid = mContext.getString(R.string.username_or_password_invalid);
        // The result arrives asynchronously, so the test waits for the invalid-credentials toast.
        waitFor(() -> invalid.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, UserPreferences.getMemberId(mContext));
        // A failed sign-in stores no member id but remembers the last username typed.
        assertEquals("gamer", UserPreferences.getLastUsername(mContext));
    }

    /**
     * Stored credentials with a last-updated date in the past make LoginActivity sign in by
     * itself: it refreshes the account and the server list, stamps both with today's date and
     * starts the dashboard with no clicks.
     */
    @Test
    public void storedCredentialsRefreshWhatIsOutdatedAndOpenTheDashboard() throws Exception {
        UserPreferences.setUsername(mContext, "gamer");
        UserPreferences.setPassword(mContext, "play1234");
        UserPreferences.setLastUpdated(mContext, "2020-01-01");

        Robolectric.buildActivity(LoginActivity.class).setup();

        Intent next = nextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mToday, UserPreferences.getLastUpdated(mContext));
        assertEquals(mToday, ConnectPreferences.getLastUpdated(mContext));
        assertEquals(3, new CountryUtils(((VPNApplication) mContext).getData()).count());
    }

    /**
     * Two lower-case hex digits per byte, the form the signature and tokens take; %02x prints byte
     * -1 as ff, not as a negative number.
     */
    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * The expected signature input is built by hand: keys sorted (mode, nonce, user_token), each
     * followed by its value, then the whole string lower-cased, so ABC becomes abc; the HashMap
     * gives no order, so the sorting has to happen in SignatureUtils.
     */
    @Test
    public void theSignatureCoversSortedLowerCasedFieldsAndTheTokensTheLowerCasedNameAndTheDay() throws Exception {
        String secret = mContext.getString(R.string.secret_key);
        SignatureUtils utils = new SignatureUtils(mContext);
        HashMap<String, String> params = new HashMap<>();
        params.put("user_token", "ABC");
        params.put("nonce", "123");
        params.put("mode", "0");

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        assertEquals(hex(mac.doFinal("mode0nonce123user_tokenabc".getBytes(StandardCharsets.UTF_8))),
                utils.generateSignature(params));

        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        // The user token is the SHA-1 hex of the password's SHA-1 hex, then the secret, then the
        // lower-cased name, so GaMer signs as gamer.
        String password = hex(sha1.digest("play1234".getBytes(StandardCharsets.UTF_8)));
        assertEquals(hex(sha1.digest((password + secret + "gamer").getBytes(StandardCharsets.UTF_8))),
                utils.generateUserToken("GaMer", "play1234"));
        // The session token is today's date as yyyyMMdd.
        assertEquals(DateUtils.convertDateToStringFormat(new Date(), "yyyyMMdd"), utils.generateSessionToken());
    }

    /**
     * Runs a UserAsyncTask for gamer and returns its success flag; the one-element array lets the
     * lambda record a result, and waitFor blocks until the callback has run.
     */
    private boolean refreshUser(String password) throws Exception {
        final Boolean[] result = {null};
        UserAsyncTask task = new UserAsyncTask(mContext);
        task.setCallback((isSuccess, code) -> result[0] = isSuccess);
        task.execute("gamer", password);
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void theUserRefreshMarksExpiredWhenNoTimeRemainsAndAFailureKeepsAll() throws Exception {
        // A failed refresh leaves the stored values alone, shown by a marker value that survives
        // it.
        UserPreferences.setExpiredDateString(mContext, "kept");
        assertFalse(refreshUser("wrong"));
        assertEquals("kept", UserPreferences.getExpiredDateString(mContext));

        // Expired is reset to false first, so the successful refresh with no time left has to set
        // it to true itself.
        UserPreferences.setIsExpired(mContext, false);
        assertTrue(refreshUser("play1234"));
        assertTrue(UserPreferences.isExpired(mContext));
        assertEquals(0, UserPreferences.getRemainDays(mContext));

        // pay() adds 30 days from now, since the account's end is already past; a few seconds pass
        // before the refresh reads it, so the remainder is just under 30 days: 29 days and 23
        // hours.
        mBackend.pay("gamer", 30);
        assertTrue(refreshUser("play1234"));
        assertFalse(UserPreferences.isExpired(mContext));
        assertEquals(29, UserPreferences.getRemainDays(mContext));
        assertEquals(23, UserPreferences.getRemainHours(mContext));
        assertEquals(mToday, UserPreferences.getLastUpdated(mContext));
    }

    /**
     * Sign-up opens a browser VIEW intent for the sign-up page and leaves the login screen open.
     */
    @Test
    public void signUpOpensTheSignUpPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_sign_up).performClick();

        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1:8080/en/signup", intent.getDataString());
        assertFalse(login.isFinishing());
    }
}
