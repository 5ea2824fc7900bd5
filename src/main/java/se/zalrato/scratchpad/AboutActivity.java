/*
 * Shows the about screen with the app version and buttons that open store pages, a privacy page or
 * an email draft. Each of these goes through an intent that falls back, or shows a toast, when no
 * installed activity can handle it. Taps on the app icon are counted, and when the screen pauses
 * the count becomes a shared preference. The main screen reads that preference to decide whether
 * tapping its toolbar copies all text.
 */
package se.zalrato.scratchpad;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Counts icon taps for this activity instance only, so it starts again at zero whenever the
     * activity is created anew.
     */
    private int appIconClickCount = 0;
    private static final int ENABLE_NAME_CLICK = 2;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // One listener serves all five views, and onClick tells them apart by view id.
        findViewById(R.id.ivAppIcon).setOnClickListener(this);
        findViewById(R.id.bRate).setOnClickListener(this);
        findViewById(R.id.bMoreApps).setOnClickListener(this);
        findViewById(R.id.bPrivacy).setOnClickListener(this);
        findViewById(R.id.bContactUs).setOnClickListener(this);

        setSupportActionBar(findViewById(R.id.appBar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        try {
            // Builds the label text followed by the version name of this package; if the package
            // lookup fails, the version view keeps whatever text the layout gave it.
            String versionAppend = getResources().getString(R.string.version) + " "
                    + getPackageManager().getPackageInfo( getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.version)).setText(versionAppend);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With no taps the stored flag is left untouched. Otherwise exactly two taps store true
        // and any other count stores false, so three taps turn the feature off again.
        if (appIconClickCount > 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(
                    MainActivity.KEY_APP_BAR_NAME_CLICKABLE,
                    appIconClickCount == ENABLE_NAME_CLICK);
            // apply queues the write without blocking the pause.
            editor.apply();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAppIcon:
                appIconClickCount++;
                break;
            case R.id.bRate:
                // The same web URL plus package name is first offered to the store app and is only
                // opened by any handler if that fails.
                if (!openGooglePlay(getString(R.string.link_market_web) + getPackageName())) {
                    openWebPage(getString(R.string.link_market_web) + getPackageName());
                }
                break;
            case R.id.bMoreApps:
                if (!openGooglePlay(getString(R.string.link_all_apps_web))) {
                    openWebPage(getString(R.string.link_all_apps_web));
                }
                break;
            case R.id.bPrivacy:
                openWebPage(getString(R.string.privacy_link));
                break;
            case R.id.bContactUs:
                sendEmail();
                break;
        }
    }

    /**
     * Returns false instead of letting the exception escape when no installed activity matches the
     * intent.
     */
    private boolean myStartActivity(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    private boolean openGooglePlay(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        // Specifying package name as this only opens in GooglePlay
        intent.setPackage("com.android.vending");
        return myStartActivity(intent);
    }

    private void openWebPage(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Clearing the package lets any app that handles the URL open it, not just one specific
        // app.
        intent.setPackage(null);
        if (!myStartActivity(intent)) {
            Toast.makeText(this, getString(R.string.link_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void sendEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);

        String[] recipients = {getString(R.string.email)};
        intent.setData(Uri.parse("mailto:"));  // To ensure its an email
        // Recipient and subject travel as extras rather than inside the mailto URI.
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        if (!myStartActivity(intent)) {
            Toast.makeText(this, getString(R.string.link_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
