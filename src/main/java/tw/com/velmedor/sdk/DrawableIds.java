/*
 * Holds fixed int identifiers for drawables, one public static final field per drawable name, in a
 * final class with no methods. Callers read a field by name and pass the int wherever a drawable
 * identifier is expected; nothing here computes or checks a value. Most fields are given their
 * value where they are declared, so they are compile-time constants that the compiler copies into
 * calling code. Fifteen are blank finals filled in by the static initializer, so callers read them
 * at run time once the class is initialized. Values rise strictly in declaration order, and none
 * repeats.
 */
package tw.com.velmedor.sdk;

/**
 * Every member is static, so an instance would carry no state. Since no constructor is declared,
 * Java supplies a public no-argument one, and being final the class can't be subclassed.
 */
public final class DrawableIds {
  /**
   * The smallest value in the class, 2131230837. Each field below is larger than the one above it,
   * whether it is set here or in the static block.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230837;

  public static final int abc_action_bar_item_background_material = 2131230838;

  public static final int abc_btn_borderless_material = 2131230839;

  public static final int abc_btn_check_material = 2131230840;

  /**
   * Set to 2131230842, which skips 2131230841 after abc_btn_check_material's 2131230840. Gaps like
   * this recur, so a neighbour's value plus one is not a safe guess for a new entry.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230842;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131230843;

  public static final int abc_btn_colored_material = 2131230844;

  public static final int abc_btn_default_mtrl_shape = 2131230845;

  public static final int abc_btn_radio_material = 2131230846;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230848;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230849;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230850;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230851;

  public static final int abc_cab_background_internal_bg = 2131230852;

  public static final int abc_cab_background_top_material = 2131230853;

  public static final int abc_cab_background_top_mtrl_alpha = 2131230854;

  public static final int abc_control_background_material = 2131230855;

  public static final int abc_dialog_material_background = 2131230856;

  public static final int abc_edit_text_material = 2131230857;

  public static final int abc_ic_ab_back_material = 2131230858;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230859;

  public static final int abc_ic_clear_material = 2131230860;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230861;

  public static final int abc_ic_go_search_api_material = 2131230862;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230863;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230864;

  public static final int abc_ic_menu_overflow_material = 2131230865;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230866;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230867;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131230868;

  public static final int abc_ic_search_api_material = 2131230869;

  public static final int abc_ic_star_black_16dp = 2131230870;

  public static final int abc_ic_star_black_36dp = 2131230871;

  public static final int abc_ic_star_black_48dp = 2131230872;

  public static final int abc_ic_star_half_black_16dp = 2131230873;

  public static final int abc_ic_star_half_black_36dp = 2131230874;

  public static final int abc_ic_star_half_black_48dp = 2131230875;

  public static final int abc_ic_voice_search_api_material = 2131230876;

  public static final int abc_item_background_holo_dark = 2131230877;

  public static final int abc_item_background_holo_light = 2131230878;

  public static final int abc_list_divider_material = 2131230879;

  public static final int abc_list_divider_mtrl_alpha = 2131230880;

  public static final int abc_list_focused_holo = 2131230881;

  public static final int abc_list_longpressed_holo = 2131230882;

  public static final int abc_list_pressed_holo_dark = 2131230883;

  public static final int abc_list_pressed_holo_light = 2131230884;

  public static final int abc_list_selector_background_transition_holo_dark = 2131230885;

  public static final int abc_list_selector_background_transition_holo_light = 2131230886;

  public static final int abc_list_selector_disabled_holo_dark = 2131230887;

  public static final int abc_list_selector_disabled_holo_light = 2131230888;

  public static final int abc_list_selector_holo_dark = 2131230889;

  public static final int abc_list_selector_holo_light = 2131230890;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230891;

  public static final int abc_popup_background_mtrl_mult = 2131230892;

  public static final int abc_ratingbar_indicator_material = 2131230893;

  public static final int abc_ratingbar_material = 2131230894;

  public static final int abc_ratingbar_small_material = 2131230895;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230896;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230897;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230898;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131230899;

  public static final int abc_scrubber_track_mtrl_alpha = 2131230900;

  public static final int abc_seekbar_thumb_material = 2131230901;

  public static final int abc_seekbar_tick_mark_material = 2131230902;

  public static final int abc_seekbar_track_material = 2131230903;

  public static final int abc_spinner_mtrl_am_alpha = 2131230904;

  public static final int abc_spinner_textfield_background_material = 2131230905;

  public static final int abc_switch_thumb_material = 2131230906;

  public static final int abc_switch_track_mtrl_alpha = 2131230907;

  public static final int abc_tab_indicator_material = 2131230908;

  public static final int abc_tab_indicator_mtrl_alpha = 2131230909;

  public static final int abc_text_cursor_material = 2131230910;

  public static final int abc_text_select_handle_left_mtrl_dark = 2131230911;

  public static final int abc_text_select_handle_left_mtrl_light = 2131230912;

  public static final int abc_text_select_handle_middle_mtrl_dark = 2131230913;

  public static final int abc_text_select_handle_middle_mtrl_light = 2131230914;

  public static final int abc_text_select_handle_right_mtrl_dark = 2131230915;

  public static final int abc_text_select_handle_right_mtrl_light = 2131230916;

  public static final int abc_textfield_activated_mtrl_alpha = 2131230917;

  public static final int abc_textfield_default_mtrl_alpha = 2131230918;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230919;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131230920;

  public static final int abc_textfield_search_material = 2131230921;

  public static final int abc_vector_test = 2131230922;

  /**
   * Set to 2131230925, two past abc_vector_test's 2131230922, leaving 2131230923 and 2131230924
   * unused here.
   */
  public static final int avd_hide_password = 2131230925;

