package com.bellavia.uc;

public final class R {

    public static final class anim {
        public static final int progress_round = 2130968576;
        public static final int softphone_fade_out = 2130968577;
        public static final int softphone_layout_slide_right = 2130968578;
        public static final int softphone_quickaction = 2130968579;
        public static final int softphone_quickaction_above_enter = 2130968580;
        public static final int softphone_quickaction_above_exit = 2130968581;
        public static final int softphone_quickaction_below_enter = 2130968582;
        public static final int softphone_quickaction_below_exit = 2130968583;
        public static final int softphone_slide_right = 2130968584;
    }

    public static final class array {
        public static final int contact_user_opt_items = 2131361795;
        public static final int filters_action = 2131361792;
        public static final int filters_type = 2131361793;
        public static final int invite_opt_items = 2131361799;
        public static final int load_opt_items = 2131361800;
        public static final int record_by_ans_opt_items = 2131361796;
        public static final int record_opt_items = 2131361797;
        public static final int replace_type = 2131361794;
        public static final int sysmns_opt_items = 2131361798;
    }

    public static final class attr {
    }

    public static final class color {
        /** 背景色  */
        public static final int bg_color = 2131099652;
        /** 黑颜色  */
        public static final int black = 2131099656;
        /** 卡片蓝色  */
        public static final int card_blue = 2131099662;
        /**  卡片绿色 */
        public static final int card_green = 2131099663;
        public static final int clicked = 2131099666;
        /** 详细页面标题颜色  */
        public static final int detail_title_color = 2131099658;
        /** 对话框的标题栏颜色  */
        public static final int dialog_title_blue = 2131099650;
        public static final int first_page = 2131099661;
        public static final int focused = 2131099670;
        public static final int green = 2131099660;
        /** 邀请按钮的文字颜色  */
        public static final int invite_button_text_color = 2131099665;
        public static final int mns_color = 2131099664;
        public static final int pressed = 2131099668;
        public static final int red = 2131099659;
        public static final int selected = 2131099669;
        public static final int shape_edit_bg = 2131099651;
        public static final int tab_cond_text = 2131099671;
        /** 黑色字  */
        public static final int text_black = 2131099653;
        /**  深灰色 */
        public static final int text_dark_gray = 2131099654;
        /** 浅灰色  */
        public static final int text_gray = 2131099655;
        public static final int text_num_gray = 2131099649;
        public static final int transparent = 2131099648;
        public static final int unfocused = 2131099667;
        public static final int white = 2131099657;
    }

    public static final class dimen {
        public static final int dialog_bottom_margin = 2131165187;
        public static final int dialog_btn_close_right_margin = 2131165188;
        public static final int dialog_btn_close_top_margin = 2131165189;
        public static final int dialog_left_margin = 2131165184;
        public static final int dialog_right_margin = 2131165186;
        public static final int dialog_title_height = 2131165191;
        public static final int dialog_title_logo_left_margin = 2131165190;
        public static final int dialog_top_margin = 2131165185;
    }

