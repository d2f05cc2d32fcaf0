/*
 * Settings screen for podcasts: it hosts PodcastPreferencesFragment under the app toolbar with an
 * up button that closes the activity. The static getDefaultPlayMode reads the same
 * "DEFAULT_PLAY_MODE" key the fragment's list edits and turns it into a PlayerType, with STREAM
 * when nothing is stored.
 */
package com.mivorio.dev654108.app713909;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class PodcastPreferences extends AppCompatActivity {

    public static PlayerType getDefaultPlayMode(Context ctx) {
        PlayerType defValue = PlayerType.STREAM;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        if (prefs == null)
            return defValue;

        String str = prefs.getString("DEFAULT_PLAY_MODE", PlayerType.STREAM.name());
        // Enum.valueOf throws IllegalArgumentException if the stored string is not exactly a
        // PlayerType constant name.
        return PlayerType.valueOf(str);
    }

    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_preferences_layout);
        // replace, not add, so recreating the activity swaps in one new fragment rather than
        // stacking copies.
        getSupportFragmentManager().beginTransaction().replace(R.id.podcast_pref_content, new PodcastPreferencesFragment()).commit();

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        ActionBar actBar = getSupportActionBar();
        if (actBar != null) {
            actBar.show();
            actBar.setDisplayShowCustomEnabled(false);

            actBar.setHomeButtonEnabled(true);
            actBar.setDisplayHomeAsUpEnabled(true);
            actBar.setDisplayShowTitleEnabled(true);
            actBar.setTitle(R.string.options_menu_preferences);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up button closes the screen, returning to whatever was below it.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // AdManager is told about the stop after the activity's own onStop has run.
        AdManager.onActivityStopped(this);
    }
}