  public static final int avd_show_password = 2131230926;

  /**
   * Blank final given 2131230927 in the static block, between avd_show_password (2131230926) and
   * background_item_selected (2131230928). It is not a constant expression, so it can't be a
   * switch case label, and callers read it instead of inlining it.
   */
  public static final int background;

  public static final int background_item_selected = 2131230928;

  public static final int bag_icon = 2131230929;

  public static final int bag_white = 2131230930;

  /**
   * Set in the static block to 2131230931, and bottom_sub_off to 2131230932, directly after
   * bag_white's 2131230930.
   */
  public static final int bottom_sub_icon;

  public static final int bottom_sub_off;

  /**
   * Set in the static block to 2131230944, after a gap of eleven values from bottom_sub_off's
   * 2131230932 and three below the first com_facebook_ field.
   */
  public static final int circle_border_black;

  /**
   * The com_facebook_ fields run without gaps from 2131230947 to 2131230969, twenty-three values
   * in all.
   */
  public static final int com_facebook_auth_dialog_background = 2131230947;

  public static final int com_facebook_auth_dialog_cancel_background = 2131230948;

  public static final int com_facebook_auth_dialog_header_background = 2131230949;

  public static final int com_facebook_button_background = 2131230950;

  public static final int com_facebook_button_icon = 2131230951;

  public static final int com_facebook_button_like_background = 2131230952;

  public static final int com_facebook_button_like_icon_selected = 2131230953;

  public static final int com_facebook_button_send_background = 2131230954;

  public static final int com_facebook_button_send_icon_blue = 2131230955;

  public static final int com_facebook_button_send_icon_white = 2131230956;

  public static final int com_facebook_close = 2131230957;

  public static final int com_facebook_favicon_blue = 2131230958;

  public static final int com_facebook_profile_picture_blank_portrait = 2131230959;

  public static final int com_facebook_profile_picture_blank_square = 2131230960;

  public static final int com_facebook_send_button_icon = 2131230961;

  public static final int com_facebook_tooltip_black_background = 2131230962;

  public static final int com_facebook_tooltip_black_bottomnub = 2131230963;

  public static final int com_facebook_tooltip_black_topnub = 2131230964;

  public static final int com_facebook_tooltip_black_xout = 2131230965;

  public static final int com_facebook_tooltip_blue_background = 2131230966;

  public static final int com_facebook_tooltip_blue_bottomnub = 2131230967;

  public static final int com_facebook_tooltip_blue_topnub = 2131230968;

  public static final int com_facebook_tooltip_blue_xout = 2131230969;

  /**
   * Set to 2131230989, nineteen past com_facebook_tooltip_blue_xout's 2131230969. It begins a run
   * through drop_shadow_top's 2131230996.
   */
  public static final int design_bottom_navigation_item_background = 2131230989;

  public static final int design_fab_background = 2131230990;

  public static final int design_ic_visibility = 2131230991;

  public static final int design_ic_visibility_off = 2131230992;

