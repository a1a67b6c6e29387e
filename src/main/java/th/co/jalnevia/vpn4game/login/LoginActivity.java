/*
 * Adds a LoginFragment over the content view. When the fragment reports success through
 * OnLoginSuccess, it starts DashboardActivity and finishes itself.
 */
package th.co.jalnevia.vpn4game.login;

import android.content.Intent;
import android.os.Bundle;

import th.co.jalnevia.vpn4game.BaseActivity;
import th.co.jalnevia.vpn4game.DashboardActivity;

/**
 * Launcher screen: hosts the login form and opens the dashboard once signed in.
 */
public class LoginActivity extends BaseActivity implements LoginFragment.OnLoginSuccess {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new LoginFragment())
                .commit();
    }

    @Override
    public void onLoginSuccessListener() {
        Intent intent = new Intent(this, DashboardActivity.class);
        startActivity(intent);
        // Finishing takes the login screen off the back stack, so Back from the dashboard does not
        // return here.
        finish();
    }
}
