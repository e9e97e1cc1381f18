/*
 * Checks MoreAppsHelper against a local HTTP server that serves a JSON file with a publisher_ID.
 * Each test calls serve first, which starts the server and points the static URL at it. check then
 * runs the helper the way the app does. The tests cover three cases: the served term is stored
 * with the time, no new fetch happens until VREME_ZA_PROVERU_JSON has passed, and a failed fetch
 * stores nothing.
 */
package com.prirorel.helper.moreapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.prirorel.entrydata.EntryData;
import com.sun.net.httpserver.HttpServer;

import filehost.FileHost;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsHelperTest {

    /**
     * The path under the served root that the tests write to and that the URL normally names.
     */
    private static final String PATH = "items/publisher_ids/publisher_id.json";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer host;

    /** Points the setting at the stand-in file host serving the folder. */
    private void serve(Path root, String path) throws IOException {
        // The port is read back from the running server, so the URL always matches the port it
        // actually bound.
        host = FileHost.start(root, 0);
        // The URL is a static field, so it stays set across helpers and tests until the next serve
        // call changes it.
        StaticMembersMoreApps.URL_JSON_TERMIN_ZA_PRETRAGU = "http://127.0.0.1:" + host.getAddress().getPort() + "/" + path;
    }

    private void writeServedFile(String content) throws IOException {
        Path file = folder.getRoot().toPath().resolve(PATH);
        // The parent folders are created on every write; createDirectories does nothing if they
        // already exist.
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    @After
    public void stopHost() {
        host.stop(0);
    }

    /** Runs one check as the app does; returns whether it fetched. */
    private boolean check() throws Exception {
        MoreAppsHelper helper = new MoreAppsHelper(context);
        helper.ProveriTerminZaMoreAppsPoPotrebi();
        // A status still at PENDING means the helper decided not to execute the task, which counts
        // as "no fetch".
        if (helper.getStatus() == AsyncTask.Status.PENDING) {
            return false;
        }
        // Blocks until the background fetch ends. The 10 s limit turns a hung request into a
        // TimeoutException instead of a stuck test.
        helper.get(10, TimeUnit.SECONDS);
        // Runs the work the task posts back to the main thread, such as onPostExecute, before the
        // caller reads the stored term or time.
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    private String term() {
        // A fresh helper for each read, so the value does not come from the instance that fetched.
        return new MoreAppsHelper(context).VratiTerminZaPretragu();
    }

    @Test
    public void storesTheServedTermAndTheTime() throws Exception {
        serve(Paths.get("stubs/filehost"), PATH);
        assertEquals(EntryData.DefaultPublisherId, term());

        // Taken before the fetch, so the stored time must fall between this and the moment of the
        // check.
        long before = System.currentTimeMillis();
        check();
        assertEquals("Test Publisher", term());
        long stored = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(StaticMembersMoreApps.KLJUC_VREME_ZADNJE_USPESNE_PROVERE_MORE_APPS_BY_DEVELOPER_ID, -1);
        assertTrue(stored >= before && stored <= System.currentTimeMillis());
    }

    @Test
    public void fetchesAgainOnlyAfterThreeDays() throws Exception {
        serve(folder.getRoot().toPath(), PATH);
        writeServedFile("{\"publisher_ID\": \"first\"}");
        check();
        writeServedFile("{\"publisher_ID\": \"second\"}");

        // The stored time is only moments old, so the task is not run and the rewritten file is
        // not read.
        assertFalse(check());
        assertEquals("first", term());

        // Moves the stored time back by one millisecond more than VREME_ZA_PROVERU_JSON, just past
        // the limit; commit writes synchronously, so the next check sees it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(StaticMembersMoreApps.KLJUC_VREME_ZADNJE_USPESNE_PROVERE_MORE_APPS_BY_DEVELOPER_ID,
                        System.currentTimeMillis() - StaticMembersMoreApps.VREME_ZA_PROVERU_JSON - 1)
                .commit();
        check();
        assertEquals("second", term());
    }

    @Test
    public void aFailedFetchStoresNothingAndTheNextCheckTriesAgain() throws Exception {
        // The URL names a file that is never written, while PATH does exist, so only the request
        // fails.
        serve(folder.getRoot().toPath(), "items/publisher_ids/missing.json");
        writeServedFile("{\"publisher_ID\": \"found\"}");
        check();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context)
                .contains(StaticMembersMoreApps.KLJUC_VREME_ZADNJE_USPESNE_PROVERE_MORE_APPS_BY_DEVELOPER_ID));
        assertEquals(EntryData.DefaultPublisherId, term());

        host.stop(0);
        serve(folder.getRoot().toPath(), PATH);
        // Neither unparseable text nor JSON lacking publisher_ID may be stored. Each check still
        // runs, because no time was saved.
        for (String broken : new String[] {"not json", "{\"other\": \"x\"}"}) {
            writeServedFile(broken);
            assertTrue(broken, check());
            assertEquals(broken, EntryData.DefaultPublisherId, term());
        }
        // Still no time after every failure, so each later check keeps fetching.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context)
                .contains(StaticMembersMoreApps.KLJUC_VREME_ZADNJE_USPESNE_PROVERE_MORE_APPS_BY_DEVELOPER_ID));
    }
}
