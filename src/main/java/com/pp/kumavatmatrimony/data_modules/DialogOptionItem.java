/*
 * Describes one selectable option as an id, a title and a subtitle, all fixed at construction;
 * unlike DialogCheckableOptionItem it carries no check state and has no setters.
 */
package com.pp.kumavatmatrimony.data_modules;

public class DialogOptionItem {

    private String option_id;
    private String option_title;
    private String option_subtitle;

    public DialogOptionItem(String optionId, String optionTitle, String optionSubtitle) {
        this.option_id = optionId;
        this.option_title = optionTitle;
        this.option_subtitle = optionSubtitle;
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
}
