package online.lorvovo.download.app.gileghesseh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // the stand-in's stories, newest first
    private static final String[] NEWEST_FIRST = {"کچل و دیو", "شنگول و منگول", "7 برادر", "ملک جمشید", "خاله سوسکه"};

    /**
     * Created by the first open() of a test and reused by later open() calls, so a second activity
     * in the same test talks to the same port.
     */
    private StoriesServer server;
    /**
     * Set only by serveInstead, bound to the port the app already uses.
     */
    private HttpServer instead;
    /**
     * The activity from the latest open(); every view helper below reads from it.
     */
    private MainActivity activity;

    @After
    public void stopServer() {
        // Either field may be null when a test never opened an activity or never swapped the
        // server.
        if (server != null) server.stop();
        if (instead != null) instead.stop(0);
    }

    /** Stops the stand-in and answers every request on its port with handler instead. */
    private void serveInstead(HttpHandler handler) throws IOException {
        // The old server must give up the port first, because the replacement binds the very same
        // one.
        server.stop();
        // Keeping the port keeps strSite, which was set from server.url() in open(), pointing at
        // the replacement; a backlog of 0 asks for the system default.
        instead = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(server.url()).getPort()), 0);
        instead.createContext("/", handler);
        instead.start();
    }

    private void open(int pageSize) throws Exception {
        // Later calls reuse the server even after it has been stopped, which is how
        // savedCopiesShowWhenTheServerIsDown and serverDownShowsTheError start an activity with
        // nothing answering on the port.
        if (server == null) server = new StoriesServer(0, pageSize);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // strSite is set on the activity before setup() runs onCreate, so that even the first
        // requests go to the local server.
        controller.get().strSite = server.url();
        activity = controller.setup().get();
    }

    /**
     * Runs the main looper, where the app's HTTP answers land, until done holds (bounded); its clock
     * moves on too, for Picasso's background looper, which delivers a decoded cover after a delay.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms looper time plus 20 ms of real sleep, about ten seconds of
        // real waiting; the real sleep gives work on other threads time to post its results.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Checked once more so that a condition that never held fails the test here, instead of
        // letting it go on against stale views.
        assertTrue(done.getAsBoolean());
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private ListAdapter adapter(int listId) {
        return ((ListView) view(listId)).getAdapter();
    }

    private void waitForList(int listId, int count) throws InterruptedException {
        // A null adapter means the list has not been filled yet, and the count must match exactly,
        // so a list that ends up with more rows keeps waiting and then fails.
        waitFor(() -> adapter(listId) != null && adapter(listId).getCount() == count);
    }

    /** Back to a list that shows at once from its saved copy, then again from the server's answer. */
    private void backToSavedList(int listId) throws InterruptedException {
        activity.onBackPressed();
        // The adapter set at once on back comes from the saved copy; waiting for a different
        // instance shows the server's answer has replaced it, so later checks see the settled
        // page.
        ListAdapter saved = adapter(listId);
        waitFor(() -> adapter(listId) != saved);
    }

    /**
     * Runs the navigation item's action the way a tap in the drawer would, without opening the
     * drawer first.
     */
    private void menu(int itemId) {
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
    }

    private View row(int listId, int position) {
        ListView lst = (ListView) view(listId);
        // Each call builds a new row view (convertView null) rather than returning the one the
        // ListView shows, so a row fetched earlier keeps its own state; fetch again to see what
        // the adapter gives now.
        return lst.getAdapter().getView(position, null, lst);
    }

    private void click(int listId, int position) {
        ((ListView) view(listId)).performItemClick(row(listId, position), position, position);
    }

    private String text(View row, int id) {
        // Throws if the view under id is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String[] titles(int listId) {
        ListAdapter a = adapter(listId);
        String[] titles = new String[a.getCount()];
        // Reads the title each row renders, which can differ from the data: the list shows "۷
        // برادر" while strArySongName holds "7 برادر".
        for (int i = 0; i < titles.length; i++) titles[i] = text(row(listId, i), R.id.lblName);
        return titles;
    }

    private String[] items(int listId) {
        ListAdapter a = adapter(listId);
        String[] items = new String[a.getCount()];
        // Uses the text of the adapter's items without rendering rows; the writer and dialect
        // lists are checked this way.
        for (int i = 0; i < items.length; i++) items[i] = a.getItem(i).toString();
        return items;
    }

    private boolean shown(int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE both read as hidden.
        return view(id).getVisibility() == View.VISIBLE;
    }

    private Intent sharedIntent() {
        // Takes the next started activity off Robolectric's queue, so each call sees a different
        // start; the intent being shared is the one wrapped in the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Runs the drawer's slide: Robolectric draws no frames, so computeScroll is called here. */
    private static void slide(DrawerLayout drawer) {
        // Five rounds of 200 ms give the slide a full second of looper time.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            drawer.computeScroll();
        }
    }

    private static int colour(ImageView img) {
        // Samples only the top-left pixel; a drawable that is not a BitmapDrawable throws
        // ClassCastException here.
        return ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static int resId(ImageView img) {
        // Robolectric records the resource a drawable was created from, so icons are compared by
        // id rather than by pixels.
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensWithToolbarDrawerAndProgressView() throws Exception {
        open(10);
        assertTrue(view(R.id.toolbar) instanceof Toolbar);
        assertNotNull(activity.getSupportActionBar());
        assertTrue(view(R.id.drawer_layout) instanceof DrawerLayout);
        assertTrue(view(R.id.nav_view) instanceof NavigationView);
        assertTrue(view(R.id.prgV) instanceof ProgressView);
    }

    @Test
    public void startListsFirstPageNewestFirst() throws Exception {
        open(10);
        // With a page size of 10, all five stories come in a single page.
        waitForList(R.id.lstAll, 5);
        assertArrayEquals(new String[]{"کچل و دیو", "شنگول و منگول", "۷ برادر", "ملک جمشید", "خاله سوسکه"}, titles(R.id.lstAll));
        assertTrue(shown(R.id.llAll));
        assertFalse(shown(R.id.prgV));
        assertFalse(shown(R.id.lblError));
    }

    @Test
    public void scrollingLoadsAndAppendsTheNextPage() throws Exception {
        // A page size of 2 splits the five stories into pages of 2, 2 and 1.
        open(2);
        waitFor(() -> adapter(R.id.lstAll) != null);
        // Only the adapter's presence is awaited here; strArySongName then holds the first page,
        // newest first.
        assertEquals(NEWEST_FIRST[0], activity.strArySongName[0]);
        // a next page that the server fails to give is asked for again by the next scroll
        serveInstead(exchange -> {
            // A length of -1 sends no body, so the app gets a 500 with empty content.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        activity.intTimeAsSeconds = -100; // past the few seconds the list waits between pages
        ((ListView) view(R.id.lstAll)).smoothScrollToPosition(1);
        // The failed page shows the error label while the list keeps its 2 rows, which the wait
        // for a changed count below relies on.
        waitFor(() -> shown(R.id.lblError));
        instead.stop(0);
        // A fresh StoriesServer on the same port replaces the failing handler, so the app's
        // unchanged strSite reaches it.
        server = new StoriesServer(URI.create(server.url()).getPort(), 2);
        activity.intTimeAsSeconds = -100;
        ((ListView) view(R.id.lstAll)).smoothScrollToPosition(1);
        // The count becomes 4, the first page plus the retried second one, as the loop below
        // checks.
        waitFor(() -> adapter(R.id.lstAll).getCount() != 2);
        for (int i = 0; i < 4; i++) assertEquals(NEWEST_FIRST[i], activity.strArySongName[i]);

        // back that only closes the drawer keeps the pages: the next scroll appends the third
        DrawerLayout drawer = (DrawerLayout) view(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // Sliding on both sides of back leaves the drawer fully open before back and fully closed
        // before the scroll.
        slide(drawer);
        activity.onBackPressed();
        slide(drawer);
        activity.intTimeAsSeconds = -100;
        ((ListView) view(R.id.lstAll)).smoothScrollToPosition(3);
        // The third page holds one story, taking the total from 4 to 5.
        waitFor(() -> adapter(R.id.lstAll).getCount() != 4);
        assertArrayEquals(NEWEST_FIRST, activity.strArySongName);
    }

    @Test
    public void writerListsTheirStories() throws Exception {
        open(10);
        menu(R.id.writers);
        // The writers list is checked at a count of exactly 3, in the order the server returns.
        waitForList(R.id.lstWriters, 3);
        assertArrayEquals(new String[]{"علی رضایی", "مریم نیکو", "حسن گیلانی"}, items(R.id.lstWriters));
        // Picks the first writer, two of whose stories are asserted below.
        click(R.id.lstWriters, 0);
        waitForList(R.id.lstStoriesByWriter, 2);
        assertArrayEquals(new String[]{"خاله سوسکه", "۷ برادر"}, titles(R.id.lstStoriesByWriter));
        assertTrue(shown(R.id.llStoriesByWriter));
        assertFalse(shown(R.id.llWriters));
    }

    @Test
    public void dialectListsItsStories() throws Exception {
        open(10);
        menu(R.id.language);
        waitForList(R.id.lstLanguage, 3);
        assertArrayEquals(new String[]{"رشتی", "لاهیجانی", "فومنی"}, items(R.id.lstLanguage));
        // Position 1 picks the second dialect, whose two stories follow.
        click(R.id.lstLanguage, 1);
        waitForList(R.id.lstStoriesByLanguage, 2);
        assertArrayEquals(new String[]{"ملک جمشید", "کچل و دیو"}, titles(R.id.lstStoriesByLanguage));
        assertTrue(shown(R.id.llStoriesByLanguage));
        assertFalse(shown(R.id.prgV));
    }

    @Test
    public void storyRowHidesEmptyLinesAndTogglesDescription() throws Exception {
        open(10);
        waitForList(R.id.lstAll, 5);
        // Row 0 has no writer, row 2 no description and row 3 no editor; the view for each empty
        // field is hidden rather than left blank.
        View noWriter = row(R.id.lstAll, 0);
        assertEquals(View.GONE, noWriter.findViewById(R.id.lblWriter).getVisibility());
        assertEquals(View.GONE, noWriter.findViewById(R.id.imgWriter).getVisibility());
        assertEquals("لاهیجانی", text(noWriter, R.id.lblLanguage));
        View noDesc = row(R.id.lstAll, 2);
        assertEquals("۷ برادر", text(noDesc, R.id.lblName));
        assertEquals(View.GONE, noDesc.findViewById(R.id.imgMore).getVisibility());
        View noEditor = row(R.id.lstAll, 3);
        assertEquals(View.GONE, noEditor.findViewById(R.id.lblEditor).getVisibility());
        assertEquals("مریم نیکو", text(noEditor, R.id.lblWriter));

        View lblDesc = noEditor.findViewById(R.id.lblDesc);
        ImageView imgMore = noEditor.findViewById(R.id.imgMore);
        assertEquals(View.GONE, lblDesc.getVisibility());
        // Each click flips both the description's visibility and the arrow icon, so two clicks
        // return to the collapsed state.
        imgMore.performClick();
        assertEquals(View.VISIBLE, lblDesc.getVisibility());
        assertEquals(R.drawable.ic_expand_less_black_24dp, resId(imgMore));
        imgMore.performClick();
        assertEquals(View.GONE, lblDesc.getVisibility());
        assertEquals(R.drawable.ic_expand_more_black_24dp, resId(imgMore));
    }

    @Test
    public void favouritesAreMarkedAndListed() throws Exception {
        open(10);
        waitForList(R.id.lstAll, 5);
        // Both views are fetched once and clicked in turn; the icons are read back from these same
        // instances, which the click listener updates.
        ImageView fav1 = row(R.id.lstAll, 1).findViewById(R.id.imgFav);
        ImageView fav3 = row(R.id.lstAll, 3).findViewById(R.id.imgFav);
        fav1.performClick();
        fav3.performClick();
        // The second click on row 3 unmarks it, leaving row 1 as the only favourite.
        fav3.performClick();
        assertEquals(R.drawable.ic_favorite_black_24dp, resId(fav1));
        assertEquals(R.drawable.ic_favorite_border_black_24dp, resId(fav3));
        // Row 1's flag is kept under songFav4 in the "favs" preferences, the same number as its
        // audio file s4.mp3.
        assertTrue(activity.getSharedPreferences("favs", Context.MODE_PRIVATE).getBoolean("songFav4", false));

        menu(R.id.fav);
        // The favourites page lists only stories whose flag is set, here the one from row 1.
        waitForList(R.id.lstFav, 1);
        assertArrayEquals(new String[]{"شنگول و منگول"}, titles(R.id.lstFav));
        assertTrue(shown(R.id.llFav));
        assertEquals(R.drawable.ic_favorite_black_24dp, resId(row(R.id.lstFav, 0).findViewById(R.id.imgFav)));
    }

    @Test
    public void downloadSavesTheAudioThenPlaysIt() throws Exception {
        open(10);
        waitForList(R.id.lstAll, 5);
        // Row 0 is story s5, not downloaded yet, so its icon offers the download.
        ImageView imgDownload = row(R.id.lstAll, 0).findViewById(R.id.imgDownload);
        assertEquals(R.drawable.ic_file_download_black_24dp, resId(imgDownload));
        imgDownload.performClick();
        // The progress dialog is shown at once on click, before any bytes arrive.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        waitFor(() -> "دانلود انجام شد!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        // The file is saved under GileGhesseh on external storage with its name on the server, and
        // its bytes must equal the served file.
        File saved = new File(Environment.getExternalStorageDirectory(), "GileGhesseh/s5.mp3");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/s5.mp3")), Files.readAllBytes(saved.toPath()));
        // The same view now offers play, because the file exists.
        assertEquals(R.drawable.ic_play_arrow_black_24dp, resId(imgDownload));

        // A second click plays the story through a content URI of the app's provider rather than a
        // file path.
        imgDownload.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
        assertEquals("content://online.lorvovo.download.app.gileghesseh.stories/stories/s5.mp3", play.getDataString());

        // a download that breaks off partway leaves no file, so the row still offers the download
        serveInstead(exchange -> {
            // A status of 200 with length 0 starts a chunked reply; three bytes go out, then the
            // thrown exception breaks the connection partway.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[]{'I', 'D', '3'});
            exchange.getResponseBody().flush();
            throw new IOException("connection dropped");
        });
        row(R.id.lstAll, 1).findViewById(R.id.imgDownload).performClick();
        waitFor(() -> "خطا در دانلود. لطفا دوباره تلاش کنید.".equals(ShadowToast.getTextOfLatestToast()));
        // After the error toast, no partial s4.mp3 is left on disk.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "GileGhesseh/s4.mp3").exists());
        // A freshly built row shows the icon the adapter now chooses, not leftover state in an old
        // view.
        assertEquals(R.drawable.ic_file_download_black_24dp, resId(row(R.id.lstAll, 1).findViewById(R.id.imgDownload)));
    }

    @Test
    public void sharesAStoryAndTheApp() throws Exception {
        open(10);
        waitForList(R.id.lstAll, 5);
        // Row 1's share button; the shared text carries that story's audio URL on the local
        // server.
        row(R.id.lstAll, 1).findViewById(R.id.imgShare).performClick();
        Intent story = sharedIntent();
        assertEquals("قصه شنگول و منگول", story.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("شنگول و منگولرا از اینجا دریافت کنید:\n" + server.url() + "/files/s4.mp3", story.getStringExtra(Intent.EXTRA_TEXT));

        // Sharing the app uses the fixed site address, not strSite, as the assertion on the text
        // shows.
        menu(R.id.nav_share);
        Intent app = sharedIntent();
        assertEquals("text/plain", app.getType());
        assertEquals("گیله قصه را از اینجا دریافت کنید:\nhttp://stories.example", app.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void telegramOpensTheChannelOrAsksForTheApp() throws Exception {
        open(10);
        menu(R.id.nav_telegram);
        // By default Robolectric records the start even though nothing installed handles the tg:
        // link.
        assertEquals("tg://resolve?domain=storieschannel", shadowOf(activity).getNextStartedActivity().getDataString());
        // With checkActivities(true), starting an intent that nothing resolves throws
        // ActivityNotFoundException, and the app answers it with the toast asserted below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menu(R.id.nav_telegram);
        assertEquals("ابتدا اپلیکیشن تلگرام را نصب کنید.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsAndLogoOpensTheSite() throws Exception {
        open(10);
        menu(R.id.nav_about);
        assertTrue(shown(R.id.llAbout));
        assertFalse(shown(R.id.llAll));
        // The logo opens the fixed site with a trailing slash, again not strSite.
        view(R.id.imgLogo).performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://stories.example/", site.getDataString());
    }

    @Test
    public void backClosesDrawerThenStepsUpToAllStoriesThenFinishes() throws Exception {
        open(10);
        waitForList(R.id.lstAll, 5);
        DrawerLayout drawer = (DrawerLayout) view(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Back first only closes the open drawer and leaves the page as it was.
        activity.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(shown(R.id.llAll));

        menu(R.id.language);
        waitForList(R.id.lstLanguage, 3);
        click(R.id.lstLanguage, 0);
        waitFor(() -> shown(R.id.llStoriesByLanguage));
        // Back from a dialect's stories returns to the dialect list, shown from its saved copy and
        // then refreshed.
        backToSavedList(R.id.lstLanguage);
        assertTrue(shown(R.id.llLanguage));
        assertFalse(shown(R.id.llStoriesByLanguage));

        menu(R.id.writers);
        waitForList(R.id.lstWriters, 3);
        click(R.id.lstWriters, 2);
        waitFor(() -> shown(R.id.llStoriesByWriter));
        backToSavedList(R.id.lstWriters);
        assertTrue(shown(R.id.llWriters));
        assertFalse(shown(R.id.llStoriesByWriter));

        // Back from a top-level page other than all stories returns to all stories instead of
        // finishing.
        activity.onBackPressed();
        waitFor(() -> shown(R.id.llAll));
        assertFalse(shown(R.id.llWriters));
        assertFalse(activity.isFinishing());
        // Back on the all-stories page with the drawer closed finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedCopiesShowWhenTheServerIsDown() throws Exception {
        open(10);
        waitForList(R.id.lstAll, 5);
        // Marks row 4 as a favourite, then visits one writer's and one dialect's stories so that
        // each page's answer is saved.
        row(R.id.lstAll, 4).findViewById(R.id.imgFav).performClick();
        menu(R.id.writers);
        waitForList(R.id.lstWriters, 3);
        click(R.id.lstWriters, 1);
        waitForList(R.id.lstStoriesByWriter, 1);
        menu(R.id.language);
        waitForList(R.id.lstLanguage, 3);
        click(R.id.lstLanguage, 2);
        waitForList(R.id.lstStoriesByLanguage, 1);
        menu(R.id.fav);
        waitForList(R.id.lstFav, 1);

        // The next open() keeps the stopped server, so the new activity's requests all fail and
        // its lists must come from copies the first activity saved.
        server.stop();
        open(10);
        menu(R.id.writers);
        // There is no wait here: the saved copy fills the list at once.
        assertEquals(3, adapter(R.id.lstWriters).getCount());
        click(R.id.lstWriters, 1);
        assertArrayEquals(new String[]{"ملک جمشید"}, titles(R.id.lstStoriesByWriter));
        menu(R.id.language);
        assertEquals(3, adapter(R.id.lstLanguage).getCount());
        click(R.id.lstLanguage, 2);
        assertArrayEquals(new String[]{"۷ برادر"}, titles(R.id.lstStoriesByLanguage));
        menu(R.id.fav);
        assertArrayEquals(new String[]{"خاله سوسکه"}, titles(R.id.lstFav));
        assertTrue(shown(R.id.llFav));
    }

    @Test
    public void serverDownShowsTheError() throws Exception {
        server = new StoriesServer(0, 10);
        // Bound and then stopped, so the port is free and every request fails to connect.
        server.stop();
        open(10);
        waitFor(() -> shown(R.id.lblError));
        assertFalse(shown(R.id.prgV));
    }

    @Test
    public void cutOffWritersOrDialectsShowTheErrorNowAndAtTheNextStart() throws Exception {
        open(10);
        // The JSON breaks off inside the first object, so parsing fails even though the status is
        // 200.
        byte[] cutOff = "{\"errors\":[],\"data\":[{\"id\":\"1\",".getBytes();
        serveInstead(exchange -> {
            exchange.sendResponseHeaders(200, cutOff.length);
            exchange.getResponseBody().write(cutOff);
            exchange.close();
        });
        // Each page is opened twice on a new activity; the second round checks that the error also
        // shows at the next start, after a cut-off answer.
        for (int page : new int[]{R.id.writers, R.id.writers, R.id.language, R.id.language}) {
            open(10);
            menu(page);
            waitFor(() -> shown(R.id.lblError));
            assertFalse(shown(R.id.prgV));
        }
    }

    @Test
    public void coversLoadWithNoCoverMeanwhileAndWhereThereIsNone() throws Exception {
        open(10);
        waitForList(R.id.lstAll, 5);
        // Row 4 has a cover on the server, while row 2 has an empty thumb URL.
        ImageView cover = row(R.id.lstAll, 4).findViewById(R.id.imageView1);
        ImageView none = row(R.id.lstAll, 2).findViewById(R.id.imageView1);
        int noCover = 0xFF9E9E9E; // no_cover's grey; the stand-in's covers have other colours
        // Until Picasso delivers, the row with a cover also shows the placeholder.
        assertEquals(noCover, colour(cover));
        waitFor(() -> colour(cover) != noCover);
        // A row with no cover keeps the placeholder.
        assertEquals(noCover, colour(none));
    }

    @Test
    public void dailyAlarmIsScheduledAndNotifies() throws Exception {
        open(10);
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Opening the activity has already scheduled one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        new Alarm().SetAlarm(app); // again: replaces it
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        alarms.fireAlarm(alarm);
        // Idling delivers the broadcast the alarm fired, whose receiver posts the notification
        // checked below.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