    public static final class drawable {
        public static final int about_layout_bg = 2130837504;
        /** 帐号信息 顶部 图片背景  */
        public static final int account_top_bar_bg = 2130837505;
        public static final int addfriend_logo = 2130837506;
        public static final int addfriend_search_bg = 2130837507;
        public static final int addr_logo = 2130837508;
        public static final int alert_bg = 2130837509;
        public static final int alert_false_btn = 2130837510;
        public static final int alert_false_normal = 2130837511;
        public static final int alert_false_press = 2130837512;
        public static final int alert_true_btn = 2130837513;
        public static final int alert_true_normal = 2130837514;
        public static final int alert_true_press = 2130837515;
        public static final int alertdiaorg_bg = 2130837516;
        public static final int android_phone = 2130837517;
        /** 申请好友消息 的背景色  */
        public static final int apply_item_layout_bk = 2130837518;
        public static final int apply_radio_clicked = 2130837519;
        public static final int apply_radio_no = 2130837520;
        public static final int apply_radio_style = 2130837521;
        public static final int back_btn = 2130837522;
        public static final int back_btn_normal = 2130837523;
        public static final int back_btn_press = 2130837524;
        public static final int back_shape = 2130837525;
        public static final int base_set_icon = 2130837526;
        public static final int bg_btn = 2130837527;
        public static final int bg_content = 2130837528;
        public static final int bg_delwords = 2130837529;
        public static final int bg_delwords_nor = 2130837530;
        public static final int bg_delwords_sel = 2130837531;
        public static final int bg_title = 2130837532;
        public static final int bottom_bar_bg = 2130837533;
        public static final int btn_dial_center = 2130837534;
        public static final int btn_dial_left = 2130837535;
        public static final int btn_dial_right = 2130837536;
        public static final int btn_go = 2130837537;
        public static final int btn_in_call_speaker_off_normal = 2130837538;
        public static final int btn_in_call_speaker_off_pressed = 2130837539;
        public static final int btn_next = 2130837540;
        public static final int btn_skip = 2130837541;
        public static final int button_call = 2130837542;
        public static final int button_regist = 2130837543;
        public static final int call_image_ead_bg = 2130837544;
        public static final int call_log_header_incoming_call = 2130837545;
        public static final int call_log_header_missed_call = 2130837546;
        public static final int call_log_header_outgoing_call = 2130837547;
        public static final int call_normal = 2130837548;
        public static final int call_offline = 2130837549;
        public static final int call_press = 2130837550;
        public static final int can_go_in = 2130837551;
        public static final int caution = 2130837552;
        public static final int center_num_bg_normal = 2130837553;
        public static final int center_num_bg_press = 2130837554;
        public static final int check_add = 2130837555;
        public static final int check_add_normal = 2130837556;
        public static final int check_add_press = 2130837557;
        public static final int check_agree = 2130837558;
        public static final int check_agree_normal = 2130837559;
        public static final int check_agree_press = 2130837560;
        public static final int check_ignore = 2130837561;
        public static final int check_ignore_normal = 2130837562;
        public static final int check_ignore_press = 2130837563;
        public static final int check_refuse = 2130837564;
        public static final int check_refuse_normal = 2130837565;
        public static final int check_refuse_press = 2130837566;
        public static final int close_normal = 2130837567;
        public static final int close_press = 2130837568;
        public static final int close_selector = 2130837569;
        public static final int content_bg = 2130837570;
        public static final int content_bg_press = 2130837571;
        public static final int default_contact_head = 2130837572;
        public static final int default_contact_head2 = 2130837573;
        public static final int del_btn_false = 2130837574;
        public static final int del_btn_false_nurmal = 2130837575;
        public static final int del_btn_false_pressed = 2130837576;
        public static final int del_btn_true = 2130837577;
        public static final int del_btn_true_nurmal = 2130837578;
        public static final int del_btn_true_pressed = 2130837579;
        public static final int del_check_style = 2130837580;
        public static final int del_friend_btn = 2130837581;
        public static final int del_friend_normal = 2130837582;
        public static final int del_friend_press = 2130837583;
        public static final int del_pic = 2130837584;
        public static final int detial_btn_call_offline = 2130837585;
        public static final int detial_btn_call_online = 2130837586;
        public static final int detial_normal = 2130837587;
        public static final int detialbutton_normal = 2130837588;
        public static final int dial_num_0 = 2130837589;
        public static final int dial_num_1 = 2130837590;
        public static final int dial_num_2 = 2130837591;
        public static final int dial_num_3 = 2130837592;
        public static final int dial_num_4 = 2130837593;
        public static final int dial_num_5 = 2130837594;
        public static final int dial_num_6 = 2130837595;
        public static final int dial_num_7 = 2130837596;
        public static final int dial_num_8 = 2130837597;
        public static final int dial_num_9 = 2130837598;
        public static final int dial_num_pound = 2130837599;
        public static final int dial_num_star = 2130837600;
        public static final int dial_pad_row_edit_layout_bg = 2130837601;
        public static final int dial_pad_row_small = 2130837602;
        public static final int dialog_bg = 2130837603;
        public static final int dialpad_lock = 2130837604;
        public static final int diver_line = 2130837605;
        public static final int do_del = 2130837606;
        public static final int do_del_ok = 2130837607;
        public static final int dota = 2130837608;
        public static final int edit_del_btn_normal = 2130837609;
        public static final int edit_del_btn_press = 2130837610;
        public static final int edit_shape = 2130837611;
        public static final int edit_text_bg = 2130837612;
        public static final int feedback_bg = 2130837613;
        public static final int first_slash_page = 2130837614;
        public static final int gallery_1 = 2130837615;
        public static final int gallery_1_page = 2130837616;
        public static final int gallery_2 = 2130837617;
        public static final int gallery_2_page = 2130837618;
        public static final int gallery_3 = 2130837619;
        public static final int gallery_3_page = 2130837620;
        public static final int gallery_4 = 2130837621;
        public static final int gallery_4_page = 2130837622;
        public static final int gallery_5 = 2130837623;
        public static final int gallery_5_page = 2130837624;
        public static final int gd_contacts_main = 2130837625;
        public static final int gd_friend_main = 2130837626;
        public static final int gd_item_bg = 2130837627;
        public static final int gd_item_bg_numal = 2130837628;
        public static final int gd_mns_main = 2130837629;
        public static final int gd_net_dial_unable_img = 2130837630;
        public static final int gd_net_dial_unable_img_b = 2130837631;
        public static final int gd_net_gps_img = 2130837632;
        public static final int gd_net_gps_img_b = 2130837633;
        public static final int gd_record_main = 2130837634;
        public static final int gd_record_main_close = 2130837635;
        public static final int gd_set_main = 2130837636;
        public static final int grade_msg_icon = 2130837637;
        public static final int gray_shape = 2130837638;
        public static final int green_btn_bg_normal = 2130837639;
        public static final int green_btn_bg_press = 2130837640;
        public static final int hang_btn_dial = 2130837641;
        public static final int hang_btn_dial_disabled = 2130837642;
        public static final int hang_btn_dial_normal = 2130837643;
        public static final int hang_btn_dial_press = 2130837644;
        public static final int ic_dial_action_add_friends = 2130837645;
        public static final int ic_dial_action_add_friends_normal = 2130837646;
        public static final int ic_dial_action_add_friends_press = 2130837647;
        public static final int ic_dial_action_call = 2130837648;
        public static final int ic_dial_action_call_normal = 2130837649;
        public static final int ic_dial_action_call_press = 2130837650;
        public static final int ic_dial_action_voice_away = 2130837651;
        public static final int ic_dial_action_voice_away_normal = 2130837652;
        public static final int ic_dial_action_voice_away_press = 2130837653;
        public static final int ic_dialog_menu_generic = 2130837654;
        public static final int ic_launcher = 2130837655;
        public static final int icon = 2130837656;
        public static final int icon_delwords = 2130837657;
        public static final int image_background = 2130837658;
        public static final int in_call_btn_answer = 2130837659;
        public static final int in_call_btn_answer_normal = 2130837660;
        public static final int in_call_btn_answer_press = 2130837661;
        public static final int in_call_btn_end = 2130837662;
        public static final int in_call_btn_end_normal = 2130837663;
        public static final int in_call_btn_end_press = 2130837664;
        public static final int incall_controls_bottom_bg = 2130837665;
        public static final int incall_info_top_bg = 2130837666;
        public static final int incall_toggle_button_contact = 2130837667;
        public static final int incall_toggle_button_contact_normal = 2130837668;
        public static final int incall_toggle_button_contact_pressed = 2130837669;
        public static final int incall_toggle_button_dpad = 2130837670;
        public static final int incall_toggle_button_dpad_normal = 2130837671;
        public static final int incall_toggle_button_dpad_pressed = 2130837672;
        public static final int incall_toggle_button_hold = 2130837673;
        public static final int incall_toggle_button_hold_normal = 2130837674;
        public static final int incall_toggle_button_hold_pressed = 2130837675;
        public static final int incall_toggle_button_left = 2130837676;
        public static final int incall_toggle_button_mute = 2130837677;
        public static final int incall_toggle_button_mute_normal = 2130837678;
        public static final int incall_toggle_button_mute_pressed = 2130837679;
        public static final int incall_toggle_button_right = 2130837680;
        public static final int incall_toggle_button_speaker = 2130837681;
        public static final int invite_button = 2130837682;
        public static final int invite_check_no = 2130837683;
        public static final int invite_check_style = 2130837684;
        public static final int invite_checked = 2130837685;
        public static final int invite_disabled = 2130837686;
        public static final int invite_normal = 2130837687;
        public static final int invite_press = 2130837688;
        public static final int ipad_call_bg_btn = 2130837689;
        /** 电话拨打的背景图片  */
        public static final int ipad_call_btn = 2130837690;
        public static final int ipad_call_btn_draw = 2130837691;
        public static final int ipad_call_press_btn = 2130837692;
        public static final int layout_click = 2130837693;
        public static final int layout_to_btn_bk = 2130837694;
        public static final int layout_to_btn_bk_normal = 2130837695;
        public static final int layout_to_btn_bk_press = 2130837696;
        public static final int left_num_bg_normal = 2130837697;
        public static final int left_num_bg_press = 2130837698;
        public static final int line = 2130837699;
        public static final int line_bg = 2130837700;
        public static final int list_selector = 2130837701;
        public static final int listitem_bk = 2130837702;
        public static final int login_server_set = 2130837703;
        public static final int main_bg = 2130837704;
        public static final int mes_num = 2130837705;
        public static final int mns_btn_send = 2130837706;
        public static final int mns_btn_send_disabled = 2130837707;
        public static final int mns_btn_send_normal = 2130837708;
        public static final int mns_btn_send_press = 2130837709;
        public static final int mns_call = 2130837710;
        public static final int mns_call_normal = 2130837711;
        public static final int mns_call_press = 2130837712;
        /** checkbox改变背景图片，复选框没选中的背景图片  */
        public static final int mns_check_nurmal = 2130837713;
        /** checkbox 改变的背景图片，复选框选中的背景图片  */
        public static final int mns_check_pressed = 2130837714;
        /** checkbox改变的背景图片 */
        public static final int mns_check_style = 2130837715;
        public static final int mns_edit_send = 2130837716;
        public static final int mns_no_bg = 2130837717;
        /** 短信内容对话框 对方短信的背景颜色 */
        public static final int mns_receive_text_bk = 2130837718;
        public static final int mns_receive_text_color = 2130837719;
        /** mns 短信 item的背景色  */
        public static final int mns_send_text_bk = 2130837720;
        public static final int mns_to_send_logo = 2130837721;
        public static final int more_set_line = 2130837722;
        public static final int network_bad = 2130837723;
        public static final int network_good = 2130837724;
        /** 网络组件的背景  */
        public static final int network_layout_bg = 2130837725;
        public static final int network_numal = 2130837726;
        public static final int new_mns = 2130837727;
        public static final int normal_bg = 2130837728;
        public static final int pad_edit_bg = 2130837729;
        public static final int progress_back_shape = 2130837730;
        public static final int progress_round_1 = 2130837731;
        public static final int progress_round_2 = 2130837732;
        public static final int progress_round_3 = 2130837733;
        public static final int progress_round_4 = 2130837734;
        public static final int progress_round_5 = 2130837735;
        public static final int progress_round_6 = 2130837736;
        public static final int progress_round_7 = 2130837737;
        public static final int progress_round_8 = 2130837738;
        public static final int remark_edit = 2130837739;
        public static final int remark_edit_button = 2130837740;
        public static final int remark_edit_pressed = 2130837741;
        public static final int renren_logo = 2130837742;
        public static final int right_num_bg_normal = 2130837743;
        public static final int right_num_bg_press = 2130837744;
        public static final int search = 2130837745;
        public static final int search_bar_bg = 2130837746;
        public static final int search_bg = 2130837747;
        public static final int search_clear = 2130837748;
        public static final int search_clear2 = 2130837749;
        public static final int search_edit_bg = 2130837750;
        public static final int send_invite_bg = 2130837751;
        public static final int send_invite_btn = 2130837752;
        public static final int send_invite_btn_normal = 2130837753;
        public static final int send_invite_btn_press = 2130837754;
        public static final int send_mns = 2130837755;
        public static final int send_mns_off = 2130837756;
        public static final int serch_friend = 2130837757;
        public static final int serch_friend_normal = 2130837758;
        public static final int serch_friend_press = 2130837759;
        public static final int set_add_friend = 2130837760;
        public static final int shape = 2130837761;
        public static final int sina_logo = 2130837762;
        public static final int softphone_0_numal = 2130837763;
        public static final int softphone_0_pressed = 2130837764;
        public static final int softphone_1_numal = 2130837765;
        public static final int softphone_1_pressed = 2130837766;
        public static final int softphone_2_numal = 2130837767;
        public static final int softphone_2_pressed = 2130837768;
        public static final int softphone_3_numal = 2130837769;
        public static final int softphone_3_pressed = 2130837770;
        public static final int softphone_4_numal = 2130837771;
        public static final int softphone_4_pressed = 2130837772;
        public static final int softphone_5_numal = 2130837773;
        public static final int softphone_5_pressed = 2130837774;
        public static final int softphone_6_numal = 2130837775;
        public static final int softphone_6_pressed = 2130837776;
        public static final int softphone_7_numal = 2130837777;
        public static final int softphone_7_pressed = 2130837778;
        public static final int softphone_8_numal = 2130837779;
        public static final int softphone_8_pressed = 2130837780;
        public static final int softphone_9_numal = 2130837781;
        public static final int softphone_9_pressed = 2130837782;
        public static final int softphone_bg_in_call_gradient_bluetooth = 2130837783;
        public static final int softphone_bg_in_call_gradient_connected = 2130837784;
        public static final int softphone_bg_in_call_gradient_unidentified = 2130837785;
        public static final int softphone_dial_num_0 = 2130837786;
        public static final int softphone_dial_num_1 = 2130837787;
        public static final int softphone_dial_num_2 = 2130837788;
        public static final int softphone_dial_num_3 = 2130837789;
        public static final int softphone_dial_num_4 = 2130837790;
        public static final int softphone_dial_num_5 = 2130837791;
        public static final int softphone_dial_num_6 = 2130837792;
        public static final int softphone_dial_num_7 = 2130837793;
        public static final int softphone_dial_num_8 = 2130837794;
        public static final int softphone_dial_num_9 = 2130837795;
        public static final int softphone_dial_num_pound = 2130837796;
        public static final int softphone_dial_num_star = 2130837797;
        public static final int softphone_dialpad_lock = 2130837798;
        public static final int softphone_hang_btn_bottom = 2130837799;
        public static final int softphone_hang_btn_bottom_normal = 2130837800;
        public static final int softphone_hang_btn_bottom_pressed = 2130837801;
        public static final int softphone_hide_dpad_btn_bottom = 2130837802;
        public static final int softphone_hide_dpad_btn_bottom_normal = 2130837803;
        public static final int softphone_hide_dpad_btn_bottom_pressed = 2130837804;
        public static final int softphone_ic_incall_ongoing = 2130837805;
        public static final int softphone_ic_jog_dial_answer = 2130837806;
        public static final int softphone_ic_jog_dial_decline = 2130837807;
        public static final int softphone_pound_numal = 2130837808;
        public static final int softphone_pound_pressed = 2130837809;
        public static final int softphone_star_numal = 2130837810;
        public static final int softphone_star_pressed = 2130837811;
        public static final int solid_back_shape = 2130837812;
        /** 系统消息 加好友的背景图片  */
        public static final int system_friend_add = 2130837813;
        public static final int system_logo = 2130837814;
        public static final int system_main_layout_bg = 2130837815;
        public static final int system_msg_item_layout_bk = 2130837816;
        public static final int system_msg_normal = 2130837817;
        public static final int system_msg_press = 2130837818;
        public static final int system_normal_logo = 2130837819;
        public static final int talk_message_receive = 2130837820;
        public static final int talk_message_receive_press = 2130837821;
        public static final int talk_message_send = 2130837822;
        public static final int talk_message_send_press = 2130837823;
        public static final int talkmessage_bg = 2130837824;
        public static final int talkmns_del_btn = 2130837825;
        public static final int talkmns_del_btn_nurmal = 2130837826;
        public static final int talkmns_del_btn_pressed = 2130837827;
        public static final int tent_logo = 2130837828;
        public static final int text_click_color_back_white = 2130837829;
        public static final int text_click_color_gray_white = 2130837830;
        public static final int text_click_color_net_white = 2130837831;
        public static final int title_9btn = 2130837832;
        public static final int title_9btn_normal = 2130837833;
        public static final int title_9btn_press = 2130837834;
        public static final int title_icon = 2130837835;
        public static final int title_logo = 2130837836;
        public static final int type_reply = 2130837837;
        public static final int type_request = 2130837838;
        public static final int ucm_logo = 2130837839;
        public static final int use_help_img = 2130837840;
        /** 绑定按钮的背景图片  */
        public static final int weibo_bind = 2130837841;
        public static final int weibo_bind_normal = 2130837842;
        public static final int weibo_bind_press = 2130837843;
        public static final int weibocall = 2130837844;
        public static final int weibocaller = 2130837845;
        public static final int weidu_mns = 2130837846;
        public static final int weijie = 2130837847;
        public static final int white_shape = 2130837848;
    }

