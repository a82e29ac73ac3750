/*
 * Lists the fonts offered for text and turns one into a Typeface. getFontList merges three system
 * families, marked built in, with the store entries read from the asset catalogue. isInstalled and
 * getTypeface treat built-in entries as system family names and store entries as the unzipped ttf
 * named after their package name. isDownloaded looks for the downloaded zip under the name
 * StoreManager gives the URL's file name.
 */
package com.syneno.function.font;

import android.graphics.Typeface;

import com.android.absbase.AppContext;
import com.syneno.config.Constants;
import com.syneno.function.store.EffectBean;
import com.syneno.function.store.StoreManager;
import com.syneno.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A store font is a zip holding one "package name".ttf; it is downloaded and kept in
 * Constants.FONT_SAVE_PATH, and unzipped into Constants.FONT_INSTALL_PATH.
 */
public class FontManager {
    // The store's catalogue in assets: name, package name, URL relative to the store, tab-separated
    private static final String CATALOGUE = "fonts.tsv";
    private static final String[] BUILT_IN_FAMILIES = {"sans-serif", "serif", "monospace"};

    private static final FontManager INSTANCE = new FontManager();

    public static FontManager getInstance() {
        return INSTANCE;
    }

    /**
     * The system's typefaces first, then the store's fonts.
     */
    public List<EffectBean> getFontList() {
        List<EffectBean> fonts = new ArrayList<>();
        for (String family : BUILT_IN_FAMILIES) {
            // Built-in entries use the family name for both name and package name and have no URL;
            // getTypeface passes that name to Typeface.create.
            fonts.add(new EffectBean(family, family, null, true));
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                AppContext.get().getAssets().open(CATALOGUE), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines and lines starting with # are skipped; every other line needs at
                // least three tab-separated fields.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\t");
                fonts.add(new EffectBean(fields[0], fields[1], fields[2], false));
            }
        } catch (IOException e) {
            // A missing or unreadable catalogue only logs; the list keeps the system families and
            // any lines read before the error.
            e.printStackTrace();
        }
        return fonts;
    }

    public static boolean isInstalled(EffectBean bean) {
        return bean.isBuiltIn() || getFontFile(bean).exists();
    }

    public static boolean isDownloaded(EffectBean bean) {
        String fileName = StoreManager.getInstance().getSavedFileName(
                FileUtils.getFileNameFromUrl(bean.getDownloadUrl()));
        return new File(Constants.FONT_SAVE_PATH, fileName).exists();
    }

    public static Typeface getTypeface(EffectBean bean) {
        if (bean.isBuiltIn()) {
            return Typeface.create(bean.getPkgName(), Typeface.NORMAL);
        }
        // Store fonts load from the installed ttf, so this expects isInstalled to be true for the
        // bean.
        return Typeface.createFromFile(getFontFile(bean));
    }

    private static File getFontFile(EffectBean bean) {
        return new File(Constants.FONT_INSTALL_PATH, bean.getPkgName() + ".ttf");
    }
}
