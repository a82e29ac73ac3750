/*
 * The title is fixed at construction; checked starts false and changes only through setChecked.
 */
package com.syneno.bean;

/**
 * A date section's header in the album grid: the shown title and whether the section is checked
 * in selection mode. The key its counts are kept under is not kept here: nothing reads it.
 */
public class SectionHeader {
    private final String title;
    private boolean checked;

    public SectionHeader(String title) {
        this.title = title;
    }

    /**
     * key is accepted and dropped, so both constructors make the same header for one title.
     */
    public SectionHeader(String title, String key) {
        this(title);
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
