/*
 * Drives the app end to end under Robolectric. Each test starts from a fresh launch of
 * MainActivity over the sample apps that Start installs. It then clicks through the app list, the
 * statistics tab, a group page, search, refresh and the intro, asserting on what the views show
 * and on the intents they start. The helpers started and open carry an intent from one screen to
 * the next, so a test follows the path a user would take. started drains the queue of started
 * activities until it meets the wanted class.
 */
package com.lantatia.perchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lantatia.perchecker.models.AppInfo;
import com.lantatia.perchecker.models.PermGroupInfo;
import com.mancj.materialsearchbar.MaterialSearchBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 to 7, each from the launcher's start of MainActivity with the sample apps installed. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    MainActivity main;

    @Before
    public void launch() {
        // The apps go on the package manager before launch; the refresh test shows that apps added
        // later only appear after a refresh.
        Start.installSampleApps();
        main = Start.launch();
    }

    /** Pops started activities until one of the given class; null when there is none. */
    static Intent started(Activity activity, Class<?> target) {
        Intent intent;
        // Each getNextStartedActivity call removes the intent from the queue, so intents skipped
        // here are gone for later calls; an intent without a component never matches.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                return intent;
            }
        }
        return null;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible, so its views are
        // filled before the test reads them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void appListShowsInstalledAppsByRequestedCount() {
        // Rows are expected in descending order of requested permissions (6, 5, 4, 2, 1); Maps
        // shows 4/5 because its CALL_PHONE is installed ungranted.
        assertEquals(Arrays.asList(
                "Google Mail | 6/6 permissions granted / requested",
                "Maps | 4/5 permissions granted / requested",
                "Snap | 3/4 permissions granted / requested",
                "PerChecker | 2/2 permissions granted / requested",
                "Notes | 1/1 permissions granted / requested"),
                Start.rows((ListView) main.findViewById(R.id.tab1listView)));
    }

    @Test
    public void tappingAnAppOpensItsGroupedPermissions() {
        ListView list = (ListView) main.findViewById(R.id.tab1listView);
        // Position 2 is Snap, in the order asserted in the list test.
        shadowOf(list).performItemClick(2);
        // The system hands the extra on through a Parcel; all of the app's state must survive it.
        Parcel parcel = Parcel.obtain();
        started(main, AppPageActivity.class).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        // The extras class loader must be set before the AppInfo extra is read back, or
        // unparcelling cannot resolve the class.
        delivered.setExtrasClassLoader(AppInfo.class.getClassLoader());
        AppInfo app = delivered.getParcelableExtra("app_info");
        app.categorizePermissions();
        // The expected 2 for Snap are CAMERA (dangerous) and SYSTEM_ALERT_WINDOW (warning);
        // INTERNET has no risk entry and READ_CONTACTS is requested but not granted.
        assertEquals(2, (int) app.getRiskyCount());
        assertTrue(app.enabled);
        assertEquals(34, (int) app.targetSdkVersion);
        AppPageActivity page = open(AppPageActivity.class, delivered);

        assertEquals("Snap", text(page, R.id.page_appname));
        ExpandableListAdapter groups = ((android.widget.ExpandableListView) page.findViewById(R.id.expandableListView))
                .getExpandableListAdapter();
        List<String> children = new ArrayList<>();
        // Each of the four groups holds exactly one of Snap's permissions; the ungranted one is
        // listed by its description rather than its name.
        for (int g = 0; g < groups.getGroupCount(); g++) {
            assertEquals(1, groups.getChildrenCount(g));
            children.add(groups.getGroup(g) + ": " + groups.getChild(g, 0));
        }
        assertEquals(Arrays.asList("Dangerous: android.permission.CAMERA",
                "Warning: android.permission.SYSTEM_ALERT_WINDOW", "Normal: android.permission.INTERNET",
                "Not granted: read your contacts"), children);

        // The button opens the system details page for this app, addressed by a package: URI.
        page.findViewById(R.id.button).performClick();
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.snap", settings.getDataString());
    }

    /** Tab 2, then the spinner's entry at the given position; returns the intent it starts. */
    Intent pickGroup(int position) {
        main.findViewById(R.id.text2).performClick();
        // Idling the main looper runs the work posted by the tab switch, so the spinner is ready
        // before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.nice_spinner).performClick();
        // The spinner's entries appear as an AlertDialog list, and clicking an item picks that
        // group.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(position);
        return started(main, PermPageActivity.class);
    }

    @Test
    public void statisticsChartCountsAppsPerGroupAndSpinnerOpensGroupPage() {
        // Position 4 is Location in the ten-group order.
        Intent intent = pickGroup(4);

        List<Column> columns = ((ColumnChartView) main.findViewById(R.id.chart)).getColumnChartData().getColumns();
        // There is one column per group, ten in all, indexed in the same group order.
        assertEquals(10, columns.size());
        // Contact: Snap requests it ungranted, Google Mail and Maps hold it.
        assertEquals(1, (int) columns.get(2).getValues().get(0).getValue());
        assertEquals(2, (int) columns.get(2).getValues().get(1).getValue());
        // Google Mail and Maps both hold location; Maps holds two location permissions yet is
        // listed once.
        assertEquals(4, intent.getIntExtra("perm_index", -1));
        PermGroupInfo location = intent.getParcelableExtra("perm_info");
        assertEquals("Location", location.getName());
        assertEquals(Arrays.asList("com.google.android.gm", "com.example.maps"), location.getGrantedApps());
    }

    @Test
    public void groupPageShowsChartPermissionsAndAppsGrantedFirst() {
        // Position 2 is Contact: Google Mail and Maps hold READ_CONTACTS, while Snap requests it
        // ungranted.
        PermPageActivity page = open(PermPageActivity.class, pickGroup(2));

        PieChartData pie = ((PieChartView) page.findViewById(R.id.chart)).getPieChartData();
        assertEquals("Contact", pie.getCenterText1());
        assertEquals("2 apps granted", new String(pie.getValues().get(0).getLabelAsChars()));
        assertEquals("1 apps not granted", new String(pie.getValues().get(1).getLabelAsChars()));
        assertEquals("\nPermissions in this group:\n1. read your contacts\n"
                + "2. modify your contacts\n", text(page, R.id.permDescription));

        ListView apps = (ListView) page.findViewById(R.id.permlistView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            View row = apps.getAdapter().getView(i, null, apps);
            rows.add(((TextView) row.findViewById(R.id.page_appname)).getText() + " "
                    + ((Switch) row.findViewById(R.id.switch1)).isChecked());
        }
        // Apps holding the group come first, and each switch shows whether that app holds it.
        assertEquals(Arrays.asList("Google Mail true", "Maps true", "Snap false"), rows);

        page.findViewById(R.id.setButton).performClick();
        // The set button opens the system's list of all apps rather than a page for one app.
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void searchNarrowsToMatchingNamesAndOpensTheAppPage() {
        shadowOf(main).clickMenuItem(R.id.search_icon);
        searchActivity search = open(searchActivity.class, started(main, searchActivity.class));
        ListView list = (ListView) search.findViewById(R.id.searchlistView);
        assertEquals(5, list.getAdapter().getCount());

        MaterialSearchBar bar = (MaterialSearchBar) search.findViewById(R.id.searchBar);
        // The query "MA" is expected to match "Mail" and "Maps" and no other label, so matching
        // ignores case.
        bar.setText("MA");
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("Google Mail | 6/6 permissions granted / requested",
                "Maps | 4/5 permissions granted / requested"), Start.rows(list));

        // In the filtered list, position 1 is Maps.
        shadowOf(list).performItemClick(1);
        AppInfo app = started(search, AppPageActivity.class).getParcelableExtra("app_info");
        assertEquals("com.example.maps", app.getPackageName());
    }

    @Test
    public void refreshReadsTheInstalledAppsAgainASecondLater() {
        List<AppInfo> before = AppInfoStore.getInstance().getAppInfos();
        // Radio is installed after launch; right after the refresh click the progress dialog shows
        // and the stored list is still the old one.
        Start.installApp("com.example.radio", "Radio", "RECORD_AUDIO");
        shadowOf(main).clickMenuItem(R.id.refreshicon);
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals(before, AppInfoStore.getInstance().getAppInfos());

        // Advancing the main looper by one second runs the delayed reload, which hides the dialog
        // and brings Radio in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(loading.isShowing());
        List<String> names = new ArrayList<>();
        for (AppInfo app : AppInfoStore.getInstance().getAppInfos()) {
            names.add(app.getLabel());
        }
        assertTrue(names.contains("Radio"));
    }

    @Test
    public void introShowsRiskiestAppsAndGroupCountsOnFirstLaunchOnly() {
        IntroActivity intro = open(IntroActivity.class, started(main, IntroActivity.class));
        List<String> titles = new ArrayList<>();
        // Each button1 click moves to the next slide, and the click on the last slide finishes the
        // activity, which ends the loop.
        while (!intro.isFinishing()) {
            titles.add(text(intro, android.R.id.title));
            intro.findViewById(android.R.id.button1).performClick();
        }
        // Maps' 3 are its granted location pair plus READ_CONTACTS, and Snap's 2 are CAMERA and
        // SYSTEM_ALERT_WINDOW; both group slides count Google Mail and Maps.
        assertEquals(Arrays.asList("Maps holds 3 risky permissions", "Snap holds 2 risky permissions",
                "2 apps can read your location", "2 apps can read your contacts", "Know your permissions"), titles);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("first_launch", true));

        // Once first_launch is stored as false, a second launch starts no intro.
        assertNull(started(Start.launch(), IntroActivity.class));
    }

    @Test
    public void introSkipsTheAppSlidesThatNoAppFills() {
        // Only Google Mail and the app itself stay installed.
        for (String name : new String[] {"com.example.maps", "com.example.snap", "com.example.notes"}) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(name);
        }
        IntroActivity intro = open(IntroActivity.class, started(Start.launch(), IntroActivity.class));
        assertEquals("PerChecker holds 0 risky permissions", text(intro, android.R.id.title));
    }
}
