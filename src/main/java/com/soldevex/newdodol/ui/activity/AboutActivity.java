/*
 * Shows the about screen with the app version, plus handlers that open the store page, a mail app
 * and the website. onCreate must run first, because it sets btnVer, the view every snackbar is
 * anchored to. When no app can handle the market or mail intent, the handler shows a snackbar
 * instead of letting the exception escape.
 */
package com.soldevex.newdodol.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.common.TranslucentBarHelper;

public class AboutActivity extends AppCompatActivity {
    private Button btnVer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TranslucentBarHelper.fullWindow(this, findViewById(R.id.root));
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        btnVer = (Button) findViewById(R.id.btnVer);
        try {
            // Fills the version name into the dodol_version format string; if the package info
            // cannot be found, the button shows the website string instead.
            btnVer.setText(String.format(getString(R.string.dodol_version), getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            btnVer.setText(R.string.dodol_webSite);
        }
    }

    public void goMarketClick(@SuppressWarnings("unused") View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Uses the market scheme, which opens only when a store app handles it; otherwise
            // ActivityNotFoundException leads to the snackbar.
            Uri uri = Uri.parse("market://details?id=com.soldevex.newdodol");
            intent.setData(uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            snack(R.string.mail);
        }

    }

    public void goMailClick(@SuppressWarnings("unused") View view) {
        try {
            Uri uri = Uri.parse("mailto:author@site.example");
            // ACTION_SENDTO with a mailto URI is answered only by apps that send mail.
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            startActivity(it);
        } catch (ActivityNotFoundException e) {
            snack(R.string.mail);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes the activity, and the item is still passed to super
            // afterwards.
            case android.R.id.home: {
                finish();
            }
            break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    public void goWebSiteClick(View view) {
        final Uri uri = Uri.parse("http://site.example");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        AboutActivity.this.startActivity(it);
    }

    /**
     * Both overloads anchor to btnVer: this one takes a string resource id, and the one below
     * takes ready text.
     */
    public void snack(@StringRes int strId) {
        Snackbar.make(btnVer, strId, Snackbar.LENGTH_LONG).show();
    }

    public void snack(String str) {
        Snackbar.make(btnVer, str, Snackbar.LENGTH_LONG).show();
    }

}
