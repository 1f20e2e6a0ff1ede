/*
 * Robolectric tests for the settings screen and the fuel-tips screen. The first test changes two
 * preferences by tapping rows of the preference list, checks that they are stored, then opens the
 * entry screen to see the theme colour and the vehicle row. The tips tests drive the web view
 * through Robolectric's `ShadowWebView`, which records loaded URLs and back calls but keeps
 * history only as pushed by the test.
 */
package biz.lanlarex.android.gas;

import static biz.lanlarex.android.gas.Fixtures.follow;
import static biz.lanlarex.android.gas.Fixtures.launcher;
import static biz.lanlarex.android.gas.Fixtures.menu;
import static biz.lanlarex.android.gas.Fixtures.pressBack;
import static biz.lanlarex.android.gas.Fixtures.prefs;
import static biz.lanlarex.android.gas.Fixtures.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import biz.lanlarex.android.gas.activity.FuelTipsActivity;
import biz.lanlarex.android.gas.activity.GasLogActivity;
import biz.lanlarex.android.gas.activity.GasLogPreferences;
import biz.lanlarex.android.gas.activity.LogEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndTipsTest {
  /**
   * The page the tips screen loads first, and the first entry pushed into the web view history
   * below.
   */
  private static final String TIPS = "http://fueleconomy.gov/m/tips.shtml";

  @Test
  public void settingsChosenOnTheScreenAreStoredAndHonoured() {
    final GasLogActivity launcher = launcher();
    menu(launcher, R.id.item_settings);
    final GasLogPreferences settings = follow(launcher, GasLogPreferences.class);
    final PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings);
    // A change in the number of preferences makes this fail, and may also move the list positions
    // tapped below.
    assertEquals(7, fragment.getPreferenceScreen().getPreferenceCount());

    final ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
    shadowOf(list).performItemClick(0);
    // The theme list: a tap on its third choice. The dialog's own dismissal is posted to a window
    // that Robolectric never lays out, so the test closes it as that would.
    ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
    ShadowAlertDialog.getLatestAlertDialog().dismiss();
    // Position 2 toggles multiple-vehicle tracking, as the boolean assertion below shows.
    shadowOf(list).performItemClick(2);
    Fixtures.idle();
    // The third theme choice, at index 2, is stored as the string "2".
    assertEquals("2", prefs().getString(string(R.string.PREF_KEY_THEME), null));
    assertTrue(prefs().getBoolean(string(R.string.PREF_KEY_VEHICLE_TRACK_MULTIPLE), false));

    menu(launcher, R.id.item_add);
    final LogEntryActivity entry = follow(launcher, LogEntryActivity.class);
    final View toolbar = entry.findViewById(R.id.toolbar);
    // Theme "2" gives the entry screen an orange toolbar, and the multiple-vehicle setting shows
    // its vehicle row.
    assertEquals(entry.getResources().getColor(R.color.orange), ((ColorDrawable) toolbar.getBackground()).getColor());
    assertEquals(View.VISIBLE, entry.findViewById(R.id.linearLayout_vehicle).getVisibility());
  }

  @Test
  public void tipsBackStepsThroughFollowedLinksBeforeClosing() {
    final GasLogActivity launcher = launcher();
    menu(launcher, R.id.item_tips);
    final FuelTipsActivity tips = follow(launcher, FuelTipsActivity.class);
    final WebView webView = (WebView) tips.findViewById(R.id.webview);
    final ShadowWebView browser = shadowOf(webView);
    assertEquals(TIPS, browser.getLastLoadedUrl());

    final String link = "http://fueleconomy.gov/m/driving.shtml";
    // The client reports the link as handled (`true`) and loads it in the same web view, so it
    // becomes the last loaded URL.
    assertTrue(browser.getWebViewClient().shouldOverrideUrlLoading(webView, link));
    assertEquals(link, browser.getLastLoadedUrl());
    // `loadUrl` adds nothing to the shadow's history, so two entries are pushed to let the web
    // view go back.
    browser.pushEntryToHistory(TIPS);
    browser.pushEntryToHistory(link);
    // With history present, back goes back once in the page and the screen stays open.
    pressBack(tips);
    assertEquals(1, browser.getGoBackInvocations());
    assertFalse(tips.isFinishing());
    // The second back finishes the screen.
    pressBack(tips);
    assertTrue(tips.isFinishing());
  }

  @Test
  public void tipsMenuItemClosesTheScreen() {
    final GasLogActivity launcher = launcher();
    menu(launcher, R.id.item_tips);
    final FuelTipsActivity tips = follow(launcher, FuelTipsActivity.class);
    // The up item in the action bar closes the tips screen.
    menu(tips, android.R.id.home);
    assertTrue(tips.isFinishing());
  }
}
