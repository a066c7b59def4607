/*
 * Launches the main screen under Robolectric with and without the stub backend. It checks what
 * depends on the loaded configuration: the title, the drawer entries, the search action, and
 * offline mode when no configuration loads. It also rewrites the configuration's popup list in
 * place and calls showStartupDialogs again to count which popups show under each display mode,
 * excluded package and version rule. Finally it checks that back asks before finishing. Shared
 * state lives in the AppState singleton, which is cleared after each test.
 */
package com.bridevex.ringtones.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.bridevex.ringtones.AppState;
import com.bridevex.ringtones.AppTestSupport;
import com.bridevex.ringtones.R;
import com.bridevex.ringtones.api.response.ConfigResponse;
import com.bridevex.ringtones.dialogs.ConfirmDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The launch, offline mode, the startup popups' rules and the exit confirmation. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void grantStorage() {
        // Grants both the older storage permissions and the newer per-media read permissions, so
        // the launch finds them held whichever ones the emulated SDK level checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
    }

    @After
    public void forget() {
        // AppState outlives a single test, so a loaded configuration or the offline flag would
        // otherwise carry into the next launch.
        AppState.get().config = null;
        AppState.get().offlineMode = false;
    }

    @Test
    public void launchReachesMainScreenWithTheConfigurationsEntries() throws Exception {
        AppTestSupport.stub();
        MainActivity main = AppTestSupport.launch().get();

        assertNotNull(AppState.get().config);
        assertFalse(AppState.get().offlineMode);
        // The title comes from the stub configuration; offline, the title is the musics string
        // instead.
        assertEquals("Popular ringtones", main.getTitle().toString());
        List<String> drawer = AppTestSupport.rows(main.findViewById(R.id.menu_list));
        for (int entry : new int[]{R.string.home, R.string.lists, R.string.favourites, R.string.musics,
                R.string.videos, R.string.musics_all, R.string.t_rate, R.string.share, R.string.t_contact,
                R.string.privacy_policy}) {
            // The failure message lists the drawer rows that were found, which shows which entry
            // is missing.
            assertTrue(drawer + " lacks " + main.getString(entry), drawer.contains(main.getString(entry)));
        }
        assertNotNull(toolbarMenu(main).findItem(R.id.action_search));
    }

    @Test
    public void noConfigurationGivesOfflineMode() throws Exception {
        // Without the stub no configuration arrives, which puts the app in offline mode with a
        // reduced drawer and no search action.
        AppTestSupport.stopStub();
        MainActivity main = AppTestSupport.launch().get();

        assertTrue(AppState.get().offlineMode);
        assertNull(AppState.get().config);
        assertEquals(main.getString(R.string.musics), main.getTitle().toString());
        List<String> drawer = AppTestSupport.rows(main.findViewById(R.id.menu_list));
        assertFalse(drawer.contains(main.getString(R.string.home)));
        assertTrue(drawer.contains(main.getString(R.string.musics_all)));
        assertNull(toolbarMenu(main).findItem(R.id.action_search));
    }

    @Test
    public void popupsFollowDisplayModeExcludedPackageAndVersionTarget() throws Exception {
        AppTestSupport.stub();
        MainActivity main = AppTestSupport.launch().get();
        // The popups are edited on the live configuration object, so the next showStartupDialogs
        // call sees them without a relaunch.
        ConfigResponse.AppConfiguration configuration = AppState.get().config.configuration;
        ConfigResponse.AppConfiguration.Popup once = configuration.popups.get(0);

        // shown the first time, not again in "single" mode
        configuration.popups = new ArrayList<>(List.of(popup(once, 11, "single", "all", 0, null)));
        assertEquals(1, popupsShownBy(main));
        assertEquals(0, popupsShownBy(main));

        // a popup for users without an installed package is skipped when it is installed
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.other";
        // Installing the package in the shadow package manager is what makes the excluded-package
        // check match.
        shadowOf(main.getPackageManager()).installPackage(installed);
        configuration.popups = new ArrayList<>(List.of(popup(once, 12, "always", "all", 0, "com.example.other")));
        // Mode "always" and target "all" would show this popup, so the installed package alone
        // suppresses it.
        assertEquals(0, popupsShownBy(main));

        // version 140 is not at least 141, but is at most 141
        configuration.popups = new ArrayList<>(List.of(popup(once, 13, "always", "ge", 141, null),
                popup(once, 14, "always", "le", 141, null)));
        // Exactly one of the two popups counts, so the second popup is still evaluated after the
        // first fails its version rule.
        assertEquals(1, popupsShownBy(main));
    }

    @Test
    public void backAsksBeforeExitAndYesFinishes() throws Exception {
        AppTestSupport.stub();
        MainActivity main = AppTestSupport.launch().get();

        // Back on the main screen shows a confirmation dialog without finishing; only its confirm
        // button finishes the activity.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog);
        assertFalse(main.isFinishing());
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertTrue(main.isFinishing());
    }

    private static Menu toolbarMenu(MainActivity main) {
        // Invalidating the menu and then idling the main looper lets the toolbar rebuild its menu
        // before it is read.
        main.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    private static int popupsShownBy(MainActivity main) {
        // Counts the dialogs shown during one call as the growth of Robolectric's list of all
        // shown dialogs, so earlier dialogs are not counted.
        int before = ShadowDialog.getShownDialogs().size();
        main.showStartupDialogs();
        return ShadowDialog.getShownDialogs().size() - before;
    }

    private static ConfigResponse.AppConfiguration.Popup popup(ConfigResponse.AppConfiguration.Popup from, int id,
            String displayMode, String comparison, int versionCode, String excludedPackage) {
        // Copies the title, message and action of an existing popup and sets only the rules under
        // test. For example, popup(once, 13, "always", "ge", 141, null) targets versions of at
        // least 141 and has no excluded package.
        ConfigResponse.AppConfiguration.Popup popup = new ConfigResponse.AppConfiguration.Popup();
        popup.id = id;
        popup.title = from.title;
        popup.message = from.message;
        popup.actionType = from.actionType;
        popup.actionTarget = from.actionTarget;
        popup.displayMode = displayMode;
        popup.excludedPackage = excludedPackage;
        popup.target = new ConfigResponse.AppConfiguration.Popup.PopupTarget();
        popup.target.comparison = comparison;
        popup.target.versionCode = versionCode;
        return popup;
    }
}
