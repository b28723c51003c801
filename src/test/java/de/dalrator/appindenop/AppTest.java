/*
 * Robolectric tests that drive MainActivity through its menu, row taps and Back against a local
 * HTTP server on port 8080, then check Job parsing, share text, parceling and the details view
 * model directly. startServer launches stubs/ListingServer.java once for the whole class unless
 * the port already answers. Real AsyncTasks do the loading, so every step that triggers one is
 * followed by settle() before its result is read. The server keeps view counts in memory for as
 * long as it runs, so the count test compares before and after rather than fixed numbers.
 */
package de.dalrator.appindenop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import de.dalrator.appindenop.model.Job;
import de.dalrator.appindenop.ui.jobdetails.JobDetailsViewModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app's jobs through MainActivity against the listing server stand-in in stubs/, then
 * the rules of Job and JobDetailsViewModel they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Set by startOnListing. shownRows, shownText and checkBox all read from it, so a test must
     * start the activity before calling them.
     */
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // If anything already accepts connections on the port, for example a server started by
        // hand, no process is launched. Otherwise the loop waits at most 300 × 100 ms = 30 s. If
        // the port never opens, the method still returns and the network-based tests fail later.
        if (serverAnswers()) {
            return;
        }
        // The java launcher runs a single source file directly. The relative path only resolves
        // when the tests run from the project root.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/ListingServer.java").start();
        // Kills the child server when the test JVM exits. Without this, the server would stay
        // bound to port 8080, and the next run would reuse it along with its view counts.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 300 && !serverAnswers(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean serverAnswers() {
        // Only proves that a TCP connection succeeds, not which program is listening.
        try (Socket socket = new Socket("localhost", 8080)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * JobsFragment appends "jobs.json" and countView builds on this resource too, so it must end
     * with a slash and point at the server's app path.
     */
    private static String serverUrl() {
        return RuntimeEnvironment.getApplication().getString(R.string.server_url);
    }

    /** Asks the stand-in to count one view of the job, and gives the new count. */
    private static int countView(int stellenId) throws IOException {
        // The server increments the count before replying, so every call here adds one view
        // itself.
        try (InputStream in = new URL(serverUrl() + "countView.php?stellenId=" + stellenId).openStream()) {
            return Integer.parseInt(new String(in.readAllBytes()));
        }
    }

    /** Runs what is pending on the main looper, waits for the AsyncTasks, then delivers their results. */
    private static void settle() throws InterruptedException {
        // The first idle runs the pending fragment transactions and onResume, which queues the
        // loader.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch tasksDone = new CountDownLatch(1);
        // AsyncTask.execute uses SERIAL_EXECUTOR, which runs tasks one at a time in order. This
        // runnable therefore runs only after every earlier task's background work has finished.
        // The second idle then delivers their onPostExecute results.
        AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
        // Fails the test instead of hanging if the server never replies within 20 seconds.
        assertTrue(tasksDone.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView startOnListing() throws InterruptedException {
        // setup() drives the activity through create, start and resume, so the listing's onResume
        // starts the first download.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity.findViewById(android.R.id.list);
    }

    private void openJob(int stellenId) throws InterruptedException {
        ListView listing = startOnListing();
        // Clicks every row whose id matches. If no row matches, nothing is clicked, the listing
        // stays on screen, and later lookups of detail views return null.
        for (int row = 0; row < listing.getCount(); row++) {
            if (((Job) listing.getItemAtPosition(row)).id == stellenId) {
                shadowOf(listing).performItemClick(row);
            }
        }
        settle();
    }

    /** The text of the listing's rows as they are shown, a line a row. */
    private String shownRows() {
        ListView listing = activity.findViewById(android.R.id.list);
        StringBuilder rows = new StringBuilder();
        for (int row = 0; row < listing.getCount(); row++) {
            // Asks the adapter for a new row instead of reading the ListView's children, which may
            // not have been laid out.
            View shownRow = listing.getAdapter().getView(row, null, listing);
            rows.append(((TextView) shownRow.findViewById(android.R.id.text1)).getText()).append(" | ")
                    .append(((TextView) shownRow.findViewById(android.R.id.text2)).getText()).append("\n");
        }
        return rows.toString();
    }

    private String shownText(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The cast holds only while the filter screen is on top. findPreference returns null for a key
     * that screen does not define.
     */
    private CheckBoxPreference checkBox(String key) {
        return ((PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference(key);
    }

    @Test
    public void listingShowsServedJobsNarrowedByFilter() throws Exception {
        startOnListing();
        // The README's start command prints what the listing shows.
        System.out.print(shownRows());
        // The expected rows follow stubs/data/jobs.json as served: three jobs, in the file's
        // order.
        assertEquals("Facharzt Viszeralchirurgie | Klinikum Nord, Hamburg, 01.12.2026\n"
                + "Oberarzt Orthopädie/Unfallchirurgie | St. Marien-Hospital, Köln, 20.11.2026\n"
                + "Assistenzarzt Kinderchirurgie | Universitätsklinikum Süd, München, 10.12.2026\n", shownRows());

        shadowOf(activity).clickMenuItem(R.id.action_filter);
        settle();
        // Unchecking these keys writes false into the shared preferences that JobsFragment reads
        // on its next resume.
        checkBox("region_7").setChecked(false);
        checkBox("field_8").setChecked(false);
        // Back pops the filter screen. JobsFragment resumes, loads again and filters out the two
        // jobs matched by those keys.
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle();
        assertEquals("Facharzt Viszeralchirurgie | Klinikum Nord, Hamburg, 01.12.2026\n", shownRows());
    }

    @Test
    public void filterKeepsAllOfEachGroupInStep() throws Exception {
        startOnListing();
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        settle();
        String[] groups = {"region_", "position_", "field_"};
        // These are the member counts per group, in the same order as groups. The key ending in 0
        // is the group's "all" box.
        int[] sizes = {18, 6, 9};
        for (int g = 0; g < groups.length; g++) {
            // The expected rule: clearing or checking "all" does the same to members 1 to size,
            // and "all" is checked only while every member is. With member 1 still off, checking
            // the last member back on must leave "all" off.
            CheckBoxPreference all = checkBox(groups[g] + "0");
            all.setChecked(false);
            for (int i = 1; i <= sizes[g]; i++) {
                assertFalse(checkBox(groups[g] + i).isChecked());
            }
            all.setChecked(true);
            for (int i = 1; i <= sizes[g]; i++) {
                assertTrue(checkBox(groups[g] + i).isChecked());
            }
            checkBox(groups[g] + sizes[g]).setChecked(false);
            assertFalse(all.isChecked());
            checkBox(groups[g] + 1).setChecked(false);
            checkBox(groups[g] + sizes[g]).setChecked(true);
            assertFalse(all.isChecked());
            checkBox(groups[g] + 1).setChecked(true);
            assertTrue(all.isChecked());
        }
    }

    @Test
    public void infoShowsStyledNameAndHtmlText() throws Exception {
        startOnListing();
        shadowOf(activity).clickMenuItem(R.id.action_info);
        settle();
        Spanned name = (Spanned) ((TextView) activity.findViewById(R.id.app_name)).getText();
        assertEquals(activity.getString(R.string.app_name_2), name.toString());
        // Only the last character of the name carries a superscript span. The action bar title
        // must show the same text.
        assertEquals(1, name.getSpans(name.length() - 1, name.length(), SuperscriptSpan.class).length);
        assertEquals(name.toString(), activity.getSupportActionBar().getTitle().toString());

        Spanned info = (Spanned) ((TextView) activity.findViewById(R.id.info_content)).getText();
        // The info text is rendered from HTML, so the tags are gone and bold text comes through as
        // StyleSpan.
        assertFalse(info.toString().contains("<b>"));
        assertTrue(info.getSpans(0, info.length(), StyleSpan.class).length > 0);
    }

    @Test
    public void detailsShowTappedJobWithImageAndCountTheView() throws Exception {
        // Taking the baseline counts one view. Opening the job counts the second of the two
        // expected below.
        int viewsBefore = countView(102);
        openJob(102);
        assertEquals("Oberarzt Orthopädie/Unfallchirurgie", shownText(R.id.position_and_field));
        assertEquals("St. Marien-Hospital", shownText(R.id.name));
        assertEquals("Köln", shownText(R.id.city));
        assertEquals("20.11.2026", shownText(R.id.date));
        assertNotNull(((ImageView) activity.findViewById(R.id.image)).getDrawable());
        // One view counted by opening the job, one by this request.
        assertEquals(viewsBefore + 2, countView(102));

        activity.getOnBackPressedDispatcher().onBackPressed();
        settle();
        // The listing is back on screen once Back has popped the details screen.
        assertNotNull(activity.findViewById(android.R.id.list));
    }

    @Test
    public void shareHandsShareTextToChooser() throws Exception {
        openJob(103);
        activity.findViewById(R.id.share).performClick();
        // The started activity is the chooser. The SEND intent built by JobDetailsFragment travels
        // inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Assistenzarzt Kinderchirurgie\nUniversitätsklinikum Süd\nMünchen\n"
                        + "Online seit: 10.12.2026\n\nhttps://www.aerzteblatt.de/aerztestellen/anzeige/5103",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A job as the server sends it, with the optional keys given. */
    private static Job servedJob(String optionalKeys) {
        // The text uses bare keys and single-quoted strings. Each optional key is passed with its
        // own leading comma.
        return Job.createFromJSON("{values: [{stellenId: 7, aid: 3, region: 4, fachrichtung: 5, klinikname: 'K',"
                + " ort: 'O', email: 'e', kurzbeschreibung: 's', dienststellung: 6, Datum: '2026-01-02'"
                + optionalKeys + "}]}").get(0);
    }

    @Test
    public void shareLinkIsUrlElseListingLinkElseImg() {
        // Traced order of the link after the blank line: url if not empty, else the listing link
        // built from aid (aid 3 gives …/anzeige/3), else img once aid is 0, else nothing after the
        // date.
        Job job = servedJob(", url: 'https://u', img: 'https://i'");
        assertTrue(job.getShareDetails().endsWith("\n\nhttps://u"));
        job.url = "";
        assertTrue(job.getShareDetails().endsWith("\n\nhttps://www.aerzteblatt.de/aerztestellen/anzeige/3"));
        job.aid = 0;
        assertTrue(job.getShareDetails().endsWith("\n\nhttps://i"));
        job.img = null;
        assertTrue(job.getShareDetails().endsWith("02.01.2026\n\n"));
    }

    @Test
    public void listingWithMissingRequiredKeyGivesEmptyList() {
        // Only stellenId and aid are given, so a required key is missing. The result must be an
        // empty list, not an exception.
        assertTrue(Job.createFromJSON("{values: [{stellenId: 7, aid: 3}]}").isEmpty());
    }

    @Test
    public void unmappedPositionAndFieldGiveEmptyLabels() {
        Job job = new Job();
        job.position = 99;
        // Both position 99 and the default field 0 give an empty label, leaving only the joining
        // space.
        assertEquals(" ", job.getPositionAndField());
    }

    @Test
    public void parcelRoundTripKeepsFieldsAndNullDate() {
        Job job = servedJob(", url: 'u', img: 'i', volltext: 't'");
        job.date = null;
        Parcel parcel = Parcel.obtain();
        job.writeToParcel(parcel, 0);
        // Reading must start from the beginning of the parcel, after the write has moved the
        // position to the end.
        parcel.setDataPosition(0);
        Job copy = Job.CREATOR.createFromParcel(parcel);
        assertEquals("7 3 4 5 K O e s 6 i u t", copy.id + " " + copy.aid + " " + copy.region + " "
                + copy.field + " " + copy.name + " " + copy.city + " " + copy.email + " "
                + copy.shortDesc + " " + copy.position + " " + copy.img + " " + copy.url + " " + copy.text);
        // A null date has to survive the round trip as null rather than turning into some default
        // date.
        assertNull(copy.date);
    }

    @Test
    public void jobWithoutImgLeavesBitmapEmpty() throws Exception {
        // The served job has no img key. After any background work has settled, the bitmap
        // LiveData must still hold null.
        JobDetailsViewModel jobDetailsViewModel = new JobDetailsViewModel(servedJob(""), serverUrl());
        settle();
        assertNull(jobDetailsViewModel.getJobBitmap().getValue());
    }
}