    public static final class id {
        public static final int about = 2131492866;
        public static final int about_version_bellavia = 2131492869;
        public static final int addContactLayout = 2131492950;
        public static final int addContact_btn = 2131492951;
        public static final int add_msgText = 2131492878;
        public static final int addfriendImage = 2131492881;
        /** 添加好友页面的标题 */
        public static final int addfriend_Title = 2131492872;
        /** 添加好友界面中的返回按钮 */
        public static final int addfriend_btn_back = 2131492871;
        /** 添加好友搜索页面中，搜索按钮 */
        public static final int addfriend_btn_search = 2131492874;
        public static final int addfriend_qzCallLayout = 2131492873;
        /** 添加好友界面的搜索框 */
        public static final int addfriend_searchText = 2131492875;
        public static final int addfriend_topLayOut = 2131492870;
        public static final int alert_bg_layout = 2131492891;
        public static final int alert_false_btn = 2131492893;
        public static final int alert_layout = 2131492892;
        public static final int alert_nurmal_btn = 2131493019;
        public static final int alert_true_btn = 2131492894;
        public static final int baseName = 2131492930;
        /** 基本设置页面的返回按钮 */
        public static final int baseSetBtn_back = 2131492919;
        /** 基本设置页面的标题  */
        public static final int baseSetTitle = 2131492920;
        public static final int body = 2131493037;
        public static final int bottomButtonsContainer = 2131493106;
        public static final int bottomLayOut = 2131492932;
        public static final int bottomPadContainer = 2131493113;
        public static final int bottom_call_controls = 2131493099;
        public static final int bottom_layout = 2131492901;
        public static final int bottom_mackcall_controls = 2131493096;
        public static final int bottom_showdpad_controls = 2131493101;
        public static final int bottomlist = 2131493035;
        public static final int btnClose = 2131493086;
        public static final int btnSend = 2131493087;
        public static final int btn_back = 2131492865;
        public static final int btn_clear = 2131493066;
        public static final int btn_detail = 2131492908;
        public static final int btn_edit_friend = 2131493014;
        public static final int btn_invite = 2131493023;
        public static final int btn_layout = 2131492998;
        public static final int btn_load_app = 2131492868;
        public static final int btn_modify = 2131492959;
        public static final int btn_search_clear = 2131492890;
        public static final int btn_update_remark = 2131493020;
        /** 数字键盘按键0 */
        public static final int button0 = 2131492994;
        /** 数字键盘按键1 */
        public static final int button1 = 2131492984;
        /** 数字键盘按键2 */
        public static final int button2 = 2131492985;
        /** 数字键盘按键3 */
        public static final int button3 = 2131492986;
        /** 数字键盘按键4 */
        public static final int button4 = 2131492987;
        /** 数字键盘按键5 */
        public static final int button5 = 2131492988;
        /** 数字键盘按键6 */
        public static final int button6 = 2131492989;
        /** 数字键盘按键7 */
        public static final int button7 = 2131492990;
        /** 数字键盘按键8 */
        public static final int button8 = 2131492991;
        /** 数字键盘按键9 */
        public static final int button9 = 2131492992;
        /** 数字键盘按键# */
        public static final int buttonpound = 2131492995;
        /** 数字键盘按键* */
        public static final int buttonstar = 2131492993;
        public static final int byanscalltime = 2131492942;
        /** 呼叫提醒，呼叫次数 */
        public static final int byanscount = 2131492938;
        /** 呼叫提醒，呼叫详情  */
        public static final int byansdetial = 2131492939;
        public static final int byansleftlayout = 2131492935;
        /** 呼叫提醒，名字 */
        public static final int byansname = 2131492941;
        public static final int byansrightlayout = 2131492937;
        public static final int byanstoplayout = 2131492940;
        /** 呼叫提醒，呼叫类型 */
        public static final int byanstypeImage = 2131492936;
        public static final int calllogLayout = 2131492955;
        /** 呼叫记录界面的列表 */
        public static final int calllogList = 2131492956;
        /** 呼叫记录主页面的列表 */
        public static final int calllog_list = 2131493068;
        public static final int calltime = 2131492945;
        public static final int calltype = 2131492943;
        public static final int can_go_in_img = 2131493002;
        public static final int change_server_config = 2131493173;
        public static final int checkTitle = 2131492958;
        public static final int checkbtn_add = 2131492914;
        public static final int checkbtn_agree = 2131492915;
        public static final int checkbtn_back = 2131492957;
        public static final int checkbtn_cancel = 2131492934;
        public static final int checkbtn_ignore = 2131492917;
        public static final int checkbtn_ok = 2131492933;
        public static final int checkbtn_refuse = 2131492916;
        public static final int clearCallButton = 2131493100;
        public static final int clearCall_SButton = 2131493103;
        public static final int contactButton = 2131493110;
        public static final int contactImage = 2131492963;
        public static final int contact_btn_invite = 2131492969;
        public static final int contact_btn_search_clear = 2131492973;
        public static final int contact_detail_Title = 2131492946;
        public static final int contact_list = 2131493069;
        public static final int contact_loginTitle = 2131492968;
        /** 联系人界面的进度条 */
        public static final int contact_reloading_progress = 2131492970;
        /** 联系人界面的搜索框 */
        public static final int contact_searchText = 2131492972;
        public static final int contact_serchLayout = 2131492971;
        public static final int contact_topLayOut = 2131492967;
        public static final int content_layout = 2131493128;
        public static final int content_text = 2131493126;
        public static final int content_tv = 2131492931;
        public static final int continue_btn = 2131493043;
        public static final int country_list_view = 2131493007;
        public static final int country_text = 2131493003;
        public static final int declineCallButton = 2131493098;
        public static final int delLayout = 2131493195;
        public static final int del_btn = 2131493157;
        public static final int del_btn_false = 2131493148;
        public static final int del_btn_true = 2131493147;
        /** 好友的删除按钮 */
        public static final int del_friend_btn = 2131493021;
        public static final int deleteButton = 2131492982;
        public static final int desLayout = 2131493192;
        public static final int detail_layout = 2131492947;
        public static final int dialPad = 2131493072;
        public static final int dialog_layout = 2131493012;
        public static final int dialpadLayout = 2131493071;
        /** 拨打的号码 */
        public static final int digitsText = 2131492983;
        public static final int dpadButton = 2131493111;
        /** 通话时长 */
        public static final int elapsedTime = 2131493120;
        public static final int empty = 2131493041;
        public static final int empty_text = 2131493070;
        public static final int etEdit = 2131493095;
        public static final int feed_back_body = 2131493001;
        public static final int feed_back_btn = 2131492996;
        public static final int feed_back_num = 2131492999;
        public static final int feed_back_send_button = 2131493000;
        public static final int firstLayout = 2131492921;
        public static final int flPic = 2131493092;
        public static final int for_del_pic = 2131493152;
        public static final int for_last_time = 2131493158;
        public static final int for_name = 2131493159;
        public static final int for_no_read_num = 2131493160;
        public static final int forbody = 2131493161;
        public static final int forpic = 2131493156;
        public static final int forthLayout = 2131492927;
        public static final int free_call_btn = 2131492953;
        public static final int free_mns_btn = 2131492954;
        public static final int friend_btn_search_clear = 2131493025;
        public static final int friend_detail_Title = 2131493013;
        public static final int friend_searchText = 2131493024;
        public static final int gallery = 2131493028;
        public static final int grItemImage = 2131493031;
        public static final int grItemLayout = 2131493030;
        public static final int grTextTitle = 2131493033;
        public static final int grade_msg_title = 2131492997;
        public static final int grid = 2131493036;
        public static final int head_image = 2131492910;
        public static final int head_image_bg = 2131492909;
        public static final int hideDpadButton = 2131493102;
        /** 通话界面的保持按钮 */
        public static final int holdButton = 2131493108;
        public static final int image_go = 2131492902;
        public static final int image_layout = 2131492895;
        public static final int image_page = 2131493029;
        public static final int image_title = 2131493032;
        public static final int inCallControls = 2131493122;
        public static final int inCallInfo = 2131493121;
        public static final int incallDpad = 2131493114;
        public static final int info_layout = 2131493163;
        public static final int input_account_edit = 2131493167;
        public static final int input_account_label = 2131493166;
        public static final int input_chat_url = 2131493082;
        public static final int input_cm_url = 2131493083;
        public static final int input_password_edit = 2131493169;
        public static final int input_password_label = 2131493168;
        public static final int input_qyname_edit = 2131493165;
        public static final int input_qyname_label = 2131493164;
        public static final int input_ucm_url = 2131493080;
        public static final int input_weibocall_url = 2131493081;
        public static final int inputbody = 2131493078;
        public static final int inputcode_layout = 2131493073;
        public static final int inputperson = 2131493077;
        public static final int introductionBtn_back = 2131493174;
        public static final int introductionDes = 2131493194;
        public static final int introductionHeadImage = 2131493177;
        public static final int introductionItemDes = 2131493193;
        public static final int introductionItemNation = 2131493186;
        public static final int introductionItemPage = 2131493189;
        public static final int introductionItemSex = 2131493183;
        public static final int introductionItemTitle = 2131493180;
        public static final int introductionLoginTitle = 2131493175;
        public static final int introductionNameText = 2131493178;
        public static final int introductionNation = 2131493187;
        public static final int introductionNextLayOut = 2131493176;
        public static final int introductionPage = 2131493190;
        public static final int introductionRemark = 2131493182;
        public static final int introductionSex = 2131493184;
        public static final int introductionTopLayOut = 2131492864;
        public static final int inviteLayout = 2131492948;
        public static final int inviteTitle = 2131493040;
        public static final int invite_btn = 2131492949;
        /** 邀请好友界面返回按钮 */
        public static final int invitebtn_back = 2131493038;
        public static final int invitebtn_sumbit = 2131493039;
        public static final int invitefriendName = 2131492882;
        public static final int invitename = 2131493022;
        public static final int ipad_top_layout = 2131492981;
        public static final int itemTitle = 2131492974;
        public static final int ivDelPic = 2131493094;
        public static final int ivImage = 2131493093;
        public static final int line = 2131493008;
        public static final int lineLayout = 2131493191;
        public static final int llImage = 2131493088;
        public static final int ll_text_limit_unit = 2131493090;
        public static final int loadLayout = 2131493179;
        public static final int lockerIcon = 2131493124;
        public static final int lockerOverlay = 2131493123;
        public static final int loginTitle = 2131492906;
        public static final int login_btn = 2131493172;
        public static final int login_out_btn = 2131493058;
        public static final int login_out_layout = 2131493057;
        public static final int mainParent = 2131493034;
        public static final int main_layout = 2131493027;
        public static final int mainlayout = 2131492918;
        public static final int mediaSetList = 2131492922;
        public static final int menu_check_all = 2131493196;
        public static final int menu_check_cancel = 2131493197;
        public static final int menu_invite = 2131493198;
        public static final int mns_body = 2131493153;
        public static final int mns_main_layout = 2131493130;
        public static final int mns_time = 2131493151;
        public static final int moreset_Title = 2131493045;
        public static final int moreset_addWeiboFriendList = 2131493051;
        public static final int moreset_baseSetList = 2131493055;
        public static final int moreset_basesetlist_layout = 2131493054;
        public static final int moreset_inviteWeiboList = 2131493053;
        public static final int moreset_inviteWeibo_layout = 2131493052;
        public static final int moreset_network_layout = 2131493046;
        public static final int moreset_otherSetList = 2131493056;
        public static final int moreset_topLayOut = 2131493044;
        public static final int moreset_weiboList = 2131493050;
        public static final int moreset_weibolist_layout = 2131493049;
        public static final int msgText = 2131493011;
        public static final int muteButton = 2131493107;
        public static final int name = 2131492965;
        public static final int name_string = 2131492903;
        public static final int name_text = 2131492911;
        public static final int netSetList = 2131492924;
        /** 网络状态 */
        public static final int netWorkDetail = 2131493104;
        /** 网络标签 */
        public static final int netWorkLabel = 2131493105;
        public static final int networkLayout = 2131493116;
        public static final int network_imgtype = 2131493117;
        public static final int network_set = 2131493047;
        /** 网络状态  */
        public static final int network_textType = 2131493118;
        public static final int network_type = 2131493048;
        public static final int next_btn = 2131493010;
        public static final int number = 2131492975;
        public static final int numberList = 2131492962;
        public static final int numberListLayout = 2131492961;
        public static final int number_text = 2131493063;
        public static final int pageLayout = 2131493188;
        public static final int pastTime = 2131492944;
        public static final int phoneNumText = 2131493009;
        public static final int phoneNum_layout = 2131493006;
        public static final int phone_number = 2131492966;
        public static final int photo = 2131493115;
        public static final int progress_content = 2131492980;
        public static final int qzCallLayout = 2131492952;
        public static final int qzNumber = 2131492979;
        public static final int qzStatusImage = 2131492978;
        public static final int qzTitle = 2131492977;
        public static final int radio_group = 2131492913;
        public static final int record_loginTitle = 2131493065;
        public static final int record_reloading_progress = 2131493067;
        public static final int record_topLayOut = 2131493064;
        public static final int reloading_progress = 2131492907;
        public static final int remember_password_checkbox = 2131493170;
        public static final int remember_password_label = 2131493171;
        public static final int request_thing = 2131492900;
        public static final int reuqest_edit_text = 2131492912;
        public static final int rightButton = 2131493112;
        public static final int rlTitle = 2131493085;
        public static final int rlTotal = 2131493089;
        public static final int searchfriend_Title = 2131492885;
        public static final int searchfriend_btn_back = 2131492884;
        public static final int searchfriend_btn_search = 2131492888;
        public static final int searchfriend_qzCallLayout = 2131492887;
        public static final int searchfriend_reloading_progress = 2131492886;
        public static final int searchfriend_searchText = 2131492889;
        public static final int searchfriend_topLayOut = 2131492883;
        public static final int secondLayout = 2131492923;
        public static final int second_again_btn = 2131493076;
        public static final int second_authCodeText = 2131492879;
        public static final int second_btn_back = 2131492877;
        public static final int second_complete_btn = 2131493075;
        public static final int second_msgText = 2131493074;
        public static final int second_title_layout = 2131492876;
        public static final int sencendLayout = 2131493185;
        public static final int send_button = 2131493079;
        public static final int send_invite_btn = 2131492880;
        public static final int send_mns_img = 2131493026;
        public static final int setRemarkButton = 2131493181;
        public static final int slashMainLayout = 2131493042;
        public static final int speakerButton = 2131493109;
        public static final int stateSetList = 2131492926;
        public static final int statusImage_call = 2131492964;
        public static final int submit_button = 2131493084;
        public static final int systemSetList = 2131492928;
        public static final int system_msg_content = 2131493129;
        public static final int system_time = 2131493127;
        public static final int takeCallButton = 2131493097;
        public static final int talkmessage_addfriend = 2131493154;
        public static final int talkmessage_back_btn = 2131493139;
        public static final int talkmessage_btn_edit = 2131493140;
        public static final int talkmessage_call = 2131493143;
        public static final int talkmessage_checkdel_Layout = 2131493146;
        public static final int talkmessage_checkdel_topLayout = 2131493149;
        public static final int talkmessage_editLayout = 2131493142;
        public static final int talkmessage_forbody = 2131493145;
        public static final int talkmessage_forfriend = 2131493155;
        public static final int talkmessage_list = 2131493150;
        public static final int talkmessage_loginTitle = 2131493141;
        public static final int talkmessage_send = 2131493144;
        public static final int talkmessage_topLayOut = 2131493138;
        public static final int talkmessage_top_progressBar = 2131493137;
        public static final int talkmns_btn_clear = 2131493132;
        public static final int talkmns_btn_create = 2131493134;
        public static final int talkmns_list = 2131493135;
        public static final int talkmns_loginTitle = 2131493133;
        public static final int talkmns_no_list_text = 2131493136;
        public static final int talkmns_topLayOut = 2131493131;
        public static final int tentList = 2131493018;
        public static final int tentListLayout = 2131493017;
        public static final int text_to_input = 2131493005;
        public static final int thirdLayout = 2131492925;
        public static final int time = 2131492899;
        public static final int title = 2131493119;
        public static final int title_layout = 2131493004;
        public static final int title_text = 2131493125;
        public static final int topLayOut = 2131492905;
        public static final int top_layout = 2131492896;
        public static final int tv_text_limit = 2131493091;
        public static final int typeImage = 2131492897;
        public static final int typeName = 2131492898;
        public static final int type_thing = 2131492904;
        public static final int uc_call_btn = 2131492976;
        public static final int ucc_login_title_layout = 2131493162;
        public static final int web_link_agreement = 2131492867;
        public static final int weiboList = 2131493016;
        public static final int weiboListLayout = 2131493015;
        public static final int weibo_Layout = 2131493059;
        public static final int weibo_band_btn = 2131493062;
        public static final int weibo_btn = 2131493061;
        public static final int weibo_ico = 2131493060;
        public static final int weibo_text = 2131492960;
        public static final int widget_checkbox = 2131492929;
    }