  public static final int design_password_eye = 2131230993;

  public static final int design_snackbar_background = 2131230994;

  public static final int drop_shadow_bottom = 2131230995;

  public static final int drop_shadow_top = 2131230996;

  /**
   * Set to 2131231027, a gap of thirty from drop_shadow_top's 2131230996.
   */
  public static final int full_icon = 2131231027;

  public static final int ic_fullscreen_24dp = 2131231037;

  public static final int ic_fullscreen_exit_24dp = 2131231038;

  public static final int ic_info_24dp = 2131231039;

  public static final int ic_launcher_background = 2131231040;

  public static final int ic_menu_24dp = 2131231041;

  /**
   * Set to 2131231043, skipping 2131231042 after ic_menu_24dp's 2131231041.
   */
  public static final int ic_mtrl_chip_checked_black = 2131231043;

  public static final int ic_mtrl_chip_checked_circle = 2131231044;

  public static final int ic_mtrl_chip_close_circle = 2131231045;

  public static final int ic_pause_36dp = 2131231046;

  public static final int ic_play_36dp = 2131231047;

  /**
   * Set to 2131231049, skipping 2131231048 after ic_play_36dp's 2131231047.
   */
  public static final int ic_youtube_24dp = 2131231049;

  public static final int messenger_bubble_large_blue = 2131231063;

  public static final int messenger_bubble_large_white = 2131231064;

  public static final int messenger_bubble_small_blue = 2131231065;

  public static final int messenger_bubble_small_white = 2131231066;

  public static final int messenger_button_blue_bg_round = 2131231067;

  public static final int messenger_button_blue_bg_selector = 2131231068;

  public static final int messenger_button_send_round_shadow = 2131231069;

  public static final int messenger_button_white_bg_round = 2131231070;

  public static final int messenger_button_white_bg_selector = 2131231071;

  public static final int minus_icon = 2131231072;

  public static final int mtrl_tabs_default_indicator = 2131231081;

  public static final int nav_top = 2131231082;

  public static final int navigation_empty_icon = 2131231083;

  /**
   * The notification fields, together with notify_panel_notification_icon_bg, run without gaps
   * from 2131231096 to 2131231107.
   */
  public static final int notification_action_background = 2131231096;

  public static final int notification_bg = 2131231097;

  public static final int notification_bg_low = 2131231098;

  public static final int notification_bg_low_normal = 2131231099;

  public static final int notification_bg_low_pressed = 2131231100;

  public static final int notification_bg_normal = 2131231101;

  public static final int notification_bg_normal_pressed = 2131231102;

  public static final int notification_icon_background = 2131231103;

  public static final int notification_template_icon_bg = 2131231104;

  public static final int notification_template_icon_low_bg = 2131231105;

  public static final int notification_tile_bg = 2131231106;

  public static final int notify_panel_notification_icon_bg = 2131231107;

  public static final int oval_gray = 2131231108;

  public static final int pink_heart = 2131231109;

  public static final int pink_promotions = 2131231110;

  /**
   * Blank final given 2131231111 in the static block, between pink_promotions (2131231110) and
   * plus_icon (2131231112), so numeric order still matches declaration order here.
   */
  public static final int play_icon;

  public static final int plus_icon = 2131231112;

  public static final int promotions = 2131231113;

  public static final int round_black_bottom = 2131231116;

  public static final int round_border = 2131231117;

  public static final int round_gray_top = 2131231118;

  public static final int round_left_black = 2131231119;

  public static final int round_red_top = 2131231120;

  public static final int round_sharp_blue = 2131231121;

  public static final int round_sharp_green = 2131231122;

  public static final int round_sharp_lightpink = 2131231123;

  public static final int round_sharp_pink = 2131231124;

  public static final int round_white_noborder = 2131231125;

  public static final int round_white_top = 2131231126;

  public static final int rounded_gray = 2131231127;

  /**
   * Set to 2131231129, skipping 2131231128 after rounded_gray's 2131231127.
   */
  public static final int rounded_lightgray = 2131231129;

  public static final int rounded_pink = 2131231130;

  public static final int rounded_lorrevo_chat = 2131231131;

  public static final int search_icon = 2131231132;

  public static final int shape_rounded_corners = 2131231133;

