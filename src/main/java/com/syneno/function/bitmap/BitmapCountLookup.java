/*
 * One shared instance wraps CollageTemplateProvider, turning its list into null when empty.
 */
package com.syneno.function.bitmap;

import com.syneno.function.collage.template.CollageTemplate;
import com.syneno.function.collage.template.CollageTemplateProvider;

import java.util.List;

/**
 * Looks up the collage templates for a number of bitmaps.
 */
public final class BitmapCountLookup {

    public static final BitmapCountLookup INSTANCE = new BitmapCountLookup();

    private BitmapCountLookup() {
    }

    /**
     * The templates for count bitmaps, or null when there are none.
     */
    public List<CollageTemplate> find(int count) {
        // Counts below 1 get an empty list from the provider and so end as null here; callers must
        // check for null.
        List<CollageTemplate> templates = CollageTemplateProvider.getTemplates(count);
        return templates.isEmpty() ? null : templates;
    }
}
