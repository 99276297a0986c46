/*
 * Holds int resource ids as static constants under the names of string resources. The permission_
 * fields are blank finals set in the static block, so their values are read when the class is
 * initialized. The fields with inline values are compile-time constants, which other classes copy
 * directly. The class is abstract and has no instance members, so it serves only as a holder.
 */
package support;

public abstract class StringRes {

    public static final int permission_title_permission_failed;

    public static final int permission_message_permission_rationale;

    public static final int permission_message_permission_failed;

    public static final int permission_title_permission_rationale;

    public static final int permission_resume;

    public static final int permission_cancel;

    public static final int permission_setting;

    public static final int abc_action_menu_overflow_description = 2131886089;
    public static final int abc_action_bar_up_description = 2131886088;
    public static final int abc_action_bar_home_description = 2131886087;
    public static final int abc_action_mode_done = 2131886090;
    public static final int abc_activity_chooser_view_see_all = 2131886091;
    public static final int abc_activitychooserview_choose_application = 2131886092;
    public static final int abc_capital_on = 2131886094;
    public static final int abc_capital_off = 2131886093;
    public static final int abc_search_hint = 2131886105;
    public static final int abc_searchview_description_query = 2131886107;
    public static final int abc_searchview_description_clear = 2131886106;
    public static final int abc_searchview_description_submit = 2131886109;
    public static final int abc_searchview_description_voice = 2131886110;
    public static final int abc_searchview_description_search = 2131886108;
    public static final int abc_shareactionprovider_share_with_application = 2131886112;
    public static final int abc_shareactionprovider_share_with = 2131886111;
    public static final int abc_toolbar_collapse_description = 2131886113;
    public static final int search_menu_title = 2131887184;
    public static final int status_bar_notification_info_overflow = 2131887267;

    static {
        permission_cancel = 2131887019;
        permission_message_permission_failed = 2131887020;
        permission_message_permission_rationale = 2131887021;
        permission_resume = 2131887024;
        permission_setting = 2131887025;
        permission_title_permission_failed = 2131887026;
        permission_title_permission_rationale = 2131887027;
    }

}
