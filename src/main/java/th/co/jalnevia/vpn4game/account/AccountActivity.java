/*
 * Reads the stored account fields from UserPreferences and lists them as five rows in a ListView
 * built in code. Remaining time and the active flag are turned into localized text first. Values
 * are read once in onCreate and not observed afterwards, so new data written by UserAsyncTask
 * shows only when the activity is created again.
 */
package th.co.jalnevia.vpn4game.account;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import th.co.jalnevia.vpn4game.BaseActivity;
import th.co.jalnevia.vpn4game.R;
import th.co.jalnevia.vpn4game.UserPreferences;

/**
 * Shows the signed-in account, as stored by the login and user requests, one key and value a row.
 */
public class AccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // remain_format gets days, hours and minutes in that order; seconds are not shown.
        String remain = getString(R.string.remain_format, UserPreferences.getRemainDays(this),
                UserPreferences.getRemainHours(this), UserPreferences.getRemainMinutes(this));
        // The stored boolean becomes the localized yes or no word.
        String active = getString(UserPreferences.getIsActive(this) ? R.string.yes : R.string.no);

        List<SimpleKeyValueItem> items = new ArrayList<>();
        items.add(new SimpleKeyValueItem(getString(R.string.username), UserPreferences.getUsername(this)));
        items.add(new SimpleKeyValueItem(getString(R.string.email), UserPreferences.getEmail(this)));
        items.add(new SimpleKeyValueItem(getString(R.string.expired_date), UserPreferences.getExpiredDateString(this)));
        items.add(new SimpleKeyValueItem(getString(R.string.remain), remain));
        items.add(new SimpleKeyValueItem(getString(R.string.active), active));

        ListView listView = new ListView(this);
        // simple_list_item_2 has two TextViews. Because text1 is the adapter's field id,
        // super.getView writes the item's toString() there, and getView then overwrites it with
        // the key and fills text2 with the value.
        listView.setAdapter(new ArrayAdapter<SimpleKeyValueItem>(this, android.R.layout.simple_list_item_2, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                SimpleKeyValueItem item = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.getKey());
                ((TextView) view.findViewById(android.R.id.text2)).setText(item.getValue());
                return view;
            }
        });
        setContentView(listView);
    }
}
