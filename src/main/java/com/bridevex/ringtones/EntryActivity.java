/*
 * Shows a bare progress bar, picks the download folder and requests the configuration for the
 * app's language on an io thread. The reply is handled on the main thread: the configuration is
 * stored in AppState, or left null with offline mode set. In both cases it then opens MainActivity
 * and closes itself.
 */
package com.bridevex.ringtones;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.bridevex.ringtones.api.RingtoneApi;
import com.bridevex.ringtones.player.MainActivity;

import java.io.File;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The launcher: loads the configuration from the API host, keeps it in AppState and opens
 * MainActivity. Without a configuration the app opens in offline mode.
 */
public class EntryActivity extends AppCompatActivity {
    private Disposable configDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        File music = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        // The app's external music folder is preferred; getExternalFilesDir returns null when
        // shared storage is unavailable, so the internal files folder is used then. This is set
        // before the request, so it holds in offline mode too.
        AppState.get().downloadDir = (music != null ? music : getFilesDir()).getAbsolutePath();
        configDisposable = RingtoneApi.configService.getConfig(getString(R.string.lang))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(config -> {
                    // A reply whose success flag is false counts as no configuration, so config
                    // stays null and readers such as PrivacyActivity must check it.
                    AppState.get().config = config.success ? config : null;
                    AppState.get().offlineMode = !config.success;
                    openMain();
                }, error -> {
                    Log.d("EntryActivity", "no configuration, offline mode", error);
                    AppState.get().config = null;
                    AppState.get().offlineMode = true;
                    openMain();
                });
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish takes the launcher off the back stack, so Back from MainActivity does not return
        // to the spinner.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing drops a reply that arrives after this screen is gone, so it cannot open
        // MainActivity a second time.
        if (configDisposable != null) {
            configDisposable.dispose();
        }
    }
}
