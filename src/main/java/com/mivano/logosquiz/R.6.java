package com.mivano.logosquiz;

public final class R {
	public static final class string {
		public static final int common_google_play_services_enable_button=0x7f060007;
		public static final int common_google_play_services_enable_text=0x7f060006;
		public static final int common_google_play_services_enable_title=0x7f060005;
		public static final int common_google_play_services_install_button=0x7f060004;
		public static final int common_google_play_services_install_text_phone=0x7f060002;
		public static final int common_google_play_services_install_text_tablet=0x7f060003;
		public static final int common_google_play_services_install_title=0x7f060001;
		public static final int common_google_play_services_invalid_account_text=0x7f06000d;
		public static final int common_google_play_services_invalid_account_title=0x7f06000c;
		public static final int common_google_play_services_network_error_text=0x7f06000b;
		public static final int common_google_play_services_network_error_title=0x7f06000a;
		public static final int common_google_play_services_unknown_issue=0x7f06000e;
		public static final int common_google_play_services_unsupported_date_text=0x7f060011;
		public static final int common_google_play_services_unsupported_text=0x7f060010;
		public static final int common_google_play_services_unsupported_title=0x7f06000f;
		public static final int common_google_play_services_update_button=0x7f060012;
		public static final int common_google_play_services_update_text=0x7f060009;
		public static final int common_google_play_services_update_title=0x7f060008;
		public static final int common_signin_button_text=0x7f060013;
		public static final int common_signin_button_text_long=0x7f060014;
		public static final int com_facebook_placepicker_subtitle_format=0x7f060026;
		public static final int com_facebook_placepicker_subtitle_were_here_only_format=0x7f060028;
		public static final int com_facebook_requesterror_password_changed=0x7f060031;
		public static final int com_facebook_requesterror_permissions=0x7f060033;
		public static final int com_facebook_requesterror_reconnect=0x7f060032;
		public static final int com_facebook_requesterror_relogin=0x7f060030;
		public static final int com_facebook_requesterror_web_login=0x7f06002f;
		public static final int com_facebook_usersettingsfragment_log_in_button=0x7f060023;
		public static final int com_facebook_usersettingsfragment_logged_in=0x7f060024;
		public static final int com_facebook_usersettingsfragment_not_logged_in=0x7f060025;
		public static final int connecting=0x7f0600b5;
		public static final int contact_email=0x7f060066;
		public static final int correct=0x7f0600a1;
		public static final int correct_view_close=0x7f060137;
		public static final int correct_view_correct=0x7f060136;
		public static final int correct_view_perfect=0x7f060138;
		public static final int correct_view_total_score=0x7f060139;
		public static final int crear_perfil=0x7f06009a;
		public static final int creating=0x7f0600b7;
		public static final int databaseVersion=0x7f060037;
		public static final int default_profile=0x7f060064;
		public static final int delegate_shared_achievement=0x7f060101;
		public static final int delegate_shared_level_finished_text=0x7f0600ff;
		public static final int delegate_shared_level_finished_title=0x7f0600fe;
		public static final int delegate_shared_level_rushed_text=0x7f060171;
		public static final int delegate_shared_level_rushed_title=0x7f060170;
		public static final int delegate_shared_level_unlock_text=0x7f0600fd;
		public static final int delegate_shared_level_unlock_title=0x7f0600fc;
		public static final int delegate_shared_not_available=0x7f060100;
		public static final int delegate_shared_tutorial_title=0x7f060102;
		public static final int deleting=0x7f0600b8;
		public static final int dialog_ask_fb_desc=0x7f060167;
		public static final int dialog_ask_fb_title=0x7f060166;
		public static final int dialog_friend_is_you=0x7f0601aa;
		public static final int dialog_friend_previously_added=0x7f0601a9;
		public static final int dialog_friend_previously_info=0x7f0601a8;
		public static final int dialog_set_recovery_email_subtitle=0x7f06018e;
		public static final int dialog_set_recovery_email_title=0x7f06018d;
		public static final int dialog_set_username_in_use=0x7f060196;
		public static final int dialog_set_username_prev_registered=0x7f060195;
		public static final int dialog_set_username_subtitle=0x7f060193;
		public static final int dialog_set_username_title=0x7f060192;
		public static final int dialog_set_username_title_error=0x7f060194;
		public static final int dialog_update_recovery_email_subtitle1=0x7f060190;
		public static final int dialog_update_recovery_email_subtitle2=0x7f060191;
		public static final int dialog_update_recovery_email_title=0x7f06018f;
		public static final int dialog_user_previously_registered_another=0x7f060189;
		public static final int dialog_user_previously_registered_enter_code=0x7f06018b;
		public static final int dialog_user_previously_registered_instructions=0x7f06018c;
		public static final int dialog_user_previously_registered_recover=0x7f06018a;
		public static final int dialog_user_previously_registered_recoverable_text=0x7f060188;
		public static final int dialog_user_previously_registered_text=0x7f060187;
		public static final int dialog_user_previously_registered_title=0x7f060186;
		public static final int error_cantconnect=0x7f0600ab;
		public static final int error_wrongparameters=0x7f0600ad;
		public static final int error_wrongresponseformat=0x7f0600ac;
		public static final int error_wrongserverresponse=0x7f0600aa;
		public static final int facebook=0x7f0600bd;
		public static final int facebook_app_namespace=0x7f06003b;
		public static final int facebook_error_title=0x7f060159;
		public static final int facebook_loading_askinglogo=0x7f060125;
		public static final int facebook_manager_fb_error=0x7f060124;
		public static final int facebook_manager_fb_image_uploaded_text=0x7f060123;
		public static final int facebook_manager_fb_image_uploaded_title=0x7f060122;
		public static final int facebook_manager_fb_status_description=0x7f06011f;
		public static final int facebook_manager_fb_status_link=0x7f060153;
		public static final int facebook_manager_fb_status_updated_text=0x7f060121;
		public static final int facebook_manager_fb_status_updated_title=0x7f060120;
		public static final int facebook_page_id=0x7f06003a;
		public static final int facebook_score_publish_content=0x7f060145;
		public static final int facebook_session_confirmation=0x7f060158;
		public static final int facebook_timeout=0x7f060127;
		public static final int facebook_updatingstatus=0x7f060126;
		public static final int falloEnvioFacebook=0x7f060162;
		public static final int falloEnvioFacebookMaximo=0x7f060163;
		public static final int falloEnvioTwitter=0x7f060160;
		public static final int falloEnvioTwitterDuplicado=0x7f060161;
		public static final int follow_success=0x7f060109;
		public static final int following_QuizEngine=0x7f060108;
		public static final int game_1_name=0x7f060060;
		public static final int game_1_package=0x7f060061;
		public static final int game_2_name=0x7f060062;
		public static final int game_2_package=0x7f060063;
		public static final int gamecircle_disconnected=0x7f06016d;
		public static final int go=0x7f0601a2;
		public static final int hint_max_font_size=0x7f0601b0;
		public static final int hints_toogle=0x7f060164;
		public static final int hud_loading=0x7f060169;
		public static final int hud_loading_achievement=0x7f06016f;
		public static final int incorrect=0x7f0600a2;
		public static final int index_already_removed_ads_text=0x7f0600c3;
		public static final int index_already_removed_ads_title=0x7f0600c2;
		public static final int index_remove_ads=0x7f0600bf;
		public static final int index_remove_ads_complete_text=0x7f06016a;
		public static final int index_remove_ads_complete_title=0x7f060141;
		public static final int index_remove_ads_title=0x7f0600c1;
		public static final int index_restore=0x7f0600c0;
		public static final int index_shop_title=0x7f0600be;
		public static final int index_subtitle=0x7f060140;
		public static final int index_title=0x7f06013f;
		public static final int level_activity_keyboard_check_text=0x7f06009f;
		public static final int level_activity_keyboard_space_text=0x7f06009e;
		public static final int level_preview_coming_soon_title=0x7f06012a;
		public static final int level_preview_con_not_make_payments_text=0x7f06012c;
		public static final int level_preview_con_not_make_payments_title=0x7f06012b;
		public static final int level_preview_get_more_hints_title=0x7f060129;
		public static final int level_preview_score=0x7f060128;
		public static final int level_selector_hits_needed=0x7f0600f5;
		public static final int levels_activity_item_button_text=0x7f06009d;
		public static final int levels_activity_item_level_text=0x7f06016c;
		public static final int levels_activity_title=0x7f06009c;
		public static final int levelselector_coming_soon_text=0x7f060154;
		public static final int loading=0x7f0600b3;
		public static final int login_twitter_title=0x7f0600ba;
		public static final int main_activity_multiplayer_play_button=0x7f060172;
		public static final int main_activity_options_button=0x7f060082;
		public static final int main_activity_play_button=0x7f060083;
		public static final int main_activity_store_button=0x7f060081;
		public static final int multiplayer_account_settings=0x7f060174;
		public static final int multiplayer_already_sign_up=0x7f06017b;
		public static final int multiplayer_choose_avatar=0x7f060175;
		public static final int multiplayer_choose_powerup=0x7f060176;
		public static final int multiplayer_connect_facebook=0x7f060178;
		public static final int multiplayer_email=0x7f06017a;
		public static final int multiplayer_how_do_you_want=0x7f060177;
		public static final int multiplayer_login=0x7f06017c;
		public static final int multiplayer_login_email=0x7f06017f;
		public static final int multiplayer_multiplayer=0x7f060173;
		public static final int multiplayer_or=0x7f060179;
		public static final int multiplayer_recover_button=0x7f060185;
		public static final int multiplayer_recover_password=0x7f060184;
		public static final int multiplayer_recover_password_title=0x7f060183;
		public static final int multiplayer_register_button=0x7f060180;
		public static final int multiplayer_sign_up_email=0x7f06017d;
		public static final int multiplayer_signup_create=0x7f06017e;
		public static final int no=0x7f06015f;
		public static final int no_internet=0x7f06015d;
		public static final int no_internet_ok=0x7f0601ad;
		public static final int no_internet_title=0x7f060168;
		public static final int no_memory_error_text=0x7f060068;
		public static final int no_memory_error_title=0x7f060067;
		public static final int ok=0x7f0601a1;
		public static final int options_activity_error_profile_dialog_cancel_button=0x7f060090;
		public static final int options_activity_info_title=0x7f060086;
		public static final int options_activity_new_profile_dialog_cancel=0x7f06008e;
		public static final int options_activity_new_profile_dialog_create=0x7f06008f;
		public static final int options_activity_new_profile_dialog_subtitle=0x7f06008d;
		public static final int options_activity_new_profile_dialog_title=0x7f06008c;
		public static final int options_activity_new_profile_hint=0x7f060092;
		public static final int options_activity_options_title=0x7f060084;
		public static final int options_activity_other_title=0x7f060087;
		public static final int options_activity_profile_delete_button=0x7f06008b;
		public static final int options_activity_profile_listview_item_active=0x7f060091;
		public static final int options_activity_profile_load_button=0x7f06008a;
		public static final int options_activity_profile_new_button=0x7f060089;
		public static final int options_activity_profile_title=0x7f060088;
		public static final int options_activity_search_points=0x7f06009b;
		public static final int options_activity_social_title=0x7f060085;
		public static final int options_loggued_as=0x7f060098;
		public static final int options_logout_success=0x7f060099;
		public static final int options_tweet_loading=0x7f060094;
		public static final int options_tweet_question=0x7f060097;
		public static final int options_tweet_score_publish_content=0x7f060093;
		public static final int options_tweet_success=0x7f060095;
		public static final int options_tweet_title=0x7f060096;
		public static final int perfect=0x7f0600a3;
		public static final int powerup_bomb=0x7f060197;
		public static final int powerup_bomb_desc=0x7f06019c;
		public static final int powerup_disorder=0x7f060198;
		public static final int powerup_disorder_desc=0x7f06019d;
		public static final int powerup_distort=0x7f060199;
		public static final int powerup_distort_desc=0x7f06019e;
		public static final int powerup_mch=0x7f06019a;
		public static final int powerup_mch_desc=0x7f06019f;
		public static final int powerup_thunder=0x7f06019b;
		public static final int powerup_thunder_desc=0x7f0601a0;
		public static final int push_extra_coins_title=0x7f0601ab;
		public static final int push_game_suggestion_title=0x7f0601ac;
		public static final int question_activity_keyboard_weight=0x7f0601af;
		public static final int question_activity_superior_weight=0x7f0601ae;
		public static final int question_ask_on_facebook_text=0x7f06014f;
		public static final int question_ask_on_facebook_title=0x7f06014e;
		public static final int question_ask_on_label=0x7f0600f7;
		public static final int question_ask_on_twitter_text=0x7f06014d;
		public static final int question_ask_on_twitter_title=0x7f06014c;
		public static final int question_asking_facebook_content=0x7f06014b;
		public static final int question_asking_twitter_content=0x7f060149;
		public static final int question_asking_twitter_spam_content=0x7f06014a;
		public static final int question_cancel_hint=0x7f0600f8;
		public static final int question_get_pro_to_see_logo_text=0x7f06016b;
		public static final int question_get_pro_to_see_logo_title=0x7f060150;
		public static final int question_iresolve_text=0x7f0600fa;
		public static final int question_iresolve_title=0x7f0600f9;
		public static final int question_not_enough_coins_text=0x7f0600a9;
		public static final int question_not_enough_coins_title=0x7f0600a8;
		public static final int question_question_correct_text=0x7f060147;
		public static final int question_question_correct_text_noop=0x7f060148;
		public static final int question_question_correct_title=0x7f060146;
		public static final int question_resolve_button=0x7f0600f6;
		public static final int question_show_logo_not_correct_text=0x7f060152;
		public static final int question_show_logo_not_correct_title=0x7f060151;
		public static final int question_tooglebutton=0x7f0600fb;
		public static final int removeAdsButtonTitle=0x7f0600ae;
		public static final int remove_adds_product=0x7f060070;
		public static final int score=0x7f0600a4;
		public static final int score_perfect=0x7f0600a5;
		public static final int sending_tweet=0x7f060107;
		public static final int server_not_available_sub=0x7f0601a4;
		public static final int server_not_available_title=0x7f0601a3;
		public static final int share_QuizEnginedesc=0x7f06007d;
		public static final int share_fb_text=0x7f06007c;
		public static final int space=0x7f0600a0;
		public static final int store_cancel=0x7f060071;
		public static final int store_coins=0x7f060080;
		public static final int store_follow=0x7f060075;
		public static final int store_free=0x7f060076;
		public static final int store_free_coins=0x7f06007e;
		public static final int store_get=0x7f060078;
		public static final int store_like=0x7f060074;
		public static final int store_moregames=0x7f060073;
		public static final int store_need_internet=0x7f06007f;
		public static final int store_otros=0x7f060077;
		public static final int store_premium_info_subtitle=0x7f06006f;
		public static final int store_restaurar=0x7f06007b;
		public static final int store_restaurar_subtitle=0x7f06007a;
		public static final int store_restaurar_title=0x7f060079;
		public static final int store_share=0x7f060072;
		public static final int store_version_premium_subtitle=0x7f06006e;
		public static final int store_version_premium_title=0x7f06006d;
		public static final int teclado_toogle=0x7f060165;
		public static final int tweet_score_publish_content=0x7f060144;
		public static final int twitter=0x7f0600bc;
		public static final int twitter_error_title=0x7f06015a;
		public static final int twitter_manager_authentication_error_text=0x7f06011b;
		public static final int twitter_manager_authentication_error_title=0x7f06011a;
		public static final int twitter_manager_login=0x7f060113;
		public static final int twitter_manager_login_title=0x7f060115;
		public static final int twitter_manager_logout_text=0x7f060114;
		public static final int twitter_manager_logout_title=0x7f060112;
		public static final int twitter_manager_network_error=0x7f06011e;
		public static final int twitter_manager_offline_text=0x7f060117;
		public static final int twitter_manager_offline_title=0x7f060116;
		public static final int twitter_manager_oops=0x7f06010a;
		public static final int twitter_manager_secure_failed_text=0x7f060119;
		public static final int twitter_manager_secure_failed_title=0x7f060118;
		public static final int twitter_manager_status_already_sent=0x7f06010c;
		public static final int twitter_manager_tweet_sent_text=0x7f06011d;
		public static final int twitter_manager_tweet_sent_title=0x7f06011c;
		public static final int twitter_manager_twitter_down_text=0x7f06010e;
		public static final int twitter_manager_twitter_down_title=0x7f06010d;
		public static final int twitter_manager_twitter_error=0x7f060111;
		public static final int twitter_manager_twitter_overload_text=0x7f060110;
		public static final int twitter_manager_twitter_overload_title=0x7f06010f;
		public static final int twitter_manager_unauthorized=0x7f06010b;
		public static final int twitter_profile=0x7f060039;
		public static final int twitter_session_confirmation=0x7f06015b;
		public static final int updating=0x7f0600b4;
		public static final int uploading=0x7f0600b6;
		public static final int utils_days=0x7f060106;
		public static final int utils_hours=0x7f060105;
		public static final int utils_minutes=0x7f060104;
		public static final int utils_seconds=0x7f060103;
		public static final int wait_a_minute_message=0x7f0600b2;
		public static final int yes=0x7f06015e;
	}
	public static final class styleable {
		public static final int[] AdsAttrs={
			0x7f010000, 0x7f010001
		};
		public static final int AdsAttrs_adSize=0;
		public static final int AdsAttrs_adUnitId=1;
		public static final int[] CirclePageIndicator={
			0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029,
			0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d
		};
		public static final int CirclePageIndicator_centered=0;
		public static final int CirclePageIndicator_fillColor=1;
		public static final int CirclePageIndicator_orientation=3;
		public static final int CirclePageIndicator_pageColor=2;
		public static final int CirclePageIndicator_radius=4;
		public static final int CirclePageIndicator_snap=5;
		public static final int CirclePageIndicator_strokeColor=6;
		public static final int CirclePageIndicator_strokeWidth=7;
		public static final int[] CustomFontTextView={
			0x7f01003b
		};
		public static final int CustomFontTextView_customFont=0;
		public static final int[] MapAttrs={
			0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
			0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009,
			0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
			0x7f01000e, 0x7f01000f
		};
		public static final int MapAttrs_cameraBearing=1;
		public static final int MapAttrs_cameraTargetLat=2;
		public static final int MapAttrs_cameraTargetLng=3;
		public static final int MapAttrs_cameraTilt=4;
		public static final int MapAttrs_cameraZoom=5;
		public static final int MapAttrs_mapType=0;
		public static final int MapAttrs_uiCompass=6;
		public static final int MapAttrs_uiRotateGestures=7;
		public static final int MapAttrs_uiScrollGestures=8;
		public static final int MapAttrs_uiTiltGestures=9;
		public static final int MapAttrs_uiZoomControls=10;
		public static final int MapAttrs_uiZoomGestures=11;
		public static final int MapAttrs_useViewLifecycle=12;
		public static final int MapAttrs_zOrderOnTop=13;
		public static final int[] MaskImage={
			0x7f01003c, 0x7f01003d, 0x7f01003e
		};
		public static final int MaskImage_frame=2;
		public static final int MaskImage_image=0;
		public static final int MaskImage_mask=1;
		public static final int[] QuizEngineMultiplayerCurrentUser={
			0x7f01003f
		};
		public static final int QuizEngineMultiplayerCurrentUser_side=0;
		public static final int[] RoundedImageButton={
			0x7f010040
		};
		public static final int RoundedImageButton_esPowerUp=0;
		public static final int[] TitlePageIndicator={
			0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031,
			0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035,
			0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039,
			0x7f01003a
		};
		public static final int TitlePageIndicator_clipPadding=0;
		public static final int TitlePageIndicator_footerColor=1;
		public static final int TitlePageIndicator_footerIndicatorHeight=4;
		public static final int TitlePageIndicator_footerIndicatorStyle=3;
		public static final int TitlePageIndicator_footerIndicatorUnderlinePadding=5;
		public static final int TitlePageIndicator_footerLineHeight=2;
		public static final int TitlePageIndicator_footerPadding=6;
		public static final int TitlePageIndicator_selectedBold=8;
		public static final int TitlePageIndicator_selectedColor=7;
		public static final int TitlePageIndicator_textColor=9;
		public static final int TitlePageIndicator_textSize=10;
		public static final int TitlePageIndicator_titlePadding=11;
		public static final int TitlePageIndicator_topPadding=12;
		public static final int[] ViewPagerIndicator={
			0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025
		};
		public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle=0;
		public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle=2;
		public static final int ViewPagerIndicator_vpiTabTextStyle=3;
		public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle=1;
		public static final int[] com_facebook_friend_picker_fragment={
			0x7f010017
		};
		public static final int com_facebook_friend_picker_fragment_multi_select=0;
		public static final int[] com_facebook_login_view={
			0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f
		};
		public static final int com_facebook_login_view_confirm_logout=0;
		public static final int com_facebook_login_view_fetch_user_info=1;
		public static final int com_facebook_login_view_login_text=2;
		public static final int com_facebook_login_view_logout_text=3;
		public static final int[] com_facebook_picker_fragment={
			0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013,
			0x7f010014, 0x7f010015, 0x7f010016
		};
		public static final int com_facebook_picker_fragment_done_button_background=6;
		public static final int com_facebook_picker_fragment_done_button_text=4;
		public static final int com_facebook_picker_fragment_extra_fields=1;
		public static final int com_facebook_picker_fragment_show_pictures=0;
		public static final int com_facebook_picker_fragment_show_title_bar=2;
		public static final int com_facebook_picker_fragment_title_bar_background=5;
		public static final int com_facebook_picker_fragment_title_text=3;
		public static final int[] com_facebook_place_picker_fragment={
			0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b
		};
		public static final int com_facebook_place_picker_fragment_radius_in_meters=0;
		public static final int com_facebook_place_picker_fragment_results_limit=1;
		public static final int com_facebook_place_picker_fragment_search_text=2;
		public static final int com_facebook_place_picker_fragment_show_search_box=3;
		public static final int[] com_facebook_profile_picture_view={
			0x7f010020, 0x7f010021
		};
		public static final int com_facebook_profile_picture_view_is_cropped=1;
		public static final int com_facebook_profile_picture_view_preset_size=0;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f090014;
		public static final int AppTheme=0x7f090015;
		public static final int BlackDialog=0x7f09000d;
		public static final int Dialog=0x7f09000e;
		public static final int DialogAnimation=0x7f090011;
		public static final int DialogPopUpAnimation=0x7f090012;
		public static final int DialogTitle=0x7f09000f;
		public static final int DialogWindowTitle=0x7f090010;
		public static final int GCAlert=0x7f090001;
		public static final int GCOverlay=0x7f090000;
		public static final int ProgressHUD=0x7f090013;
		public static final int QuizEngineSubTitleText=0x7f09000c;
		public static final int QuizEngineTitleText=0x7f09000b;
		public static final int TextAppearance_TabPageIndicator=0x7f09000a;
		public static final int Theme_PageIndicatorDefaults=0x7f090004;
		public static final int Widget=0x7f090005;
		public static final int Widget_CirclePageIndicator=0x7f090006;
		public static final int Widget_TabPageIndicator=0x7f090008;
		public static final int Widget_TabPageIndicator_Text=0x7f090009;
		public static final int Widget_TitlePageIndicator=0x7f090007;
		public static final int com_facebook_loginview_default_style=0x7f090002;
		public static final int com_facebook_loginview_silver_style=0x7f090003;
	}
}