    public static final class layout {
        public static final int about_main = 2130903040;
        /** 添加好友界面 */
        public static final int addfriend_main = 2130903041;
        public static final int addfriend_mns_main = 2130903042;
        /** 添加好友界面搜索结果的单个项目 */
        public static final int addfriend_search_item = 2130903043;
        /** 添加好友搜索页面 */
        public static final int addfriend_search_main = 2130903044;
        /** 弹出的alert信息对话框 */
        public static final int alert_dialog_layout = 2130903045;
        /** 申请好友消息的单个项目 */
        public static final int apply_friend_item = 2130903046;
        /** 申请好友消息列表界面 */
        public static final int apply_friend_main_layout = 2130903047;
        /** 申请好友消息界面 */
        public static final int apply_friend_msg_main = 2130903048;
        /** 基本设置页面界面 */
        public static final int base_set = 2130903049;
        /** 基本设置页面的条目 */
        public static final int base_set_item = 2130903050;
        /** 通话 弹出对话框  */
        public static final int call_alert_layout = 2130903051;
        public static final int call_log_by_ans_item = 2130903052;
        public static final int call_log_footview = 2130903053;
        public static final int call_log_headview = 2130903054;
        /** 呼叫记录的单项 */
        public static final int call_log_item = 2130903055;
        public static final int calllog_contact_detail_card = 2130903056;
        public static final int check_friend_main = 2130903057;
        public static final int contact_detail_card = 2130903058;
        /** 联系人的单个联系人条目 */
        public static final int contact_item = 2130903059;
        /** 联系人的主布局 */
        public static final int contact_main_layout = 2130903060;
        /** 联系人条目中包含的电话号码条目 */
        public static final int contact_number_item = 2130903061;
        /** 联系人条目中包含的亲指号码 */
        public static final int contact_qznumber_item = 2130903062;
        public static final int dialog_layout = 2130903063;
        public static final int dialpad = 2130903064;
        /** 反馈界面 */
        public static final int feedbacklayout = 2130903065;
        public static final int first_country_item = 2130903066;
        public static final int first_main = 2130903067;
        public static final int friend_detail_card = 2130903068;
        /** 好友列表界面的底部 */
        public static final int friend_foot_item = 2130903069;
        /** 好友的单个条目 */
        public static final int friend_item = 2130903070;
        /** 好友列表界面 */
        public static final int friend_main_layout = 2130903071;
        public static final int friend_send_mns_item = 2130903072;
        public static final int friend_send_mns_layout = 2130903073;
        public static final int gallery_main = 2130903074;
        public static final int home_grid_view_item = 2130903075;
        public static final int home_layout = 2130903076;
        public static final int invite_contact_item = 2130903077;
        public static final int invite_contact_main = 2130903078;
        public static final int invite_friend_item = 2130903079;
        public static final int invite_friend_main = 2130903080;
        public static final int load_friend_main = 2130903081;
        public static final int main = 2130903082;
        /** 设置页面界面 */
        public static final int moreset_main = 2130903083;
        public static final int moreset_weibo_addr_item = 2130903084;
        public static final int moreset_weibo_item = 2130903085;
        public static final int progressbar_layout = 2130903086;
        public static final int record_main_layout = 2130903087;
        public static final int second_main = 2130903088;
        public static final int send_invite_layout = 2130903089;
        public static final int server_address_layout = 2130903090;
        public static final int share_mblog_view = 2130903091;
        public static final int sina_auth_main = 2130903092;
        public static final int softphone_in_call_controls = 2130903093;
        public static final int softphone_in_call_dpad = 2130903094;
        public static final int softphone_in_call_info = 2130903095;
        public static final int softphone_in_call_main = 2130903096;
        public static final int system_alert_layout = 2130903097;
        /** 系统消息 */
        public static final int system_msg_item = 2130903098;
        public static final int system_msg_main_layout = 2130903099;
        public static final int talkmns_main_layout = 2130903100;
        /** 短信对话界面的顶部  */
        public static final int talkmns_message_headview = 2130903101;
        /** 短信对话界面 */
        public static final int talkmns_message_layout = 2130903102;
        public static final int talkmns_message_receive_layout = 2130903103;
        public static final int talkmns_message_send_layout = 2130903104;
        public static final int talkmns_new_message_layout = 2130903105;
        /** 短信列表单个短信条目 */
        public static final int talkmns_sesson_item = 2130903106;
        /** ucc 登录界面 */
        public static final int ucc_login = 2130903107;
        public static final int weibo_friend_introduction_main = 2130903108;
    }

