/*
 * Runs the main screen of a ringtone and music player. It sets up networking, playback, billing
 * and ad consent, builds the left drawer menu, and swaps one fragment container between lists,
 * search results, favourites and downloaded media. onCreate leaves early and hands back to
 * EntryActivity when it is online but AppState has no config. Otherwise it runs the startup
 * dialogs and consent before building the drawer and the first fragment. The billing status comes
 * back later through onResult, which turns ads on or off, shows deferred popups, adds the buy
 * entry and loads banners and interstitials. Counters in SharedPreferences (downloads, last
 * rating, seen popups, ads shown, launches) decide when rating dialogs, popups, interstitials and
 * the review flow appear.
 */
package com.bridevex.ringtones.player;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.Purchase;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.bridevex.ringtones.AppState;
import com.bridevex.ringtones.EntryActivity;
import com.bridevex.ringtones.PrivacyActivity;
import com.bridevex.ringtones.R;
import com.bridevex.ringtones.adapters.MenuAdapter;
import com.bridevex.ringtones.ads.InterstitialLoader;
import com.bridevex.ringtones.api.ChannelService;
import com.bridevex.ringtones.api.RingtoneApi;
import com.bridevex.ringtones.api.response.ConfigResponse;
import com.bridevex.ringtones.api.response.ConfigResponse.AppConfiguration.ListEntry;
import com.bridevex.ringtones.api.response.RatingResponse;
import com.bridevex.ringtones.n.PurchaseManager;
import com.bridevex.ringtones.dialogs.CommentDialog;
import com.bridevex.ringtones.dialogs.ConfirmDialog;
import com.bridevex.ringtones.dialogs.PurchaseDialog;
import com.bridevex.ringtones.dialogs.RatingDialog;
import com.bridevex.ringtones.download.DownloadManager;
import com.bridevex.ringtones.fragments.InfoItemsFragment;
import com.bridevex.ringtones.fragments.ListsFragment;
import com.bridevex.ringtones.http.ApiServiceProvider;
import com.bridevex.ringtones.http.NetworkClientFactory;
import com.bridevex.ringtones.network.NetworkConfig;
import com.bridevex.ringtones.network.NetworkHolder;
import com.bridevex.ringtones.playback.PlayerHolder;
import com.bridevex.ringtones.util.AdViewLoader;
import com.bridevex.ringtones.util.ConsentDialogState;
import com.bumptech.glide.Glide;
import com.bridevex.ringtones.util.PermissionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import okhttp3.OkHttpClient;

/**
 * Serves as the player listener and as both PurchaseManager listeners. onCreate registers it with
 * PlayerHolder and PurchaseManager, and onDestroy removes the player listener and clears the
 * status listener before releasing PurchaseManager.
 */
public final class MainActivity extends BaseActivity implements PlayerHolder.PlayerListener,PurchaseManager.StatusListener,PurchaseManager.PurchaseListener{
    FrameLayout fragmentContainer;
    DrawerLayout drawerLayout;
    LinearLayout rightDrawer;
    RelativeLayout leftDrawer;
    Toolbar toolbar;
    /**
     * Assigned in onCreate only when not in offline mode, so offline it stays null. onResult fills
     * imgAd and imgAdContainer with the image banner and passes adContainer to AdViewLoader.
     */
    public ImageView imgAd;
    public LinearLayout adContainer;
    public LinearLayout imgAdContainer;
    /**
     * Also assigned only online; a click on it opens the downloaded music list, the same as menu
     * entry 2.
     */
    public TextView downloadsText;
    /**
     * Built in showConsentForm and assigned before load() is called, because the loaded callback
     * shows it through this field.
     */
    ConsentForm consentForm;
    /**
     * Holds the same object as this; the anonymous ad load callbacks use it to load the fallback
     * ad and to show whichever interstitial arrives.
     */
    Activity activity;
    /**
     * Each of these four fields keeps the last ad from one load chain. Init and FallbackH come
     * from the start interstitial chain in onResult. Primary and FallbackB come from the
     * interstitialId chain, which both showAdIfDue and onResult run.
     */
    public InterstitialAd interstitialAdInit;
    public InterstitialAd interstitialAdPrimary;
    public InterstitialAd interstitialAdFallbackB;
    public InterstitialAd interstitialAdFallbackH;
    /**
     * Created late in onCreate and used there only, to request and launch the in-app review flow.
     */
    ReviewManager reviewManager;


    /**
     * Passed to the PermissionUtils checks and matched in onRequestPermissionsResult, so a pending
     * download resumes only for requests made through hasStoragePermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * An empty cursor with the same two columns as the live suggestion cursors; the suggestions
     * list switches to it whenever the query is too short to search.
     */
    private final MatrixCursor emptySuggestionsCursor = new MatrixCursor(new String[]{"_id", "query"});
    ActionBarDrawerToggle drawerToggle;
    /**
     * Stays null offline and when config mode is 0, because onCreateOptionsMenu removes the search
     * item before reaching the assignment. showInfoItems and showSearchResults check for null
     * before using it.
     */
    SearchView searchView = null;
    /**
     * Created in onCreate with no cursor; onQueryTextChange swaps in a new cursor for each
     * suggestion response.
     */
    private SimpleCursorAdapter suggestionsAdapter;

    /**
     * The one outstanding suggestion request. It is disposed before a new one starts, when a list
     * or search screen opens, and in onDestroy.
     */
    private Disposable searchDisposable;
    /**
     * Shared by the startup rating check and the rate menu entry; a later request replaces the
     * reference, and onDestroy disposes only the most recent one.
     */
    protected Disposable ratingDisposable;
    /**
     * Exists only if ConsentDialogState was pending when requestConsentInfo ran; the consent
     * callbacks dismiss it under the same pending check.
     */
    private Dialog loadingDialog;
    // popups that wait until the purchase state is known
    private ArrayList<ConfigResponse.AppConfiguration.Popup> deferredPopups = new ArrayList<>();

    /**
     * Points at BackgroundPlayer; onPlayerConnected registers this activity only when
     * serviceBinder turns out to be that service's PlayerBinder.
     */
    @Override
    public Intent createServiceIntent() {
        return new Intent(this, BackgroundPlayer.class);
    }

