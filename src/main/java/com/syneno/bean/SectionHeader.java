package com.syneno.bean;

/**
 * A date section's header in the album grid: the shown title, the key its counts are kept under
 * (the title when none is given) and whether the section is checked in selection mode.
 */
public class SectionHeader {
    private final String title;
    private final String key;
    private boolean checked;

    public SectionHeader(String title) {
        this(title, title);
    }

    public SectionHeader(String title, String key) {
        this.title = title;
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
