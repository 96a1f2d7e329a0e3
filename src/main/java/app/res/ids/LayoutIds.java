/*
 * Uses the same scheme for a separate set of named int identifiers. Literal-initialized constants
 * mix with blank finals that the static block assigns once, all unique and rising in declaration
 * order from 2131427328.
 */
package app.res.ids;

/**
 * Every member is static, so no instance is needed, though the implicit constructor is public.
 */
public final class LayoutIds {

    /**
     * This blank final is set to 2131427328 in the static block, the lowest value here. It is not
     * a compile-time constant, so reading it initializes this class at run time, unlike inline
     * fields such as abc_action_bar_up_container, whose 2131427329 is copied into callers.
     */
    public static final int abc_action_bar_title_item;
    public static final int abc_action_bar_up_container = 2131427329;
    public static final int abc_action_menu_item_layout;
    public static final int abc_action_menu_layout;
    public static final int abc_action_mode_bar = 2131427332;
    public static final int abc_action_mode_close_item_material;
    public static final int abc_activity_chooser_view = 2131427334;
    public static final int abc_activity_chooser_view_list_item = 2131427335;
    public static final int abc_alert_dialog_button_bar_material = 2131427336;
    public static final int abc_alert_dialog_material = 2131427337;
    public static final int abc_alert_dialog_title_material = 2131427338;
    public static final int abc_cascading_menu_item_layout;
    public static final int abc_dialog_title_material;
    public static final int abc_expanded_menu_layout;
    public static final int abc_list_menu_item_checkbox;
    public static final int abc_list_menu_item_icon;
    public static final int abc_list_menu_item_layout;
    public static final int abc_list_menu_item_radio;
    public static final int abc_popup_menu_header_item_layout;
    public static final int abc_popup_menu_item_layout;
    public static final int abc_screen_content_include = 2131427348;
    public static final int abc_screen_simple;
    public static final int abc_screen_simple_overlay_action_mode;
    public static final int abc_screen_toolbar;
    public static final int abc_search_dropdown_item_icons_2line;
    public static final int abc_search_view;
    public static final int abc_select_dialog_material = 2131427354;
    public static final int abc_tooltip;
    /**
     * After abc_tooltip at 2131427355 the run breaks: custom_dialog is 2131427367, and the later
     * inline fields rise in steps of one or more up to 2131427478.
     */
    public static final int custom_dialog = 2131427367;
    public static final int notification_action = 2131427457;
    public static final int notification_action_tombstone = 2131427458;
    public static final int notification_template_custom_big = 2131427465;
    public static final int notification_template_icon_group = 2131427466;
    public static final int notification_template_part_chronometer = 2131427470;
    public static final int notification_template_part_time = 2131427471;
    public static final int select_dialog_item_material = 2131427476;
    public static final int select_dialog_multichoice_material = 2131427477;
    public static final int select_dialog_singlechoice_material = 2131427478;
    /**
     * Declared last and assigned last in the static block, this field gets 2131427488, the largest
     * value in the class.
     */
    public static final int support_simple_spinner_dropdown_item;

    static {
        // Each line fills one blank final from the declarations above. Together with the inline
        // values they form the consecutive run 2131427328 to 2131427355, e.g.
        // abc_action_menu_item_layout at 2131427330 follows abc_action_bar_up_container at
        // 2131427329.
        abc_action_bar_title_item = 2131427328;
        abc_action_menu_item_layout = 2131427330;
        abc_action_menu_layout = 2131427331;
        abc_action_mode_close_item_material = 2131427333;
        abc_cascading_menu_item_layout = 2131427339;
        abc_dialog_title_material = 2131427340;
        abc_expanded_menu_layout = 2131427341;
        abc_list_menu_item_checkbox = 2131427342;
        abc_list_menu_item_icon = 2131427343;
        abc_list_menu_item_layout = 2131427344;
        abc_list_menu_item_radio = 2131427345;
        abc_popup_menu_header_item_layout = 2131427346;
        abc_popup_menu_item_layout = 2131427347;
        abc_screen_simple = 2131427349;
        abc_screen_simple_overlay_action_mode = 2131427350;
        abc_screen_toolbar = 2131427351;
        abc_search_dropdown_item_icons_2line = 2131427352;
        abc_search_view = 2131427353;
        abc_tooltip = 2131427355;
        support_simple_spinner_dropdown_item = 2131427488;
    }
}
