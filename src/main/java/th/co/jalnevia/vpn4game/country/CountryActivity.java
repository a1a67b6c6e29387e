/*
 * Hosts the country or server picker. The "action" intent extra decides whether it shows the
 * server list for the saved country or the country list. Whichever fragment the user picks from
 * calls back into this activity. Both callbacks log a content-view event, write the choice into
 * ConnectPreferences and finish, so the caller reads the selection from preferences rather than
 * from a result intent.
 */
package th.co.jalnevia.vpn4game.country;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import th.co.jalnevia.vpn4game.BaseActivity;
import th.co.jalnevia.vpn4game.ConnectPreferences;
import th.co.jalnevia.vpn4game.R;
import th.co.jalnevia.vpn4game.model.Country;
import th.co.jalnevia.vpn4game.model.ServerEntity;

public class CountryActivity extends BaseActivity implements CountryFragment.OnCountryListInteractionListener, ServerFragment.OnServerSelectListener {

    /**
     * Intent extra key. SELECT_SERVER as its value, in any letter case, opens the server list; any
     * other value, or no extra, opens the country list.
     */
    public static final String ACTION = "action";
    public static final String SELECT_SERVER = "select_server";
    public static final String SELECT_COUNTRY = "select_country";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        initToolbar();

        Intent requestIntent = getIntent();
        String action = requestIntent.getStringExtra(ACTION);
        Fragment fragment;
        if(action != null && action.equalsIgnoreCase(SELECT_SERVER)){
            // The server list is for the country abbreviation already saved in preferences, which
            // can be null if no country was ever stored.
            String abbr = ConnectPreferences.getCountryAbbr(this);
            fragment = ServerFragment.newInstance(abbr);
        }else{
            fragment = new CountryFragment();
        }

        // A recreated activity gets its fragment back from the saved state.
        if(savedInstanceState == null){
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_main, fragment)
                    .commit();
        }
    }

    private void initToolbar(){
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Opaque white in ARGB.
        toolbar.setTitleTextColor(0xFFFFFFFF);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public void onCountryListInteraction(Country country) {
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Select Country")
                .putContentType("Country")
                .putContentId(country.getName()));

        // Resetting server, port and protocol to null and 0 before saving the new country keeps a
        // server picked for the previous country from carrying over.
        ConnectPreferences.setUserSelectServer(this, null);
        ConnectPreferences.setUserSelectPort(this, 0);
        ConnectPreferences.setUserSelectProto(this, null);

        ConnectPreferences.setCountryName(this, country.getName());
        ConnectPreferences.setCountryAbbr(this, country.getAbbr());
        finish();
    }

    @Override
    public boolean onSupportNavigateUp(){
        // The Up arrow acts like back, so the activity finishes without changing any preference.
        onBackPressed();
        return true;
    }

    @Override
    public void onServerSelect(ServerEntity serverEntity) {
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Select Server")
                .putContentType("Server")
                .putContentId(serverEntity.getName()));

        // Only the server IP is stored; the saved country is left as it was.
        ConnectPreferences.setUserSelectServer(this, serverEntity.getIp());
        finish();
    }
}