  /**
   * Blank final given 2131231902 in the static block, and star_n_s_icon gets 2131231903. This is
   * the widest gap in the class, up from shape_rounded_corners' 2131231133.
   */
  public static final int star_a_s_icon;

  public static final int star_n_s_icon;

  /**
   * Given its value directly, unlike the three blank finals around it, yet 2131231904 still lies
   * between star_n_s_icon's 2131231903 and stop_icon's 2131231906.
   */
  public static final int star_play_progress_seek = 2131231904;

  /**
   * Blank final given 2131231906 in the static block, skipping 2131231905. tooltip_frame_dark
   * follows at 2131231911.
   */
  public static final int stop_icon;

  public static final int tooltip_frame_dark = 2131231911;

  public static final int tooltip_frame_light = 2131231912;

  public static final int top_shadow_gradient = 2131231913;

  /**
   * Set to 2131231933, twenty past top_shadow_gradient's 2131231913.
   */
  public static final int view_rounded_corner = 2131231933;

  /**
   * From here the lorrevo_ fields and white_close take every value from 2131231936 to 2131231961
   * with no gaps, twenty-six in all. Blank finals are mixed in, so the static block must be read
   * alongside the declarations to see the full run.
   */
  public static final int lorrevo_apply = 2131231936;

  public static final int lorrevo_back = 2131231937;

  public static final int lorrevo_buy = 2131231938;

  public static final int lorrevo_chat = 2131231939;

  public static final int lorrevo_demo_goods = 2131231940;

  /**
   * Set in the static block to 2131231941, between lorrevo_demo_goods (2131231940) and
   * lorrevo_drag_icon (2131231942).
   */
  public static final int lorrevo_dot3;

  public static final int lorrevo_drag_icon = 2131231942;

  /**
   * The five emogi fields are set in the static block to 2131231943 through 2131231947, in index
   * order. lorrevo_drag_icon and lorrevo_eye sit on either side, so a sixth entry would collide
   * with lorrevo_eye's 2131231948.
   */
  public static final int lorrevo_emogi_0;

  public static final int lorrevo_emogi_1;

  public static final int lorrevo_emogi_2;

  public static final int lorrevo_emogi_3;

  public static final int lorrevo_emogi_4;

  public static final int lorrevo_eye = 2131231948;

  public static final int lorrevo_follow = 2131231949;

  public static final int lorrevo_goods = 2131231950;

  public static final int lorrevo_live = 2131231951;

  public static final int lorrevo_no_msg = 2131231952;

  public static final int lorrevo_photo = 2131231953;

  public static final int lorrevo_product = 2131231954;

  public static final int lorrevo_report_close = 2131231955;

  public static final int lorrevo_report_success = 2131231956;

  public static final int lorrevo_share = 2131231957;

  public static final int lorrevo_star1 = 2131231958;

  public static final int lorrevo_star2 = 2131231959;

  public static final int lorrevo_start0 = 2131231960;

  /**
   * Set in the static block to 2131231961, the largest value in this class, one above
   * lorrevo_start0's 2131231960.
   */
  public static final int white_close;

  static {
    // Runs once, when the class is first initialized. Java requires each blank final to be
    // assigned exactly once here, so dropping a line, or assigning a field twice, stops the class
    // from compiling.
    background = 2131230927;
    bottom_sub_icon = 2131230931;
    bottom_sub_off = 2131230932;
    circle_border_black = 2131230944;
    // Of the fifteen blank finals, this is the only one whose value sits among the fields from
    // pink_heart to promotions. The others lie at the ends of gaps or inside the lorrevo_ run.
    play_icon = 2131231111;
    // These two values and stop_icon's 2131231906 bracket star_play_progress_seek's declared
    // 2131231904. Changing them without keeping that order would break the rising sequence the
    // declarations follow.
    star_a_s_icon = 2131231902;
    star_n_s_icon = 2131231903;
    stop_icon = 2131231906;
    lorrevo_dot3 = 2131231941;
    // Each emogi value is one above the previous, so lorrevo_emogi_0 plus an index from 0 to 4
    // gives that field's value. This holds only while the five lines here keep consecutive
    // numbers.
    lorrevo_emogi_0 = 2131231943;
    lorrevo_emogi_1 = 2131231944;
    lorrevo_emogi_2 = 2131231945;
    lorrevo_emogi_3 = 2131231946;
    lorrevo_emogi_4 = 2131231947;
    white_close = 2131231961;
  }
}
