package com.privatro.ijkplayer;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int pref_entries_pixel_format = 2130903049;
        public static final int pref_entries_player = 2130903050;
        public static final int pref_entry_summaries_pixel_format = 2130903051;
        public static final int pref_entry_summaries_player = 2130903052;
        public static final int pref_entry_values_pixel_format = 2130903053;
        public static final int pref_entry_values_player = 2130903054;

        private array() {
        }
    }

    public static final class id {
        public static final int name = 2131296852;
        public static final int table = 2131297108;
        public static final int value = 2131297333;

        private id() {
        }
    }

    public static final class layout {
        public static final int table_media_info = 2131493174;
        public static final int table_media_info_row1 = 2131493175;
        public static final int table_media_info_row2 = 2131493176;
        public static final int table_media_info_section = 2131493177;

        private layout() {
        }
    }

    public static final class string {
        public static final int N_A = 2131755008;
        public static final int VideoView_ar_16_9_fit_parent = 2131755009;
        public static final int VideoView_ar_4_3_fit_parent = 2131755010;
        public static final int VideoView_ar_aspect_fill_parent = 2131755011;
        public static final int VideoView_ar_aspect_fit_parent = 2131755012;
        public static final int VideoView_ar_aspect_wrap_content = 2131755013;
        public static final int VideoView_ar_match_parent = 2131755014;
        public static final int VideoView_error_button = 2131755015;
        public static final int VideoView_error_text_invalid_progressive_playback = 2131755016;
        public static final int VideoView_error_text_unknown = 2131755017;
        public static final int VideoView_player_AndroidMediaPlayer = 2131755018;
        public static final int VideoView_player_IjkExoMediaPlayer = 2131755019;
        public static final int VideoView_player_IjkMediaPlayer = 2131755020;
        public static final int VideoView_player_none = 2131755021;
        public static final int VideoView_render_none = 2131755022;
        public static final int VideoView_render_surface_view = 2131755023;
        public static final int VideoView_render_texture_view = 2131755024;
        public static final int close = 2131755208;
        public static final int media_information = 2131755362;
        public static final int mi__selected_audio_track = 2131755363;
        public static final int mi__selected_subtitle_track = 2131755364;
        public static final int mi__selected_video_track = 2131755365;
        public static final int mi_bit_rate = 2131755366;
        public static final int mi_channels = 2131755367;
        public static final int mi_codec = 2131755368;
        public static final int mi_frame_rate = 2131755369;
        public static final int mi_language = 2131755370;
        public static final int mi_length = 2131755371;
        public static final int mi_media = 2131755372;
        public static final int mi_pixel_format = 2131755373;
        public static final int mi_player = 2131755374;
        public static final int mi_profile_level = 2131755375;
        public static final int mi_resolution = 2131755376;
        public static final int mi_sample_rate = 2131755377;
        public static final int mi_stream_fmt1 = 2131755378;
        public static final int mi_type = 2131755379;
        public static final int pref_key_enable_background_play = 2131755444;
        public static final int pref_key_enable_detached_surface_texture = 2131755445;
        public static final int pref_key_enable_no_view = 2131755446;
        public static final int pref_key_enable_surface_view = 2131755447;
        public static final int pref_key_enable_texture_view = 2131755448;
        public static final int pref_key_last_directory = 2131755449;
        public static final int pref_key_media_codec_handle_resolution_change = 2131755450;
        public static final int pref_key_pixel_format = 2131755451;
        public static final int pref_key_player = 2131755452;
        public static final int pref_key_using_android_player = 2131755453;
        public static final int pref_key_using_media_codec = 2131755454;
        public static final int pref_key_using_media_codec_auto_rotate = 2131755455;
        public static final int pref_key_using_mediadatasource = 2131755456;
        public static final int pref_key_using_opensl_es = 2131755457;
        public static final int pref_summary_enable_background_play = 2131755458;
        public static final int pref_summary_enable_detached_surface_texture = 2131755459;
        public static final int pref_summary_enable_no_view = 2131755460;
        public static final int pref_summary_enable_surface_view = 2131755461;
        public static final int pref_summary_enable_texture_view = 2131755462;
        public static final int pref_summary_media_codec_handle_resolution_change = 2131755463;
        public static final int pref_summary_using_android_player = 2131755464;
        public static final int pref_summary_using_media_codec = 2131755465;
        public static final int pref_summary_using_media_codec_auto_rotate = 2131755466;
        public static final int pref_summary_using_mediadatasource = 2131755467;
        public static final int pref_summary_using_opensl_es = 2131755468;
        public static final int pref_title_enable_background_play = 2131755469;
        public static final int pref_title_enable_detached_surface_texture = 2131755470;
        public static final int pref_title_enable_no_view = 2131755471;
        public static final int pref_title_enable_surface_view = 2131755472;
        public static final int pref_title_enable_texture_view = 2131755473;
        public static final int pref_title_general = 2131755474;
        public static final int pref_title_ijkplayer_audio = 2131755475;
        public static final int pref_title_ijkplayer_video = 2131755476;
        public static final int pref_title_media_codec_handle_resolution_change = 2131755477;
        public static final int pref_title_misc = 2131755478;
        public static final int pref_title_pixel_format = 2131755479;
        public static final int pref_title_player = 2131755480;
        public static final int pref_title_render_view = 2131755481;
        public static final int pref_title_using_android_player = 2131755482;
        public static final int pref_title_using_media_codec = 2131755483;
        public static final int pref_title_using_media_codec_auto_rotate = 2131755484;
        public static final int pref_title_using_mediadatasource = 2131755485;
        public static final int pref_title_using_opensl_es = 2131755486;

        private string() {
        }
    }
}
