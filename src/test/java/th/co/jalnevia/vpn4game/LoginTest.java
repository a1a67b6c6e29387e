package th.co.jalnevia.vpn4game;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import th.co.jalnevia.vpn4game.core.VPNApplication;
import th.co.jalnevia.vpn4game.login.LoginActivity;
import th.co.jalnevia.vpn4game.model.CountryUtils;
import th.co.jalnevia.vpn4game.model.ServerPortUtils;
import th.co.jalnevia.vpn4game.utils.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final String mToday = DateUtils.convertDateToStringFormat(new Date(), DateUtils.DATE_FORMAT);

    @Test
    public void signInStoresTheAccountAndLoadsTheServerList() throws Exception {
        signIn("Gamer", "play1234");

        assertEquals(1001, UserPreferences.getMemberId(mContext));
        assertEquals("gamer@example.com", UserPreferences.getEmail(mContext));
        assertEquals("gamer", UserPreferences.getUsername(mContext));
        assertEquals("play1234", UserPreferences.getPassword(mContext));
        assertTrue(UserPreferences.getIsActive(mContext));
        assertTrue(UserPreferences.isExpired(mContext));
        assertEquals(mToday, UserPreferences.getLastUpdated(mContext));
        assertEquals(mToday, ConnectPreferences.getLastUpdated(mContext));
        VPNApplication app = (VPNApplication) mContext;
        assertEquals(3, new CountryUtils(app.getData()).count());
        assertEquals(18, new ServerPortUtils(app.getData()).count());
    }

    @Test
    public void emptyFieldsAreRefusedWithoutARequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(mContext.getString(R.string.username_required), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.edt_username)).setText("gamer");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(mContext.getString(R.string.password_required), ShadowToast.getTextOfLatestToast());
        assertNull(UserPreferences.getUsername(mContext));
    }

    @Test
    public void wrongPasswordFromTheKeyboardIsInvalidCredentials() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_username)).setText("gamer");
        EditText password = (EditText) login.findViewById(R.id.edt_password);
        password.setText("wrong");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);

        String invalid = mContext.getString(R.string.username_or_password_invalid);
        waitFor(() -> invalid.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, UserPreferences.getMemberId(mContext));
        assertEquals("gamer", UserPreferences.getLastUsername(mContext));
    }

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
