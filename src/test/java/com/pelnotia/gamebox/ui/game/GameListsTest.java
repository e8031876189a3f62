/*
 * Tests the game list screens, each hosted through GameTestSupport and read after loaded() waits
 * for rows and lays the list out. It covers new-server and tag lists, favourites removed through
 * the TipDialog confirm, installed packages, and recycled rows that must stop tracking their old
 * download. It also follows a tag row's download through to its entry in MyDownloadGameFragment
 * and its deletion. StubServer is reset and the user logged out before each test, and
 * DownloadManager is the shared singleton across hosted screens.
 */
package com.pelnotia.gamebox.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.bean.DownloadInfo;
import com.pelnotia.gamebox.manager.DownloadManager;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.view.DownloadButton;
import com.pelnotia.gamebox.user.UserManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stub.Account;
import stub.StubServer;

/** The game lists (new servers, tag, favourites, installed) and a download from a row into My download tasks. */
@RunWith(RobolectricTestRunner.class)
public class GameListsTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void reset() {
        StubServer.reset();
        UserManager.logout();
    }

    private static RecyclerView loaded(android.support.v4.app.Fragment fragment, int rows) {
        RecyclerView list = GameTestSupport.list(fragment);
        // Waits for at least rows items, not exactly that many. The list is then laid out at 1080
        // by 4000 so child views exist, and getChildAt indexes match adapter positions only while
        // nothing is scrolled.
        TestUtil.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= rows);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void newServerAndTagListsShowTheirGames() {
        RecyclerView servers = loaded(GameTestSupport.host(NewServerListFragment.class, null), 6);
        // Only the prefix of the start time is checked, so the rest of the formatted value may
        // vary.
        assertTrue(text(servers.getChildAt(0), R.id.tv_start_time).startsWith("2026-"));

        Bundle args = new Bundle();
        args.putString("tag", "Fantasy");
        RecyclerView tagged = loaded(GameTestSupport.host(TagGameListFragment.class, args), 2);
        assertEquals(2, tagged.getAdapter().getItemCount());
        // The Fantasy tag is expected to return two games, with "Star Legend" first.
        assertEquals("Star Legend", text(tagged.getChildAt(0), R.id.tv_name));
    }

    @Test
    public void favouriteGameIsListedAndUncollectedAfterConfirm() {
        Account account = GameTestSupport.login();
        // Game 5 goes straight into the server-side account before the screen loads, so the list
        // shows it without any collect request.
        account.collectedGames.add(5);
        FavorityGameFragment fragment = GameTestSupport.host(FavorityGameFragment.class, null);
        RecyclerView list = loaded(fragment, 1);
        assertEquals("Mage Tower", text(list.getChildAt(0), R.id.tv_name));

        // On this screen the row's open button asks to uncollect through a TipDialog, and its
        // right button confirms.
        list.getChildAt(0).findViewById(R.id.btn_open).performClick();
        TestUtil.waitFor(() -> fragment.getFragmentManager().findFragmentByTag("TipDialog") != null);
        TipDialog dialog = (TipDialog) fragment.getFragmentManager().findFragmentByTag("TipDialog");
        dialog.getDialog().findViewById(R.id.btn_right).performClick();
        // The wait covers both sides: the account's set and the adapter are both expected empty.
        TestUtil.waitFor(() -> account.collectedGames.isEmpty() && list.getAdapter().getItemCount() == 0);
    }

    private static TipDialog uncollectDialog(android.support.v4.app.Fragment fragment, View row, TipDialog before) {
        row.findViewById(R.id.btn_open).performClick();
        // Waits until the TipDialog found by tag differs from before. This way the previous
        // dialog, if still in the manager, is not returned as the new one.
        TestUtil.waitFor(() -> fragment.getFragmentManager().findFragmentByTag("TipDialog") != before);
        return (TipDialog) fragment.getFragmentManager().findFragmentByTag("TipDialog");
    }

    @Test
    public void twoQuickUncollectsEachDropTheirOwnGame() {
        Account account = GameTestSupport.login();
        account.collectedGames.add(5);
        account.collectedGames.add(1);
        // Three favourites. Rows 0 and 1 are removed below, and the game left is expected to be 3,
        // "Sky Racer".
        account.collectedGames.add(3);
        FavorityGameFragment fragment = GameTestSupport.host(FavorityGameFragment.class, null);
        RecyclerView list = loaded(fragment, 3);
        TipDialog first = uncollectDialog(fragment, list.getChildAt(0), null);
        first.getDialog().findViewById(R.id.btn_right).performClick();
        // the second row's dialog is open when the first removal arrives
        TipDialog second = uncollectDialog(fragment, list.getChildAt(1), first);
        // Waiting for two items confirms the first removal reached the adapter before the second
        // confirm. That confirm must still remove the game its own row held, not whatever now sits
        // at that position.
        TestUtil.waitFor(() -> list.getAdapter().getItemCount() == 2);
        second.getDialog().findViewById(R.id.btn_right).performClick();
        TestUtil.waitFor(() -> account.collectedGames.size() == 1 && list.getAdapter().getItemCount() == 1);
        assertTrue(account.collectedGames.contains(3));
        // Laid out again after the removals, so getChildAt(0) reflects the current data.
        list.layout(0, 0, 1080, 4000);
        assertEquals("Sky Racer", text(list.getChildAt(0), R.id.tv_name));
    }

    /** The first row's view, once the list is one row tall and scrolled until that view shows the fifth row. */
    private static View reuseFirstRow(RecyclerView list) {
        View row = list.getChildAt(0);
        // Shrinking the list to one row's height leaves room for a single row view to be recycled.
        list.layout(0, 0, 1080, row.getHeight());
        // Seven scrolls of half a row move 3.5 row heights in total.
        for (int i = 0; i < 7; i++) list.scrollBy(0, row.getHeight() / 2);
        return row;
    }

    @Test
    public void aReusedRowNoLongerFollowsItsEarlierGamesDownload() {
        RecyclerView servers = loaded(GameTestSupport.host(NewServerListFragment.class, null), 6);
        // Rows 0, 1, 2, 3 and 5 start downloads. Row 4 is skipped, so the fifth row, which the
        // reused view ends on, has no download of its own.
        for (int i : new int[]{0, 1, 2, 3, 5}) servers.getChildAt(i).findViewById(R.id.dbtn_download).performClick();
        // Captured before scrolling: the DownloadInfo of the first row's original game.
        DownloadInfo first = ((DownloadButton) servers.getChildAt(0).findViewById(R.id.dbtn_download)).getDownloadInfo();
        View server = reuseFirstRow(servers);
        View task = reuseFirstRow(loaded(GameTestSupport.host(MyDownloadGameFragment.class, null), 5));
        assertEquals("Mage Tower", text(server, R.id.tv_name));
        assertEquals("Pixel Knights", text(task, R.id.tv_name));

        // Pausing the first game's download must change neither reused view. The server row keeps
        // the plain download label for its new game, and the task row keeps pending for its own
        // task.
        DownloadManager.getInstance().pause(first);
        assertEquals(ResUtils.getText(R.string.download), text(server, R.id.dbtn_download));
        assertEquals(ResUtils.getText(R.string.pending), text(task, R.id.tv_state));
    }

    @Test
    public void installedGameIsListedWithOpen() {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game5";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // A package with game 5's package name is installed in Robolectric's package manager, and
        // the local-games screen is expected to list it as "Mage Tower".
        shadowOf(AppContext.getContext().getPackageManager()).installPackage(game);

        RecyclerView list = loaded(GameTestSupport.host(MyLocalGameFragment.class, null), 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Mage Tower", text(list.getChildAt(0), R.id.tv_name));
        assertEquals(ResUtils.getText(R.string.open), text(list.getChildAt(0), R.id.btn_open));
    }

    @Test
    public void downloadFromARowCompletesAndShowsInMyDownloadTasks() {
        Bundle args = new Bundle();
        args.putString("tag", "Racing");
        RecyclerView list = loaded(GameTestSupport.host(TagGameListFragment.class, args), 2);
        View button = list.getChildAt(0).findViewById(R.id.dbtn_download);
        button.performClick();
        // Right after the click the task exists with status 1 and the button reads pending, before
        // the service has run.
        assertEquals(1, DownloadManager.getInstance().findTask("http://assets.example/download/game3.apk").status);
        assertEquals(ResUtils.getText(R.string.pending), ((TextView) button).getText().toString());

        DownloadInfo task = GameTestSupport.completeDownload((DownloadButton) button);
        // The saved file must be exactly as long as StubServer's download body, so a partial write
        // fails here.
        assertEquals(StubServer.downloadFile().length, new File(task.filePath).length());
        assertEquals(ResUtils.getText(R.string.install), ((TextView) button).getText().toString());

        MyDownloadGameFragment mine = GameTestSupport.host(MyDownloadGameFragment.class, null);
        RecyclerView tasks = loaded(mine, 1);
        assertEquals("Sky Racer", text(tasks.getChildAt(0), R.id.tv_name));
        // The finished task shows up in the download tasks screen with the complete state.
        assertEquals(ResUtils.getText(R.string.download_complete), text(tasks.getChildAt(0), R.id.tv_state));

        // long press, confirm: the task, its file and its row go
        tasks.getChildAt(0).performLongClick();
        TestUtil.waitFor(() -> mine.getFragmentManager().findFragmentByTag("TipDialog") != null);
        ((TipDialog) mine.getFragmentManager().findFragmentByTag("TipDialog")).getDialog().findViewById(R.id.btn_right).performClick();
        // No wait precedes these checks, so the confirm is expected to drop the row, the
        // DownloadManager record and the file on disk synchronously.
        assertEquals(0, tasks.getAdapter().getItemCount());
        assertEquals(null, DownloadManager.getInstance().findTask(task.downloadUrl));
        assertTrue(!new File(task.filePath).exists());
    }
}
