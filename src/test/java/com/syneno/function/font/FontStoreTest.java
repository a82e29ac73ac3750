/*
 * Exercises the text bar's font list against a local font store server. Cases are downloading a
 * store font's zip, unzipping it into the install dir and applying it, skipping work when the font
 * is already installed or downloaded, a refused connection, and a server that never answers. Each
 * test clears the three font dirs and starts a server on a free port, whose URL goes into the
 * store-URL preference. It then inflates a TextBarView whose listener records every applied font.
 * Helpers poll the main looper until a font is applied or the clicked item's name turns red, which
 * marks failure.
 */
package com.syneno.function.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syneno.R;
import com.syneno.config.Constants;
import com.syneno.function.edit.ui.TextBarView;
import com.syneno.function.store.StoreManager;
import com.syneno.store.server.FontStoreServer;
import com.syneno.ui.font.FontListItem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** The store fonts are items 3..5 of the text bar's font list, after the three built-in ones. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h400dp")
public class FontStoreTest {
    private FontStoreServer store;
    private TextBarView bar;
    private final List<String> applied = new ArrayList<>();
    private Typeface typeface;

    @Before
    public void setUp() throws Exception {
        // Registers 1 << 20 blocks, all free and available, for the root path, so storage queries
        // there report room under Robolectric.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        // Files left by earlier tests would make a font count as downloaded or installed and skip
        // the paths under test.
        for (String dir : new String[]{Constants.FONT_DOWNLOAD_PATH, Constants.FONT_SAVE_PATH, Constants.FONT_INSTALL_PATH}) {
            File[] files = new File(dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
        // Port 0 takes a free port; commit stores the URL at once, before the bar is built.
        store = new FontStoreServer(0, FontStoreServer.CATALOGUE, FontStoreServer.FONT_DIR);
        store.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(StoreManager.PREF_STORE_URL, store.getUrl()).commit();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        bar = (TextBarView) LayoutInflater.from(activity).inflate(R.layout.stub_text_bar, null);
        activity.setContentView(bar);
        bar.setup();
        // Only onFontChanged records anything: it keeps the latest typeface and appends the font
        // name, so applied lists every application in order.
        bar.setTextBarListener(new TextBarView.TextBarListener() {
            public void onStyleChanged(int color, int bgColor, int colorIndex, int textState) {
            }

            public void onCancel() {
            }

            public void onFontChanged(Typeface t, String fontStyle) {
                typeface = t;
                applied.add(fontStyle);
            }

            public void onTextConfirmed(String string) {
            }
        });
        // Runs pending main-thread work so the font list is laid out before item() asks for view
        // holders.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        store.stop();
    }

    private FontListItem item(int position) {
        RecyclerView list = bar.findViewById(R.id.fontlistview);
        return (FontListItem) list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void settle(FontListItem clicked) throws InterruptedException {
        // At most 300 rounds, about 6 seconds of sleep. Each round idles the looper so results
        // posted from the download's thread get applied, and stops once a font is applied or the
        // item is red.
        for (int i = 0; i < 300 && applied.isEmpty() && nameColor(clicked) != Color.RED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static int nameColor(FontListItem item) {
        // Child 0 of an item is the name label, and its text colour signals failure.
        return ((TextView) item.getChildAt(0)).getCurrentTextColor();
    }

    /**
     * Writes a zip holding one entry under the given name, copied from a font in the server's font
     * dir, where a finished download would leave it.
     */
    private static void zipFont(File zipFile, String entry, String font) throws Exception {
        zipFile.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            zip.putNextEntry(new ZipEntry(entry));
            Files.copy(new File(FontStoreServer.FONT_DIR, font).toPath(), zip);
        }
    }

    @Test
    public void storeFontDownloadsUnzipsAndApplies() throws Exception {
        // Position 3 is the first store font, after the three built-ins.
        FontListItem clicked = item(3);
        clicked.performClick();
        settle(clicked);

        assertEquals("[com.syneno.font.sansbold]", applied.toString());
        assertNotNull(typeface);
        View ring = clicked.getChildAt(1);
        // The progress ring, child 1, reached 100 and was then hidden; its progress is read by
        // reflection.
        assertEquals(100, (int) ReflectionHelpers.getField(ring, "progress"));
        assertEquals(View.GONE, ring.getVisibility());
        // The zip keeps its server file name in the save dir, while the ttf is installed under the
        // font's package name.
        assertTrue(new File(Constants.FONT_SAVE_PATH, "DejaVuSans-Bold.zip").isFile());
        assertTrue(new File(Constants.FONT_INSTALL_PATH, "com.syneno.font.sansbold.ttf").isFile());
    }

    @Test
    public void installedFontAppliesAtOnce() throws Exception {
        // The server is stopped and there is no settle, so the font must be applied straight from
        // the install dir during the click.
        store.stop();
        File ttf = new File(Constants.FONT_INSTALL_PATH, "com.syneno.font.serifbold.ttf");
        ttf.getParentFile().mkdirs();
        Files.copy(new File(FontStoreServer.FONT_DIR, "DejaVuSerif-Bold.ttf").toPath(), ttf.toPath());

        item(4).performClick();

        assertEquals("[com.syneno.font.serifbold]", applied.toString());
        assertNotNull(typeface);
    }

    @Test
    public void downloadedFontIsUnzippedWithoutDownload() throws Exception {
        store.stop();
        // The zip carries the server's file name and its entry carries the installed name, so the
        // click only has to unzip.
        zipFont(new File(Constants.FONT_SAVE_PATH, "DejaVuSansMono-Bold.zip"),
                "com.syneno.font.monobold.ttf", "DejaVuSansMono-Bold.ttf");

        item(5).performClick();

        assertEquals("[com.syneno.font.monobold]", applied.toString());
        assertTrue(new File(Constants.FONT_INSTALL_PATH, "com.syneno.font.monobold.ttf").isFile());
    }

    @Test
    public void failedDownloadMarksTheItem() throws Exception {
        // A stopped server refuses the connection, so the item turns red and nothing is applied.
        store.stop();
        FontListItem clicked = item(3);
        clicked.performClick();
        settle(clicked);

        assertEquals(Color.RED, nameColor(clicked));
        assertTrue(applied.isEmpty());
    }

    @Test
    public void stalledStoreTimesOutWithNetworkTip() throws Exception {
        // A socket bound with backlog 1 that never accepts: the connection can complete but no
        // reply comes, so only a timeout ends the download. The loop allows about 20 seconds of
        // sleep for it.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(StoreManager.PREF_STORE_URL, "http://localhost:" + silent.getLocalPort() + "/").commit();
            FontListItem clicked = item(3);
            clicked.performClick();
            for (int i = 0; i < 1000 && nameColor(clicked) != Color.RED; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(Color.RED, nameColor(clicked));
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tips_network_error),
                    org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void builtInFontsComeFirst() {
        List<String> names = new ArrayList<>();
        // Built-ins come first with no URL; store fonts follow in catalogue order, each with a zip
        // URL under the server's fonts path.
        for (com.syneno.function.store.EffectBean bean : FontManager.getInstance().getFontList()) {
            names.add(bean.getPkgName() + (bean.isBuiltIn() ? "" : " " + bean.getDownloadUrl()));
        }
        String url = store.getUrl() + "fonts/";
        assertEquals("[sans-serif, serif, monospace, com.syneno.font.sansbold " + url + "DejaVuSans-Bold.zip, "
                + "com.syneno.font.serifbold " + url + "DejaVuSerif-Bold.zip, com.syneno.font.monobold "
                + url + "DejaVuSansMono-Bold.zip]", names.toString());
    }
}