    public static final class menu {
        public static final int menu_check = 2131427328;
        public static final int menu_load = 2131427329;
    }

    public static final class raw {
        public static final int talking_stop = 2131034112;
    }

    public static final class string {
        public static final int about = 2131230958;
        /** 检查版本  */
        public static final int about_check = 2131231012;
        /** 检测版本失败 */
        public static final int about_check_error = 2131231011;
        public static final int about_load = 2131230850;
        /** 关于我们 */
        public static final int about_us = 2131230849;
        /** 软件版本号 */
        public static final int about_version = 2131230846;
        /** 帐号或密码错误 */
        public static final int account_or_password_error = 2131231021;
        public static final int add_call = 2131230742;
        /** 添加好友的步骤 */
        public static final int add_friend_step = 2131230807;
        public static final int add_invite_msg = 2131230870;
        public static final int add_weibo_friend = 2131230832;
        public static final int addfriend_main_title = 2131230899;
        /** apk下载失败，请检查网络设置 */
        public static final int apk_error_msg = 2131230813;
        public static final int app_load = 2131231013;
        public static final int app_name = 2131230725;
        public static final int app_update_title = 2131231014;
        /** 申请好友消息界面标题 */
        public static final int apply_friend_main_title = 2131230814;
        public static final int apply_refuse = 2131231010;
        public static final int attention = 2131230720;
        /** 认证失败 */
        public static final int auth_code_error_msg = 2131230972;
        /** 安码不正确 */
        public static final int auth_code_text_error_msg = 2131230977;
        /** 后台处理错误码  */
        public static final int back_error_msg = 2131230948;
        public static final int back_reply_add_msg = 2131230773;
        /** 同意 */
        public static final int back_reply_agree_msg = 2131230770;
        public static final int back_reply_ignore_msg = 2131230772;
        /** 处理请求时提示请等待，正在处理 */
        public static final int back_reply_msg = 2131230769;
        public static final int back_reply_refuse_msg = 2131230771;
        /** 正在发送请求 */
        public static final int back_request_add_msg = 2131230947;
        /** 同意 */
        public static final int back_request_agree_msg = 2131230944;
        public static final int back_request_ignore_msg = 2131230946;
        public static final int back_request_msg = 2131230932;
        public static final int back_request_refuse_msg = 2131230945;
        public static final int base_dial_tone = 2131230887;
        public static final int base_get_msg_ring = 2131230888;
        public static final int base_get_msg_vibrator = 2131230889;
        public static final int base_network = 2131230890;
        public static final int base_set_back = 2131230844;
        /** 绑定失败 */
        public static final int bind_failed = 2131230987;
        /** 绑定成功 */
        public static final int bind_success = 2131230986;
        public static final int bluetooth = 2131230739;
        public static final int callDetailsDurationFormat = 2131230902;
        public static final int call_log_footview_text = 2131230809;
        public static final int call_log_headview_text = 2131230810;
        public static final int call_log_list = 2131230821;
        public static final int call_state_calling = 2131230743;
        public static final int call_state_confirmed = 2131230744;
        public static final int call_state_connecting = 2131230746;
        public static final int call_state_disconnected = 2131230747;
        public static final int call_state_early = 2131230748;
        public static final int call_state_incoming = 2131230749;
        public static final int call_state_noticing = 2131230745;
        public static final int call_state_null = 2131230750;
        public static final int callin = 2131230903;
        public static final int calllog_clear_text = 2131230867;
        public static final int callout = 2131230904;
        /** “取消”按钮 */
        public static final int cancel = 2131230723;
        public static final int cancel_message = 2131230855;
        /** 切换服务器地址 */
        public static final int change_server_config_text = 2131231027;
        public static final int check_all = 2131230921;
        /** 取消  */
        public static final int check_cancel = 2131230926;
        public static final int check_invite = 2131230922;
        public static final int check_invite_mns = 2131230924;
        public static final int check_invite_weibo = 2131230923;
        public static final int check_list = 2131230928;
        public static final int check_load = 2131230925;
        public static final int clear_call = 2131230735;
        /** 取消 */
        public static final int clear_mns_cancl = 2131230992;
        public static final int clear_mns_ok = 2131230991;
        /** 客户端协议异常 */
        public static final int client_protocol_exception = 2131230975;
        /** “关闭”按钮 */
        public static final int close = 2131230727;
        public static final int close_error = 2131230957;
        public static final int complete_again = 2131230805;
        public static final int complete_again_normal = 2131230806;
        public static final int complete_step = 2131230803;
        public static final int complete_wait = 2131230804;
        /** 服务器连接超时 */
        public static final int connect_timeout_exception = 2131230973;
        public static final int connect_unknownhost_exception = 2131230976;
        public static final int contact_name = 2131230768;
        /** 通讯录 */
        public static final int contact_text = 2131230918;
        public static final int content_main_title = 2131230822;
        public static final int continue_str = 2131230808;
        public static final int dail_to_invite = 2131230801;
        public static final int dail_to_invite_msg = 2131230800;
        public static final int decline_call = 2131230734;
        public static final int del_btn_false_text = 2131230852;
        public static final int del_btn_true_text = 2131230851;
        public static final int del_friend = 2131230995;
        public static final int del_friend_cancl = 2131230996;
        public static final int del_friend_ok = 2131230994;
        public static final int del_friend_text = 2131230872;
        public static final int del_pic = 2131230732;
        /**  “删除”按钮 */
        public static final int delete_all = 2131230721;
        public static final int detail_back_text = 2131230864;
        public static final int detail_modify_text = 2131230866;
        public static final int detail_show_text = 2131230868;
        public static final int detail_title = 2131230865;
        public static final int dialpad = 2131230738;
        public static final int do_get_code_more = 2131230966;
        public static final int download = 2131230811;
        public static final int edit_authcode_msg = 2131230816;
        public static final int edit_friend = 2131230884;
        public static final int edittext = 2131230862;
        public static final int edittext_ok = 2131230863;
        public static final int exit = 2131230955;
        public static final int exit_alive_service = 2131230894;
        public static final int feed = 2131230956;
        public static final int feed_send_fail = 2131230897;
        public static final int feed_send_ok = 2131230896;
        public static final int first_page_msg = 2131230817;
        public static final int first_page_title = 2131230798;
        public static final int first_progressDialog = 2131230961;
        public static final int free_call = 2131230949;
        public static final int free_mns = 2131230950;
        public static final int friend_invite_btn_text = 2131230882;
        public static final int friend_main_title = 2131230823;
        public static final int friend_new_register_msg = 2131230774;
        public static final int gd_contacts_title = 2131230791;
        public static final int gd_friend_title = 2131230790;
        public static final int gd_mns_title = 2131230792;
        public static final int gd_record_title = 2131230789;
        public static final int gd_set_title = 2131230793;
        public static final int get_ucm_token_server_error_msg = 2131230970;
        public static final int go_to_friend = 2131230901;
        public static final int grade_msg = 2131230847;
        public static final int grade_send = 2131230895;
        public static final int have_new_version = 2131230853;
        public static final int hello = 2131230724;
        public static final int hint_ipad_edit = 2131230797;
        public static final int hint_message = 2131230856;
        public static final int hold = 2131230751;
        public static final int input_account_text = 2131231018;
        public static final int input_password_text = 2131231019;
        public static final int input_qyname_text = 2131231017;
        public static final int introduction_Des = 2131230914;
        public static final int introduction_Page = 2131230913;
        public static final int introduction_nation = 2131230912;
        public static final int introduction_remark = 2131230910;
        public static final int introduction_sex = 2131230911;
        public static final int introduction_title = 2131230909;
        public static final int invite = 2131230836;
        public static final int invite_add_msg = 2131230871;
        public static final int invite_addr_friend = 2131230834;
        public static final int invite_btn_text = 2131230886;
        /** 邀请失败 */
        public static final int invite_error_msg = 2131230979;
        public static final int invite_list = 2131230927;
        public static final int invite_mns_page_msg = 2131230819;
        public static final int invite_msg = 2131230869;
        public static final int invite_sina_friend = 2131230835;
        public static final int invite_success_msg = 2131230978;
        /** 邀请好友 */
        public static final int invite_tent_friend = 2131230838;
        public static final int invite_to_weibo = 2131230938;
        public static final int inviter_empty = 2131230929;
        public static final int isGsmCallIsWorking = 2131230786;
        public static final int load_empty = 2131230930;
        public static final int load_error_msg = 2131230776;
        public static final int load_sina_friend = 2131230837;
        public static final int load_sina_friend_data = 2131231003;
        public static final int load_success_msg = 2131230775;
        public static final int load_tent_friend = 2131230839;
        public static final int load_weibo_friend = 2131230833;
        public static final int login_btn_text = 2131231020;
        public static final int login_out_alert_false_text = 2131230875;
        public static final int login_out_alert_true_text = 2131230874;
        public static final int login_out_text = 2131230873;
        public static final int login_ucm_general_failure = 2131230971;
        public static final int man = 2131230777;
        public static final int meeting = 2131230767;
        public static final int message_add_friend = 2131230858;
        public static final int message_add_friend_hint = 2131230859;
        public static final int message_gateway_error_msg = 2131230965;
        public static final int mns_goto_create = 2131230920;
        public static final int mns_no_text = 2131230885;
        public static final int mobile_phone = 2131230827;
        public static final int moreset_main_title = 2131230825;
        public static final int msg = 2131230951;
        public static final int msg_apply = 2131230781;
        public static final int msg_ask_for_make_friend_failed = 2131230998;
        public static final int msg_ask_for_make_friend_ok = 2131230997;
        public static final int msg_del_friend_failed = 2131231000;
        public static final int msg_del_friend_ok = 2131230999;
        public static final int msg_onlong_click_copy = 2131231006;
        public static final int msg_system = 2131230780;
        public static final int msg_update_remark_failed = 2131231002;
        public static final int msg_update_remark_ok = 2131231001;
        public static final int mute = 2131230741;
        public static final int net_call_msg = 2131230766;
        public static final int net_do_call_go = 2131230983;
        public static final int net_do_call_msg = 2131230984;
        public static final int net_unable_do_call_msg = 2131230985;
        /** 差 */
        public static final int network_bad = 2131230763;
        public static final int network_disconnect_dialog_msg = 2131230952;
        public static final int network_disconnect_msg = 2131230981;
        public static final int network_good = 2131230765;
        public static final int network_mobile_disconnect_msg = 2131230982;
        public static final int network_numal = 2131230764;
        public static final int network_set_text = 2131230939;
        public static final int network_string = 2131230762;
        public static final int network_type_2g = 2131230941;
        public static final int network_type_null = 2131230940;
        public static final int next_step = 2131230820;
        public static final int no_addr_account = 2131230831;
        public static final int no_mns_num = 2131230943;
        public static final int no_readnum = 2131230788;
        public static final int no_sina_weibo = 2131230829;
        public static final int no_tent_weibo = 2131230830;
        public static final int nocall = 2131230905;
        public static final int nocallnum = 2131230787;
        public static final int not_meet_phone_number_roles = 2131230964;
        public static final int not_start_zero_phone_number = 2131230963;
        public static final int notif_title = 2131230755;
        public static final int now_get_text = 2131230907;
        public static final int now_requset_text = 2131230908;
        /** “确定”按钮 */
        public static final int ok = 2131230722;
        public static final int operation = 2131230990;
        /** 挂机 */
        public static final int over_call = 2131230736;
        public static final int phone_number_cotain_countrycode_msg = 2131230954;
        /** 您输入的手机号为空 */
        public static final int phone_number_empty_msg = 2131230815;
        public static final int phone_number_error_msg = 2131230960;
        public static final int phone_number_send_error_msg = 2131230968;
        public static final int phone_type_home = 2131230879;
        public static final int phone_type_mobile = 2131230878;
        public static final int phone_type_other = 2131230881;
        public static final int phone_type_work = 2131230880;
        public static final int please_login = 2131230729;
        /** 隐私条款 */
        public static final int privacy_agreement = 2131230845;
        public static final int progress_text = 2131230906;
        public static final int push_friend_status = 2131230891;
        public static final int qingzhiuc_name = 2131230840;
        /** 呼亲指 */
        public static final int qz_call = 2131230877;
        public static final int radio_button_text1 = 2131231007;
        public static final int radio_button_text2 = 2131231008;
        public static final int radio_button_text3 = 2131231009;
        public static final int recentCalls_empty = 2131230826;
        public static final int remember_password_text = 2131230812;
        public static final int request_msg_string = 2131230782;
        public static final int search_addfriend_msg = 2131230795;
        public static final int search_btn_text = 2131230900;
        public static final int search_contact_msg = 2131230794;
        public static final int search_friend_msg = 2131230796;
        /** 搜索长度错误 */
        public static final int search_length = 2131230980;
        public static final int second_page_msg = 2131230818;
        public static final int second_page_title = 2131230802;
        public static final int second_progressDialog = 2131230962;
        public static final int secretary_description = 2131230761;
        public static final int secretary_linenumber = 2131230758;
        public static final int secretary_location = 2131230760;
        public static final int secretary_name = 2131230757;
        public static final int secretary_qzid = 2131230759;
        public static final int secretary_weibouid = 2131230756;
        public static final int select_country = 2131230854;
        public static final int send = 2131230726;
        public static final int send_failed = 2131230731;
        public static final int send_invite_sms = 2131231015;
        public static final int send_message = 2131230857;
        public static final int send_sucess = 2131230730;
        public static final int server_address_callmanager_port = 2131231026;
        public static final int server_address_callmanager_url = 2131231025;
        public static final int server_address_chatserver_url = 2131231024;
        public static final int server_address_set = 2131230843;
        public static final int server_address_ucm_url = 2131231022;
        public static final int server_address_weibocall_url = 2131231023;
        public static final int server_busy = 2131230967;
        public static final int serverconfig_error = 2131230799;
        public static final int set = 2131230953;
        public static final int set_text = 2131230919;
        public static final int share_dialog_title = 2131230728;
        public static final int show_notifications_icon = 2131230892;
        public static final int sina_auth_failed = 2131230931;
        public static final int sina_name = 2131230783;
        public static final int sina_oauth_timeout = 2131230828;
        /** “扬声器”按钮 */
        public static final int speaker = 2131230740;
        /** 自动运行 */
        public static final int startup_auto_run = 2131230893;
        public static final int system_addr_msg = 2131231004;
        public static final int system_sina_msg = 2131231005;
        public static final int take_call = 2131230733;
        /** 删除 */
        public static final int talkmns_del = 2131230959;
        public static final int talkmns_main_title = 2131230824;
        public static final int tip_only_one_call = 2131230754;
        public static final int to_del_apply_mns = 2131230935;
        public static final int to_del_friend_mns = 2131230933;
        public static final int to_del_mns = 2131230937;
        /** 正在删除 */
        public static final int to_del_system_mns = 2131230934;
        public static final int to_get_contact_faild = 2131230936;
        public static final int to_us_advise = 2131230898;
        /** “今天” */
        public static final int today = 2131230860;
        public static final int touch_lock = 2131230737;
        public static final int ucc_login_title = 2131231016;
        /** 退出登录 */
        public static final int ucc_logout = 2131230841;
        public static final int ucm_account_or_password_error_msg = 2131230969;
        public static final int unbind_do = 2131230993;
        public static final int unbind_failed = 2131230989;
        /** 解除绑定 */
        public static final int unbind_friend_text = 2131230876;
        public static final int unbind_success = 2131230988;
        public static final int unhold = 2131230752;
        public static final int unknown = 2131230779;
        public static final int unknown_friend = 2131230784;
        public static final int unsupport_encoding_exception = 2131230974;
        public static final int update_remark = 2131230883;
        public static final int use_help = 2131230848;
        public static final int user_base_set = 2131230842;
        public static final int weibo_bind = 2131230915;
        public static final int weibo_call = 2131230753;
        public static final int weibo_text = 2131230917;
        public static final int weibo_unbind = 2131230916;
        public static final int weibocall_weibo_name = 2131230785;
        public static final int weibocallservices = 2131230942;
        public static final int woman = 2131230778;
        public static final int yesterday = 2131230861;
    }

    public static final class style {
        public static final int ContentOverlay = 2131296256;
        public static final int DialPadButtonCenter = 2131296264;
        public static final int DialPadButtonLeft = 2131296261;
        public static final int DialPadButtonRight = 2131296265;
        public static final int DialPadHeightRowMdip = 2131296263;
        public static final int DialPadRow = 2131296267;
        public static final int DialPadRowEditLayout = 2131296266;
        public static final int DialPadRowSmall = 2131296268;
        /** 复选框样式 */
        public static final int MyCheckBox = 2131296269;
        public static final int MyRadioButton = 2131296270;
        public static final int SoftphoneDialPadButton = 2131296262;
        public static final int TalkDelCheckBox = 2131296274;
        public static final int TalkMsgDelCheckBox = 2131296275;
        public static final int TextAppearance_SlidingTabActive = 2131296259;
        public static final int TextAppearance_SlidingTabNormal = 2131296258;
        public static final int Theme = 2131296260;
        public static final int activity_translucent = 2131296273;
        public static final int animStyle = 2131296271;
        public static final int list_left_column = 2131296257;
        public static final int progressStyle = 2131296272;
    }
}
