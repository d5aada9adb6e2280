/*
 * Describes one option in a list with a check state: an id, a title and a subtitle that never
 * change after construction, plus a checked flag that is the only mutable field.
 */
package com.pp.kumavatmatrimony.data_modules;

public class DialogCheckableOptionItem {

    private String option_id;
    private String option_title;
    private String option_subtitle;
    private boolean option_checked;

    public DialogCheckableOptionItem(String optionId, String optionTitle, String optionSubtitle, boolean optionChecked) {
        this.option_id = optionId;
        this.option_title = optionTitle;
        this.option_subtitle = optionSubtitle;
        this.option_checked = optionChecked;
    }

    public String getOption_id() {
        return option_id;
    }

    public String getOption_title() {
        return option_title;
    }

    public String getOption_subtitle() {
        return option_subtitle;
    }

    public boolean isOption_checked() {
        return option_checked;
    }

    /**
     * Changes only this object's flag; no listener is told.
     */
    public void setOption_checked(boolean optionChecked) {
        this.option_checked = optionChecked;
    }
}
