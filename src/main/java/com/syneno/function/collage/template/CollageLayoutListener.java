/*
 * Callbacks receive the chosen template or ratio object itself.
 */
package com.syneno.function.collage.template;

/**
 * Choices made in the template bar and the ratio list.
 */
public interface CollageLayoutListener {
    void onTemplateSelected(CollageTemplate template);

    void onRatioSelected(CollageRatio ratio);
}
