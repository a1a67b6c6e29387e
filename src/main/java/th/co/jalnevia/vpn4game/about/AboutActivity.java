/*
 * Builds a single TextView in code, with no layout resource, showing about_format filled with the
 * app name and the installed package's versionName.
 */
package th.co.jalnevia.vpn4game.about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import th.co.jalnevia.vpn4game.BaseActivity;
import th.co.jalnevia.vpn4game.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays empty if the package lookup fails, so the text is still shown with a blank
        // version.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView textView = new TextView(this);
        textView.setText(getString(R.string.about_format, getString(R.string.app_name), version));
        setContentView(textView);
    }
}