    /**
     * Each press closes at most one drawer, the right one first. Only when both drawers are closed
     * does back ask for confirmation before exiting.
     */
    @Override
    public void onBackPressed() {
        // no drawers while onCreate waits to reopen the entry screen
        if (drawerLayout == null) {
            return;
        }
        if (drawerLayout.isDrawerOpen(rightDrawer)) {
            drawerLayout.closeDrawer(rightDrawer);
        } else if (drawerLayout.isDrawerOpen(leftDrawer)) {
            drawerLayout.closeDrawer(leftDrawer);
        } else {
            // The ConfirmDialog runs finish only from its positive button; the no button leaves
            // the activity open.
            ConfirmDialog dialog = new ConfirmDialog(this, this::finish);
            dialog.setTitleText(getString(R.string.exit_title));
            dialog.setMessage(getString(R.string.exit_message));
            dialog.setPositiveText(getString(R.string.btn_yes));
            dialog.setNegativeText(getString(R.string.btn_no));
            dialog.show();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    /**
     * The order matters here. The config check comes first, then the network and player
     * singletons, then consent and billing, then the online-only views and dialogs, then the
     * toolbar and drawer, then the menu, the first fragment and finally the launch counter for the
     * review flow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // When online but without a loaded config, nothing else is set up. The return skips every
         // view lookup, which is why drawerLayout stays null and onBackPressed checks for it. One
         // second later EntryActivity is started and this activity finishes.
         if (!AppState.get().offlineMode) {
             if (AppState.get().config == null) {
                 // The no-argument Handler binds to the looper of the calling thread, which here
                 // is the main thread running onCreate.
                 new Handler().postDelayed(() -> {
                     startActivity(new Intent(MainActivity.this, EntryActivity.class));
                     finish();
                 }, 1000);
                 return;
             }
         }

        // These calls reset the network singletons on each creation, before anything below commits
        // a fragment that may call them.
        activity = this;
        NetworkClientFactory.init(null);
        ApiServiceProvider.init(NetworkClientFactory.getClient());
        NetworkHolder.init(new NetworkConfig(new OkHttpClient.Builder()));
        // Set here rather than in onResume, so the player reports to this activity from creation
        // until onDestroy removes it.
        PlayerHolder.setListener(this);

        // With FLAG_SECURE the system blocks screenshots of this window and blanks it in the
        // recent apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // ConsentDialogState must be initialised before requestConsentInfo, which reads isPending
        // straight away to decide on the loading dialog.
        ConsentDialogState.init(this);
        requestConsentInfo();
        // If init throws, the exception is only logged and the two listener calls after it are
        // skipped, so onResult and onPurchase never fire for this instance.
        try {
            PurchaseManager.init(this);
            PurchaseManager.setStatusListener(this);
            PurchaseManager.setPurchaseListener(this);
        } catch (Exception e) {
            Log.d("MainActivity", "onCreate: purchase manager initialization error", e);
            e.printStackTrace();
        }
        // These views and the startup dialogs exist only online. handleConsent runs after
        // showStartupDialogs, and it is what eventually connects billing.
        if (!AppState.get().offlineMode) {
            adContainer = findViewById(R.id.ad_container);
            imgAdContainer = findViewById(R.id.img_ad_container);
            imgAd = findViewById(R.id.img_ad);

            downloadsText = findViewById(R.id.downloads);
            downloadsText.setOnClickListener(view -> showDownloadedMusic());

            showStartupDialogs();
            handleConsent();
        }
        // The adapter maps the "query" column of each suggestion row onto android.R.id.text1 of a
        // spinner dropdown row.
        String[] from = new String[]{"query"};
        int[] to = new int[]{android.R.id.text1};

        suggestionsAdapter = new SimpleCursorAdapter(MainActivity.this,
                android.R.layout.simple_spinner_dropdown_item, null, from, to,
                SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        leftDrawer = findViewById(R.id.left_drawer);
        rightDrawer = findViewById(R.id.right_drawer);
        fragmentContainer = findViewById(R.id.fragmentContainer);
        setSupportActionBar(toolbar);
        // requireNonNull throws if the theme gives no action bar; the catch only prints it, so
        // drawer setup below still runs.
        try {
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.exo_controls_fastforward);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        // The toggle ties the toolbar home button to drawerLayout. syncState makes the icon match
        // whether the drawer is open when the activity is created.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // Each entry's order value doubles as its action id in the click listener below. Online
        // mode always adds home (-1) and lists (0); mode 1 adds favourites, downloaded music,
        // videos, all music, rate and share. Offline mode gets only the three local media entries.
        // onResult adds 99 and 98 later.
        if (!AppState.get().offlineMode) {
            ListEntry homeEntry = new ListEntry(getString(R.string.home));
            homeEntry.setOrder(-1);
            menuAdapter.addItem(homeEntry);
            ListEntry listsEntry = new ListEntry(getString(R.string.lists));
            listsEntry.setOrder(0);
            menuAdapter.addItem(listsEntry);
            if (AppState.get().config.mode == 1) {
                ListEntry favouritesEntry = new ListEntry(getString(R.string.favourites));
                favouritesEntry.setOrder(151);
                menuAdapter.addItem(favouritesEntry);
                ListEntry musicsEntry = new ListEntry(getString(R.string.musics));
                musicsEntry.setOrder(2);
                menuAdapter.addItem(musicsEntry);
                ListEntry videosEntry = new ListEntry(getString(R.string.videos));
                videosEntry.setOrder(152);
                menuAdapter.addItem(videosEntry);
                ListEntry allEntry = new ListEntry(getString(R.string.musics_all));
                allEntry.setOrder(5);
                menuAdapter.addItem(allEntry);
                ListEntry rateEntry = new ListEntry(getString(R.string.t_rate));
                rateEntry.setOrder(3);
                menuAdapter.addItem(rateEntry);
                ListEntry shareEntry = new ListEntry(getString(R.string.share));
                shareEntry.setOrder(153);
                menuAdapter.addItem(shareEntry);
            }
        } else {
            ListEntry musicsEntry = new ListEntry(getString(R.string.musics));
            musicsEntry.setOrder(2);
            menuAdapter.addItem(musicsEntry);
            ListEntry videosEntry = new ListEntry(getString(R.string.videos));
            videosEntry.setOrder(152);
            menuAdapter.addItem(videosEntry);
            ListEntry allEntry = new ListEntry(getString(R.string.musics_all));
            allEntry.setOrder(5);
            menuAdapter.addItem(allEntry);
        }
        // Contact (4) and privacy policy (1) are added in both modes, after the mode-specific
        // entries.
        ListEntry contactEntry = new ListEntry(getString(R.string.t_contact));
        contactEntry.setOrder(4);
        menuAdapter.addItem(contactEntry);
        ListEntry policyEntry = new ListEntry(getString(R.string.privacy_policy));
        policyEntry.setOrder(1);
        menuAdapter.addItem(policyEntry);

        // Any exception thrown by an action, including from the rating request setup or an intent
        // launch, is caught at the bottom and only printed.
        menuAdapter.setOnItemClickListener((item, position) -> {
            try {
                // The switch works on the entry's order, not its position in the list. For
                // example, an entry with order 152 opens downloaded videos wherever it sits.
                switch (item.order) {
                    case 0:
                        showLists();
                        break;
                    case 4:
                        new CommentDialog(MainActivity.this).show();
                        break;
                    case 5:
                        showAllMusic();
                        break;
                    case 2:
                        showDownloadedMusic();
                        break;
                    case 152:
                        showDownloadedVideos();
                        break;
                    case 151:
                        showFavourites();
                        break;
                    // The rating config is fetched fresh on each tap, off the main thread, and the
                    // result is handled on the main thread. A disabled config skips the dialog and
                    // opens this app's store page directly.
                    case 3: {
                        final SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
                        ratingDisposable = ChannelService.getRatingConfig(getString(R.string.lang))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(response -> {
                                    if (response.configuration.enabled) {
                                        RatingDialog ratingDialog = new RatingDialog(MainActivity.this, position1 -> handleRatingChoice(position1, response, sharedPreferences));
                                        ratingDialog.setTitleText(MainActivity.this.getString(R.string.title_rating));
                                        ratingDialog.setMessage(response.configuration.firstMessage);
                                        ratingDialog.show();
                                    } else
                                        MainActivity.this.openPlayStore(getPackageName());
                                }, Throwable::printStackTrace);
                        break;
                    }
                    // Shares a plain-text line made of the app name and a store link built from
                    // the package name; the chooser has no title.
                    case 153: {
                        try {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s https://play.google.com/store/apps/details?id=%s",
                                    getString(R.string.app_name),
                                    getPackageName()));
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, null));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 1:
                        startActivity(new Intent(this, PrivacyActivity.class));
                        break;
                    // Order 99 is added by onResult, as buy or as look depending on the billing
                    // status. Either way it opens the purchase dialog.
                    case 99:
                        new PurchaseDialog(this).show();
                        break;
                    // Order 98 exists only when onResult ran with billing initialised, online, for
                    // a user in or possibly in the EEA.
                    case 98:
                        refreshConsentAndShowForm();
                        break;
                    // Only the home entry (-1) reaches the default case. It opens the first
                    // configured list, and it does nothing when the config has no lists.
                    default:
                        if (item.order == -1) {
                            if (AppState.get().config.configuration.lists.size() > 0)
                                showInfoItems(AppState.get().config.configuration.lists.get(0).name, AppState.get().config.configuration.lists.get(0).id);
                            break;
                        }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // The first screen is chosen here. Offline it is downloaded music, which commits nothing
        // until storage or media permission is held. Online it is the first configured list, or
        // the lists overview when there is none.
        if (AppState.get().offlineMode)
            showDownloadedMusic();
        else if (AppState.get().config.configuration.lists.size() > 0)
            showInfoItems(AppState.get().config.configuration.lists.get(0).name, AppState.get().config.configuration.lists.get(0).id);
        else
            showLists();
        reviewManager = ReviewManagerFactory.create(this);
        // A launch counter in its own preferences file. The first launch reads 0 and skips the
        // review; every later launch reads 1 or more and requests the review flow.
        SharedPreferences preferences=getSharedPreferences("counterStat",MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        int counter=preferences.getInt("counter",0);
        Log.d("test","myexception counter "+counter);
        // The system decides whether the review card really appears, and the empty completion
        // listener ignores the outcome. A failed request is only logged.
        if(counter>0){
          reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
                if(task.isSuccessful()){
                    ReviewInfo reviewInfo= task.getResult();
                    Log.d("test","myexception reviewInfo "+reviewInfo);
                    reviewManager.launchReviewFlow(this,reviewInfo).addOnCompleteListener(Result -> {

                    });
                }else {
                    Log.d("test","myexception reviewError "+task.getException().getMessage());
                }
            });
        }
        // The pre-increment stores counter plus one, so a first launch saves 1. commit writes
        // synchronously on the main thread.
        editor.putInt("counter",++counter).commit();

    }

    /**
     * The search, download and lists items exist in the inflated menu. Which of them survive, and
     * whether search is wired up, depends on offline mode and config mode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem downloadItem = menu.findItem(R.id.action_download);
        MenuItem listsItem = menu.findItem(R.id.action_lists);
        // The download action opens the right drawer instead of a screen.
        downloadItem.setOnMenuItemClickListener(item -> {
            drawerLayout.openDrawer(rightDrawer);
            return true;
        });

        listsItem.setOnMenuItemClickListener(item -> {
            showLists();
            return true;
        });

        // Offline there is no server data, so all three server-backed actions are removed; menu
        // mode 0 removes only search.
        if (AppState.get().offlineMode) {
            menu.removeItem(searchItem.getItemId());
            menu.removeItem(downloadItem.getItemId());
            menu.removeItem(listsItem.getItemId());
        } else {
            if (AppState.get().config.mode == 0) {
                menu.removeItem(searchItem.getItemId());
            } else {
                SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
                if (searchItem != null) {
                    searchView = (SearchView) searchItem.getActionView();
                    // Integer.MAX_VALUE lets the expanded search view take the full toolbar width.
                    searchView.setMaxWidth(Integer.MAX_VALUE);
                    searchView.setQueryHint(getString(R.string.search_hint));
                }
                if (searchView != null) {
                    if (searchManager != null) {
                        // With searchable info bound, a submitted query is sent out as a search
                        // intent, and onNewIntent handles it when it reaches this activity.
                        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                    }
                    searchView.setIconified(true);

                    searchView.setSuggestionsAdapter(suggestionsAdapter);
                    searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                        @Override
                        public boolean onSuggestionClick(int i) {
                            // Reads the "query" column at the clicked row. Passing true to
                            // setQuery submits it, which starts a search as if the user had typed
                            // it.
                            Cursor cursor = searchView.getSuggestionsAdapter()
                                    .getCursor();
                            cursor.moveToPosition(i);
                            String suggestion = cursor.getString(cursor.getColumnIndex("query"));
                            searchView.setQuery(suggestion, true);
                            return true;
                        }

                        @Override
                        public boolean onSuggestionSelect(int i) {
                            return true;
                        }
                    });

                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextChange(String s) {
                            // Any request still running for the previous text is cancelled, so a
                            // slow, stale response cannot replace newer suggestions.
                            if (searchDisposable != null && !searchDisposable.isDisposed())
                                searchDisposable.dispose();

                            // Suggestions are requested only from four characters up. For example,
                            // "abc" shows the empty cursor, while "abcd" fetches suggestions for
                            // "abcd" in the app's language.
                            if (s.length() > 3)
                                searchDisposable = RingtoneApi.searchSuggestions(s, getString(R.string.lang))
                                        .subscribe(suggestions -> {
                                            // Row ids are the list indexes 0, 1, 2 and so on,
                                            // filling the _id column that cursor adapters require.
                                            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "query"});
                                            for (int i = 0; i < suggestions.size(); i++) {
                                                cursor.addRow(new Object[]{i, suggestions.get(i)});
                                            }
                                            suggestionsAdapter.changeCursor(cursor);

                                        }, Throwable::printStackTrace);
                            else
                                suggestionsAdapter.changeCursor(emptySuggestionsCursor);

                            // Returning false lets SearchView carry on with its default handling,
                            // including showing the suggestions.
                            return false;
                        }

                        @Override
                        public boolean onQueryTextSubmit(String s) {
                            return false;
                        }
                    });
                }
            }
        }
        return true;
    }

    /**
     * Releases what this activity started: the pending rating and suggestion requests, the player
     * listener, the billing status listener and PurchaseManager itself.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ratingDisposable != null && !ratingDisposable.isDisposed())
            ratingDisposable.dispose();
        if (searchDisposable != null && !searchDisposable.isDisposed())
            searchDisposable.dispose();
        PlayerHolder.removeListener();
        PurchaseManager.setStatusListener((PurchaseManager.StatusListener) null);
        PurchaseManager.release(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only search intents are handled. The query opens a results screen, and then the search
        // view is cleared without resubmitting and collapsed back to an icon.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            showSearchResults(intent.getStringExtra(SearchManager.QUERY));
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only requests made with PERMISSION_REQUEST_CODE count. A single denial shows a toast and
     * returns, which leaves the pending download in place for a later attempt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty grantResults array passes this loop with no denial, so it goes on down the
            // granted path.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.permissions), Toast.LENGTH_SHORT).show();
                    Log.d("permission logger", "permission is not granted");
                    return;
                }
            }
            Log.d("permission logger", "permission is  granted");
            // Once everything is granted, the pending download stored in AppState starts and is
            // cleared, so it runs once.
            if (AppState.get().pendingDownload != null) {
                DownloadManager.startDownload(AppState.get().pendingDownload, this);
                AppState.get().pendingDownload = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Purchases are refreshed on every resume, so a purchase made outside the app is picked up
        // when the user returns.
        PurchaseManager.refreshPurchases();
    }

    /**
     * The instanceof check also excludes null. The listener is registered only when the bound
     * service is a BackgroundPlayer, and onPlayerDisconnected undoes it under the same check.
     */
    @Override
    public void onPlayerConnected() {
        if (serviceBinder != null && serviceBinder instanceof BackgroundPlayer.PlayerBinder)
            ((BackgroundPlayer.PlayerBinder) serviceBinder).registerListener(MainActivity.this);
    }

    @Override
    public void onPlayerDisconnected() {
        if (serviceBinder != null && serviceBinder instanceof BackgroundPlayer.PlayerBinder)
            ((BackgroundPlayer.PlayerBinder) serviceBinder).unregisterListener(MainActivity.this);
    }

    /**
     * Runs in this order: the redirect dialog, the update dialog, the config popups and then the
     * rating check. Several dialogs can therefore stack on one launch.
     */
    void showStartupDialogs() {
        if (AppState.get().config == null) {
            return;
        }
        ConfigResponse.AppConfiguration.RedirectDialog redirectDialog = AppState.get().config.configuration.redirect;
        if (redirectDialog != null) {
            // The redirect shows only when it names a non-empty package; its positive action opens
            // that package's store page.
            if (redirectDialog.packageName != null && redirectDialog.packageName.length() > 0) {
                ConfirmDialog dialog = new ConfirmDialog(this, () -> MainActivity.this.openPlayStore(redirectDialog.packageName));
                dialog.setTitleText(redirectDialog.title);
                dialog.setMessage(redirectDialog.message);
                dialog.setSingleButton(redirectDialog.singleButton);
                dialog.setNegativeText(redirectDialog.negativeText);
                dialog.setPositiveText(redirectDialog.positiveText);
                dialog.setDismissible(redirectDialog.dismissible);
                dialog.show();
            }
        }

        ConfigResponse.AppConfiguration.UpdateDialog newVersionDialog = AppState.get().config.configuration.newVersion;
        // The stored code is compared against the fixed value 140. For example, newVersionCode 141
        // shows the update dialog and 140 does not; the positive action opens this app's own store
        // page.
        if (140 < AppState.get().config.configuration.newVersionCode) {
            ConfirmDialog dialog = new ConfirmDialog(this, () -> MainActivity.this.openPlayStore(getPackageName()));
            dialog.setTitleText(newVersionDialog.title);
            dialog.setMessage(newVersionDialog.message);
            dialog.setSingleButton(newVersionDialog.singleButton);
            dialog.setNegativeText(newVersionDialog.negativeText);
            dialog.setPositiveText(newVersionDialog.positiveText);
            dialog.setDismissible(newVersionDialog.dismissible);
            dialog.show();
        }

        final SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        // Popups marked deferred wait in deferredPopups until onResult reports billing
        // initialised; the rest go through maybeShowPopup right away.
        for (ConfigResponse.AppConfiguration.Popup popupConfiguration : AppState.get().config.configuration.popups) {
            if (popupConfiguration.deferred) {
                deferredPopups.add(popupConfiguration);
            } else {
                maybeShowPopup(sharedPreferences, popupConfiguration);
            }
        }

        // downloads counts since the last rating choice, because handleRatingChoice resets it.
        // rating holds the star choice last made, or -1 when there has been none.
        final int downloads = sharedPreferences.getInt("downloads", 0);
        final int popupId = sharedPreferences.getInt("rating", -1);
        ratingDisposable = ChannelService.getRatingConfig(getString(R.string.lang))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // The config decides whether the app asks for ratings at all; a disabled
                    // config returns before any threshold is checked.
                    if (!response.configuration.enabled)
                        return;
                    // Never rated: the first prompt, with firstMessage, shows once downloads
                    // exceed 5, so 6 or more downloads.
                    if (popupId == -1) {
                        if (downloads > 5) {
                            RatingDialog ratingDialog = new RatingDialog(MainActivity.this, position -> {
                                handleRatingChoice(position, response, sharedPreferences);
                            });
                            ratingDialog.setTitleText(MainActivity.this.getString(R.string.title_rating));
                            ratingDialog.setMessage(response.configuration.firstMessage);
                            ratingDialog.show();
                        }
                    } else {
                        // After a choice the download threshold for asking again depends on it:
                        // choice 3 needs more than 5, choice 2 more than 10, choice 1 more than 15
                        // and choice 0 more than 20. For example, choice 2 with 11 downloads shows
                        // repeatMessage. Choices 4 and 5 have no case, so they are never asked
                        // again.
                        switch (popupId) {
                            case 2:
                                if (downloads > 10) {
                                    RatingDialog ratingDialog = new RatingDialog(MainActivity.this, position -> {
                                        handleRatingChoice(position, response, sharedPreferences);
                                    });
                                    ratingDialog.setTitleText(MainActivity.this.getString(R.string.title_rating));
                                    ratingDialog.setMessage(response.configuration.repeatMessage);
                                    ratingDialog.show();
                                }
                                break;
                            case 3:
                                if (downloads > 5) {
                                    RatingDialog ratingDialog = new RatingDialog(MainActivity.this, position -> {
                                        handleRatingChoice(position, response, sharedPreferences);
                                    });
                                    ratingDialog.setTitleText(MainActivity.this.getString(R.string.title_rating));
                                    ratingDialog.setMessage(response.configuration.repeatMessage);
                                    ratingDialog.show();
                                }
                                break;
                            case 1:
                                if (downloads > 15) {
                                    RatingDialog ratingDialog = new RatingDialog(MainActivity.this, position -> {
                                        handleRatingChoice(position, response, sharedPreferences);
                                    });
                                    ratingDialog.setTitleText(MainActivity.this.getString(R.string.title_rating));
                                    ratingDialog.setMessage(response.configuration.repeatMessage);
                                    ratingDialog.show();
                                }
                                break;
                            case 0:
                                if (downloads > 20) {
                                    RatingDialog ratingDialog = new RatingDialog(MainActivity.this, position -> {
                                        handleRatingChoice(position, response, sharedPreferences);
                                    });
                                    ratingDialog.setTitleText(MainActivity.this.getString(R.string.title_rating));
                                    ratingDialog.setMessage(response.configuration.repeatMessage);
                                    ratingDialog.show();
                                }
                                break;
                        }
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * Tries the store app through a market URI first. If no activity handles that, it falls back
     * to the same details page as an http link.
     */
    private void openPlayStore(String pakageName) {
        Uri uri = Uri.parse("market://details?id=" + pakageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // These flags open the store in its own task and document and keep it out of this task's
        // history, so back returns here.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + pakageName)));
        }
    }

    /**
     * Clears search focus and cancels pending suggestions, so the keyboard and dropdown don't
     * outlive the switch. It then closes the left drawer, titles the screen and replaces the
     * container with the list's items.
     */
    public void showInfoItems(String title, String listId) {
        if (searchView != null)
            searchView.clearFocus();
        if (searchDisposable != null && !searchDisposable.isDisposed())
            searchDisposable.dispose();

        drawerLayout.closeDrawer(leftDrawer);

        setTitle(title);

        // This constructor takes a list id and a title; showSearchResults uses the single-argument
        // constructor with the query instead.
        InfoItemsFragment fragment = new InfoItemsFragment(listId, title);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(fragmentContainer.getId(), fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    /**
     * Mirrors showInfoItems, but builds the fragment from the raw query and uses the query as the
     * screen title.
     */
    public void showSearchResults(String query) {
        if (searchView != null)
            searchView.clearFocus();
        if (searchDisposable != null && !searchDisposable.isDisposed())
            searchDisposable.dispose();


        drawerLayout.closeDrawer(leftDrawer);

        setTitle(query);

        InfoItemsFragment fragment = new InfoItemsFragment(query);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(fragmentContainer.getId(), fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    /**
     * Unlike the media screens, this closes only the left drawer and needs no permission.
     */
    public void showLists() {
        drawerLayout.closeDrawer(leftDrawer);

        setTitle(R.string.lists);

        ListsFragment fragment = new ListsFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(fragmentContainer.getId(), fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    /**
     * Closes both drawers because favourites can be opened while the right drawer is showing.
     */
    public void showFavourites() {
        drawerLayout.closeDrawer(leftDrawer);
        drawerLayout.closeDrawer(rightDrawer);

        setTitle(getString(R.string.favourites));

        InfoItemsFragment fragment = new InfoItemsFragment(InfoItemsFragment.ListMode.FAVOURITES);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(fragmentContainer.getId(), fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    /**
     * Receives list picks from hosted screens and routes them into showInfoItems, which also
     * closes the drawer and cancels suggestions.
     */
    @Override
    public void onInfoItemSelected(String title, String listId) {
        showInfoItems(title, listId);
    }

    @Override
    public void onSearchQuery(String query) {
        showSearchResults(query);
    }

    /**
     * Lets hosted screens open the right drawer without a reference to the layout.
     */
    @Override
    public void openRightDrawer() {
        drawerLayout.openDrawer(rightDrawer);
    }

    /**
     * The screen changes only if the permission is already held; otherwise nothing is committed
     * here. onRequestPermissionsResult later resumes only a pending download, not this screen.
     */
    public void showDownloadedMusic() {
        if (hasStoragePermission()) {
            drawerLayout.closeDrawer(leftDrawer);
            drawerLayout.closeDrawer(rightDrawer);

            setTitle(getString(R.string.musics));

            InfoItemsFragment fragment = new InfoItemsFragment(InfoItemsFragment.ListMode.DOWNLOADED);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(fragmentContainer.getId(), fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        }
    }

    /**
     * Same permission gate and drawer handling as showDownloadedMusic, with the downloaded videos
     * list mode.
     */
    public void showDownloadedVideos() {
        if (hasStoragePermission()) {
            drawerLayout.closeDrawer(leftDrawer);
            drawerLayout.closeDrawer(rightDrawer);

            setTitle(getString(R.string.videos));

            InfoItemsFragment fragment = new InfoItemsFragment(InfoItemsFragment.ListMode.DOWNLOADED_VIDEOS);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(fragmentContainer.getId(), fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        }

    }

    /**
     * Same permission gate as the other local media screens, with the ALL list mode and the
     * all-music title.
     */
    public void showAllMusic() {
        if (hasStoragePermission()) {
            drawerLayout.closeDrawer(leftDrawer);
            drawerLayout.closeDrawer(rightDrawer);

            setTitle(getString(R.string.musics_all));

            InfoItemsFragment fragment = new InfoItemsFragment(InfoItemsFragment.ListMode.ALL);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(fragmentContainer.getId(), fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        }

    }

    /**
     * Picks the check by platform version. Below Android 13 (TIRAMISU) it checks storage
     * permission, and from 13 on it checks the media permission. Both use the same request code.
     */
    private boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return PermissionUtils.checkStoragePermission(this, PERMISSION_REQUEST_CODE);
        }
        return PermissionUtils.checkMediaPermission(this, PERMISSION_REQUEST_CODE);
    }

    private void showPromoPopup(final ConfigResponse.AppConfiguration.Popup popupConfiguration) {
        // The positive action depends on actionType. "app" opens a store page, "url" a browser,
        // "yt_channel" the video app and "purchase" the purchase dialog. Any other type closes the
        // dialog and does nothing.
        ConfirmDialog dialog = new ConfirmDialog(this, () -> {
            if (popupConfiguration.actionType.equals("app")) {
                openPlayStore(popupConfiguration.actionTarget);
            } else if (popupConfiguration.actionType.equals("url")) {
                openInChrome(popupConfiguration.actionTarget);
            } else if (popupConfiguration.actionType.equals("yt_channel")) {
                openYouTube(popupConfiguration.actionTarget);
            } else if (popupConfiguration.actionType.equals("purchase")) {
                new PurchaseDialog(this).show();
            }
        });
        dialog.setTitleText(popupConfiguration.title);
        dialog.setMessage(popupConfiguration.message);
        dialog.setSingleButton(popupConfiguration.singleButton);
        dialog.setNegativeText(popupConfiguration.negativeText);
        dialog.setPositiveText(popupConfiguration.positiveText);
        dialog.setDismissible(popupConfiguration.dismissible);
        dialog.show();
    }

    /**
     * Decides and records in one place whether a config popup is shown. The excluded-package
     * check, the seen flag and the version target are applied in that order.
     */
    private void maybeShowPopup(SharedPreferences sharedPreferences, ConfigResponse.AppConfiguration.Popup popupConfiguration) {
        // A non-blank excludedPackage that is installed on the device suppresses the popup before
        // anything is recorded.
        if (popupConfiguration.excludedPackage != null && popupConfiguration.excludedPackage.trim().length() > 0)
            if (AppState.isPackageInstalled(popupConfiguration.excludedPackage, getPackageManager()))
                return;

        // The key is "popup-" plus the id, for example "popup-7". A popup that was already seen is
        // skipped only in "single" display mode; any other mode shows it again on each launch.
        if (sharedPreferences.getBoolean(String.format(Locale.getDefault(), "popup-%d", popupConfiguration.id), false)) {
            if (popupConfiguration.displayMode.equals("single"))
                return;
        }

        // The seen flag is written before the version check, so a popup that the target rules out
        // still counts as seen.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(String.format(Locale.getDefault(), "popup-%d", popupConfiguration.id), true);
        editor.apply();

        // check if the target points to current version
        if (popupConfiguration.target.comparison.equals("all")) {
            // "all" shows it regardless of the version; a comparison value other than all, ge or
            // le shows nothing.
            showPromoPopup(popupConfiguration);
        } else if (popupConfiguration.target.comparison.equals("ge")) {
            // "ge" shows it when the target versionCode is at most the fixed value 140. For
            // example, a target of 130 shows it and 150 does not.
            if (140 >= popupConfiguration.target.versionCode) {
                showPromoPopup(popupConfiguration);
            }
        } else if (popupConfiguration.target.comparison.equals("le")) {
            // "le" shows it when the target versionCode is at least 140. For example, 150 shows it
            // and 130 does not.
            if (popupConfiguration.target.versionCode >= 140) {
                showPromoPopup(popupConfiguration);
            }
        }
    }

    /**
     * Records the star choice and resets downloads to 0, so the repeat thresholds in
     * showStartupDialogs count from this moment. It then answers with a dialog that depends on the
     * choice.
     */
    private void handleRatingChoice(int position, RatingResponse response, SharedPreferences sharedPreferences) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("rating", position);
        editor.putInt("downloads", 0);
        editor.apply();

        // Choices 1 to 3 show the matching message and offer a comment dialog on confirm. Choices
        // 4 and 5 show one button that can't be dismissed and opens the store page. Any other
        // value is only stored.
        switch (position) {
            case 1:
                ConfirmDialog confirmDialog = new ConfirmDialog(MainActivity.this, () -> new CommentDialog(MainActivity.this).show());
                confirmDialog.setTitleText(getString(R.string.title_rating));
                confirmDialog.setMessage(response.configuration.oneStarMessage);
                confirmDialog.show();
                break;
            case 2:
                ConfirmDialog confirmDialog2 = new ConfirmDialog(MainActivity.this, () -> new CommentDialog(MainActivity.this).show());
                confirmDialog2.setTitleText(getString(R.string.title_rating));
                confirmDialog2.setMessage(response.configuration.twoStarMessage);
                confirmDialog2.show();
                break;
            case 3:
                ConfirmDialog confirmDialog3 = new ConfirmDialog(MainActivity.this, () -> new CommentDialog(MainActivity.this).show());
                confirmDialog3.setTitleText(getString(R.string.title_rating));
                confirmDialog3.setMessage(response.configuration.threeStarMessage);
                confirmDialog3.show();
                break;
            case 4: {
                ConfirmDialog confDlg = new ConfirmDialog(MainActivity.this, () -> {
                    MainActivity.this.openPlayStore(getPackageName());
                });
                confDlg.setSingleButton(true);
                confDlg.setTitleText(getString(R.string.title_rating));
                confDlg.setDismissible(false);
                confDlg.setPositiveText(getString(R.string.btn_rate));
                confDlg.setMessage(response.configuration.fourStarMessage);
                confDlg.show();
            }
            break;
            case 5: {
                ConfirmDialog confDlg = new ConfirmDialog(MainActivity.this, () -> {
                    MainActivity.this.openPlayStore(getPackageName());
                });
                confDlg.setSingleButton(true);
                confDlg.setTitleText(getString(R.string.title_rating));
                confDlg.setDismissible(false);
                confDlg.setPositiveText(getString(R.string.btn_rate));
                confDlg.setMessage(response.configuration.fiveStarMessage);
                confDlg.show();
            }
            break;
        }
    }

    /**
     * Uses the older consent library. For users in or possibly in the EEA it refreshes the consent
     * status first; everyone else goes straight to connecting billing.
     */
    private void handleConsent() {

        try {
            Log.d("MainActivity", "handleConsent:");

            // Inside the EEA, billing is connected only after the status answer or failure, or
            // when the consent form closes or errors.
            if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
                String[] publisherIds = {AppState.get().config.ads.publisherId};
                // The publisher id comes from the server config, so a missing config makes this
                // throw, and the outer catch only logs it.
                ConsentInformation.getInstance(this).requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        Log.d("MainActivity", "onConsentInfoUpdated: " + consentStatus.name());

                        // An UNKNOWN status means no choice has been made yet, so the form is
                        // shown. The form's own callbacks connect billing later.
                        if (consentStatus == ConsentStatus.UNKNOWN) {
                            showConsentForm();
                        } else {
                            // The isConnected check avoids a second connect when consent and the
                            // form callbacks both reach this path.
                            if (!PurchaseManager.isConnected()) {
                                PurchaseManager.connect();
                            }
                        }
                    }

                    // A failed status update still connects billing, so purchases and onResult
                    // don't depend on the consent service.
                    @Override
                    public void onFailedToUpdateConsentInfo(String s) {
                        Log.d("MainActivity", "onFailedToUpdateConsentInfo: " + s);

                        if (!PurchaseManager.isConnected()) {
                            PurchaseManager.connect();
                        }
                    }
                });
            } else {
                // Outside the EEA no consent step is needed and billing connects at once.
                if (!PurchaseManager.isConnected()) {
                    PurchaseManager.connect();
                }
            }
        } catch (Exception ex) {
            Log.d("MainActivity", "handleConsent: ", ex);
            ex.printStackTrace();
        }
    }

    /**
     * The User Messaging Platform consent state, kept as a field so the form callback can ask
     * canRequestAds after the update finishes.
     */
    private com.google.android.ump.ConsentInformation consentInformation;

    /**
     * Runs the User Messaging Platform consent flow alongside the older one in handleConsent. If a
     * consent dialog is pending it first covers the screen with a loading dialog, then updates
     * consent info and shows the form if needed.
     */
    private void requestConsentInfo() {
        if (ConsentDialogState.isPending()) {
            Log.d("calller", "called");
            showLoadingDialog();
        }
        ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();
        // Passing false declares users not under the age of consent.
        builder.setTagForUnderAgeOfConsent(false);
        ConsentRequestParameters params = builder.build();
        Log.d("ConsentParam", params.toString());

        // Set tag for under age of consent. false means users are not under age
        // of consent.


        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // The update runs first. Only on success does loadAndShowConsentFormIfRequired run, and
        // its callback fires whether or not a form was shown.
        consentInformation.requestConsentInfoUpdate(this, params,
                () ->
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this,
                                formError -> {
                                    Log.d("consent form Logger", "load and show the error");
                                    // A form error only clears the loading dialog and the pending
                                    // flag; it doesn't stop the canRequestAds check below.
                                    if (formError != null) {
                                        // Consent gathering failed.
                                        Log.w("ImplementGDPR", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                                        try {
                                            if (ConsentDialogState.isPending()) {
                                                loadingDialog.dismiss();
                                                ConsentDialogState.setPending(false);
                                            }
                                        } catch (Exception e) {
                                            Log.e("consentDialog", String.valueOf(e));
                                        }

                                    }
                                    // canRequestAds can be true even after a form error when
                                    // consent was gathered earlier, so ads may still start here.
                                    if (consentInformation.canRequestAds()) {
                                        // Consent has been gathered.
                                        Log.d("IsConsentWorking", "approved");
                                        Log.d("consent form Logger", "can request ads");

                                        // The interstitial attempt starts before the loading
                                        // dialog is dismissed; the dismissal is guarded so it
                                        // happens once per pending flag.
                                        onConsentApproved();
                                        try {
                                            if (ConsentDialogState.isPending()) {
                                                loadingDialog.dismiss();
                                                ConsentDialogState.setPending(false);
                                            }
                                        } catch (Exception e) {
                                            Log.e("consentDialog", String.valueOf(e));
                                        }
                                    }
                                }),
                formError -> {
                    // A failed update shows no form, so only the loading dialog and the pending
                    // flag are cleared.
                    Log.d("consent form Logger", "request and show the consent error");
                    // Consent gathering failed.
                    Log.d("ImplementGDPR", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                    try {
                        if (ConsentDialogState.isPending()) {
                            loadingDialog.dismiss();
                            ConsentDialogState.setPending(false);
                        }
                    } catch (Exception e) {
                        Log.e("consentDialog", String.valueOf(e));
                    }
                });
    }


    /**
     * The consent outcome only triggers an interstitial check; banners and start ads are loaded
     * from onResult.
     */
    private void onConsentApproved() {
        showAdIfDue();
    }

    // shows an interstitial only on every n-th call, n coming from the server config
    public void showAdIfDue() {
        // The call returns without counting while ads are off or there is no config, so the
        // counter advances only for calls that could show an ad.
        if (!PurchaseManager.getAdsState().isEnabled() || AppState.get().config == null) {
            return;
        }
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        long shownCount = sharedPreferences.getLong("showed_ad_count", 0L);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // An ad is attempted only when the stored count is 0. With an interval of 3 the counts run
        // 0, 1, 2 and then reset, so the 1st, 4th and 7th calls try to show an ad. An interval of
        // 1 or less resets every time, so every call tries.
        if (shownCount == 0L) {
            // Provider type 1 and type 2 go to InterstitialLoader. Otherwise a config of type
            // "url" opens a web page, and failing that a non-empty interstitialId starts the
            // Mobile Ads load chain.
            if (AppState.get().config.adProvider.type == 1) {
                InterstitialLoader.showPrimaryNetwork(this);
            } else if (AppState.get().config.adProvider.type == 2) {
                InterstitialLoader.showSecondaryNetwork(this);
            } else if (AppState.get().config.ads.interstitialType != null && AppState.get().config.ads.interstitialType.equals("url")) {
                // A "url" config with a blank address shows nothing, but the call still counts
                // toward the interval below.
                if (AppState.get().config.ads.interstitialUrl != null && AppState.get().config.ads.interstitialUrl.trim().length() > 0) {
                    openInChrome(AppState.get().config.ads.interstitialUrl);
                }
            } else if (AppState.get().config.ads.interstitialId != null && AppState.get().config.ads.interstitialId.length() > 0) {
                AdRequest adRequest = new AdRequest.Builder().build();
                // The first load uses the fixed unit id. On failure a second load with the
                // config's interstitialId follows. Whichever succeeds is shown as soon as it
                // arrives; if both fail, the failure is only logged.
                InterstitialAd.load(this, "YOUR_PRIMARY_INTERSTITIAL_AD_UNIT_ID", adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                interstitialAdPrimary = interstitialAd;
                                Log.i("MainActivity", "onAdLoaded");
                                interstitialAdPrimary.show(activity);
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                Log.i("MainActivity", loadAdError.getMessage());
                                InterstitialAd.load(activity, AppState.get().config.ads.interstitialId, adRequest,
                                        new InterstitialAdLoadCallback() {
                                            @Override
                                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                                interstitialAdFallbackB = interstitialAd;
                                                Log.i("MainActivity", "onAdLoaded");
                                                interstitialAdFallbackB.show(activity);
                                            }

                                            @Override
                                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                                Log.i("MainActivity", loadAdError.getMessage());
                                            }
                                        });
                            }
                        });
            }
        }
        // The counter is updated whether or not an ad actually appeared. Reaching the interval
        // resets it to 0, which makes the next call eligible to show.
        long nextCount = shownCount + 1L;
        if (nextCount >= AppState.get().config.ads.interstitialInterval) {
            editor.putLong("showed_ad_count", 0L);
        } else {
            editor.putLong("showed_ad_count", nextCount);
        }
        editor.apply();
    }


    /**
     * Builds the older library's consent form with personalised, non-personalised and ad-free
     * choices. It loads the form, shows it when loaded and connects billing once it closes or
     * fails.
     */
    private void showConsentForm() {
        // A malformed privacy URL only prints the error, and the builder then receives null.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(AppState.get().config.configuration.privacyUrl);
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }

        ConsentForm.Builder builder = new ConsentForm.Builder(this, privacyUrl);
        builder.withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormLoaded() {
                // Shown from the load callback because show() needs a loaded form; the field is
                // set before load() starts.
                consentForm.show();
            }

            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean aBoolean) {
                // Billing connects after the form closes whatever the user chose, because
                // handleConsent left it to the form for an UNKNOWN status.
                if (!PurchaseManager.isConnected()) {
                    PurchaseManager.connect();
                }

                // The Boolean reports that the user preferred the ad-free option, which leads
                // straight to the purchase dialog.
                if (aBoolean)
                    new PurchaseDialog(MainActivity.this).show();
            }

            @Override
            public void onConsentFormError(String s) {
                // A form error still connects billing, so purchase status is not blocked by the
                // form.
                if (!PurchaseManager.isConnected()) {
                    PurchaseManager.connect();
                }

                Log.e("ConsentDialog@form", s);
            }

            @Override
            public void onConsentFormOpened() {

            }
        });
        builder.withPersonalizedAdsOption();
        builder.withNonPersonalizedAdsOption();
        builder.withAdFreeOption();
        // The form is assigned before load() so onConsentFormLoaded can reach it through the
        // field.
        consentForm = builder.build();
        consentForm.load();
    }

    /**
     * Shows a title-less, transparent, non-cancelable dialog while consent is pending. The user
     * can't dismiss it; only the consent callbacks in requestConsentInfo do.
     */
    private void showLoadingDialog() {

        try {
            // The field is assigned before the view setup, so if a later step throws,
            // loadingDialog exists but was never shown; the catch only logs it.
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.adnotify);
            TextView progressMessage = loadingDialog.findViewById(R.id.showingadtext);
            progressMessage.setText(R.string.loading_consent_form);
            Objects.requireNonNull(loadingDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.setCancelable(false);
            loadingDialog.show();

        } catch (Exception e) {
            Log.e("DialogException", String.valueOf(e.getMessage()));
        }


    }

    /**
     * Backs menu entry 98. It refreshes the older consent status and shows the form whatever the
     * status is, so the user can change an earlier choice; a failed refresh is only logged.
     */
    private void refreshConsentAndShowForm() {

        try {
            String[] publisherIds = {AppState.get().config.ads.publisherId};
            ConsentInformation.getInstance(this).requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    showConsentForm();
                }

                @Override
                public void onFailedToUpdateConsentInfo(String s) {
                    Log.e("ConsentDialog@info", s);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The billing status callback: initialized true turns ads on and runs the ad and popup setup,
     * while false turns ads off and adds only the look entry. Deferred popups are cleared in both
     * cases, so each shows at most once per activity.
     */
    @Override
    public void onResult(boolean initialized) {
        try {
            // The ads flag follows this result, and showAdIfDue reads it before every interstitial
            // attempt.
            PurchaseManager.getAdsState().setEnabled(initialized);
            Log.d("MainActivity", "onInitialized: initialized mobile ads");

            if (initialized) {
                // Deferred popups go through the same seen and version checks as the others, now
                // that billing is known to be up.
                if (deferredPopups != null && deferredPopups.size() > 0) {
                    SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
                    for (ConfigResponse.AppConfiguration.Popup popupConfiguration : deferredPopups) {
                        maybeShowPopup(sharedPreferences, popupConfiguration);
                    }
                }
                ListEntry buyEntry = new ListEntry(getString(R.string.p_buy));
                buyEntry.setOrder(99);
                menuAdapter.addItem(buyEntry);
                // The ad options entry is added only for users in or possibly in the EEA and only
                // online, because refreshConsentAndShowForm needs the config's publisher id.
                if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown())
                    if (!AppState.get().offlineMode) {
                        ListEntry consentEntry = new ListEntry(getString(R.string.ad_options));
                        consentEntry.setOrder(98);
                        menuAdapter.addItem(consentEntry);
                    }
                // The entries above are added after the menu is already showing, so the adapter
                // must be told to redraw.
                menuAdapter.notifyDataSetChanged();

                // A null config skips all ad loading; the menu entries above are still added.
                if (AppState.get().config != null) {
                    if (AppState.get().config.ads.appId != null && AppState.get().config.ads.appId.length() > 0) {
                        // Mobile Ads is initialised only when the config supplies an app id.
                        MobileAds.initialize(this);
                    }

                    // The start interstitial chain first tries the fixed unit id and then falls
                    // back to the config's startInterstitialId. A loaded ad is shown immediately
                    // through activity; a second failure is only logged.
                    if (AppState.get().config.ads.startInterstitialId != null && AppState.get().config.ads.startInterstitialId.length() > 0) {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        InterstitialAd.load(this, "YOUR_START_INTERSTITIAL_AD_UNIT_ID", adRequest,
                                new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                        interstitialAdInit = interstitialAd;
                                        Log.i("MainActivity", "onAdLoaded");
                                        interstitialAdInit.show(activity);
                                    }

                                    @Override
                                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                        Log.i("MainActivity", loadAdError.getMessage());
                                        InterstitialAd.load(activity, AppState.get().config.ads.startInterstitialId, adRequest,
                                                new InterstitialAdLoadCallback() {
                                                    @Override
                                                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                                        interstitialAdFallbackH = interstitialAd;
                                                        Log.i("MainActivity", "onAdLoaded");
                                                        interstitialAdFallbackH.show(activity);
                                                    }

                                                    @Override
                                                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                                        Log.i("MainActivity", loadAdError.getMessage());
                                                    }
                                                });
                                    }
                                });
                    }


                    // AdViewLoader receives the banner id and adContainer, which only exists when
                    // the views were looked up online.
                    if (AppState.get().config.ads.bannerId != null && AppState.get().config.ads.bannerId.length() > 0) {
                        Log.d("MainActivity", "onInitialized: ad view section");
                        new AdViewLoader(MainActivity.this, AppState.get().config.ads.bannerId, adContainer);
                    }

                    // Runs the same two-step interstitial chain as showAdIfDue, independently of
                    // its counter, so this load does not advance the interval.
                    if(AppState.get().config.ads.interstitialId != null && AppState.get().config.ads.interstitialId.length() >0) {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        InterstitialAd.load(this, "YOUR_PRIMARY_INTERSTITIAL_AD_UNIT_ID", adRequest,
                                new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                        interstitialAdPrimary = interstitialAd;
                                        Log.i("MainActivity", "onAdLoaded");
                                        interstitialAdPrimary.show(activity);
                                    }
                                    @Override
                                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                        Log.i("MainActivity", loadAdError.getMessage());
                                        InterstitialAd.load(activity, AppState.get().config.ads.interstitialId, adRequest,
                                                new InterstitialAdLoadCallback() {
                                                    @Override
                                                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                                        interstitialAdFallbackB = interstitialAd;
                                                        Log.i("MainActivity", "onAdLoaded");
                                                        interstitialAdFallbackB.show(activity);
                                                    }
                                                    @Override
                                                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                                        Log.i("MainActivity", loadAdError.getMessage());
                                                    }
                                                });
                                    }
                                });
                    }


                    // The image banner needs a non-blank image URL. A click link is attached only
                    // when bannerClickUrl is set; the container is made visible before Glide loads
                    // the image into imgAd.
                    if (AppState.get().config.ads.bannerImageUrl != null && AppState.get().config.ads.bannerImageUrl.trim().length() > 0) {

                        Log.d("MainActivity", "onInitialized: banner img section");

                        if (AppState.get().config.ads.bannerClickUrl != null)
                            imgAdContainer.setOnClickListener(v -> openInChrome(AppState.get().config.ads.bannerClickUrl));

                        imgAdContainer.setVisibility(View.VISIBLE);
                        Glide.with(MainActivity.this)
                                .load(AppState.get().config.ads.bannerImageUrl)
                                .into(imgAd);
                    }
                }
            } else {
                // Without billing the menu still gets an order 99 entry, with the look label, and
                // it opens the same purchase dialog.
                ListEntry lookEntry = new ListEntry(getString(R.string.p_look));
                lookEntry.setOrder(99);
                menuAdapter.addItem(lookEntry);
                menuAdapter.notifyDataSetChanged();
            }
            // Cleared after either branch, so a later onResult in the same activity does not show
            // these popups again.
            deferredPopups.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the browser package named on the intent first. If it is missing, the package
     * restriction is cleared and the intent goes to any app that handles the URL.
     */
    private void openInChrome(String url) {
        Intent chrome = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        chrome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        chrome.setPackage("com.android.chrome");

        try {
            startActivity(chrome);
        } catch (ActivityNotFoundException ex) {
            // With the package cleared, the retry resolves like a normal VIEW intent; this second
            // launch has no catch of its own.
            chrome.setPackage(null);
            startActivity(chrome);
        }
    }

    /**
     * Same pattern as openInChrome: it targets the video app's package first and falls back to any
     * handler of the URL.
     */
    private void openYouTube(String url) {
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browser.setPackage("com.google.android.youtube");

        try {
            startActivity(browser);
        } catch (ActivityNotFoundException ex) {
            browser.setPackage(null);
            startActivity(browser);
        }
    }

    /**
     * Handles each product id in the purchase. Known premium ids turn ads off, show a success
     * toast and restart this activity after one second; other ids are ignored.
     */
    @Override
    public void onPurchase(Purchase purchase) {

        Log.e("stuckOptionLogger","on Purchased callback called");

        // Each matching id in the purchase posts its own delayed restart, so a purchase that lists
        // two premium ids schedules two.
        for (int i = 0; i < purchase.getSkus().size(); i++) {

            // The monthly product uses its own success message; the one-time and weekly products
            // share the one-time message below.
            if (purchase.getSkus().get(i).equalsIgnoreCase("monthly_premium")) {

                Log.e("stuckOptionLogger","on Purchased callback called inside the monthly premium callback");
                PurchaseManager.getAdsState().setEnabled(false);
                Toast.makeText(MainActivity.this, getString(R.string.p_monthly_success), Toast.LENGTH_LONG).show();

                // Starting a fresh MainActivity and finishing this one after a second rebuilds the
                // screen through onCreate, after the toast has had time to appear.
                new Handler().postDelayed(() -> {
                    startActivity(new Intent(MainActivity.this, MainActivity.class));
                    finish();
                }, 1000);

            } else if (purchase.getSkus().get(i).equalsIgnoreCase("one_time_premium")|| purchase.getSkus().get(i).equalsIgnoreCase("weekly_premium")) {

                // Ads are turned off before the restart, the same as in the monthly branch; only
                // the logged text and the toast message differ.
                PurchaseManager.getAdsState().setEnabled(false);
                Log.e("stuckOptionLogger","on Purchased callback called inside one time or weekly premium callback");
                Log.e("stuckOptionLogger","on Purchased callback called inside one time "+purchase.getSkus().get(i).equalsIgnoreCase("one_time_premium"));
                Log.e("stuckOptionLogger","on Purchased callback called inside one time "+purchase.getSkus().get(i).equalsIgnoreCase("weekly_premium"));

                Toast.makeText(MainActivity.this, getString(R.string.p_one_time_success), Toast.LENGTH_LONG).show();
                new Handler().postDelayed(() -> {
                    startActivity(new Intent(MainActivity.this, MainActivity.class));
                    finish();
                }, 1000);
            }
        }

    }
}
