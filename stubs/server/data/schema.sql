-- Event DB schema (files/<code>/db/schedule1_{ja,en}.sqlite), server-contract §6.
-- The replacement server runs this, then the event's <lang>.sql, into a new SQLite file.
-- Column order matters where the app inserts by position (update TSV files, maps, exhibitors,
-- user data); the update files under update/ follow this order.
CREATE TABLE trn_session (pk_trn_session INTEGER PRIMARY KEY, session_no TEXT, session_name TEXT,
 fk_mst_nittei INTEGER, fk_mst_kaijo INTEGER, fk_mst_keisiki INTEGER, fk_mst_gakkai INTEGER,
 start_time TEXT, end_time TEXT, kyosaisha_name TEXT, description TEXT, question INTEGER,
 tweet_url TEXT, pdffile_name TEXT, japanese INTEGER, english INTEGER, doji_tuyaku INTEGER,
 icon4 INTEGER, icon5 INTEGER, icon6 INTEGER, icon7 INTEGER, icon8 INTEGER, icon9 INTEGER,
 icon10 INTEGER, onsei_haisin INTEGER DEFAULT 0, related_session TEXT, related_websites TEXT,
 related_websites_type INTEGER, item_cd TEXT, reference_url TEXT, reference_url_type INTEGER,
 live_ondemand_url TEXT, live_ondemand_thumb TEXT, paid_seminar_thumb TEXT, set_webid INTEGER,
 show_close_dialog INTEGER, display_order INTEGER, textdownload_name TEXT, imgfile_name TEXT,
 download INTEGER, enquete INTEGER);
CREATE VIEW vw_session AS SELECT * FROM trn_session;
CREATE TABLE trn_endai (pk_trn_endai INTEGER PRIMARY KEY, fk_trn_session INTEGER,
 fk_mst_bunya INTEGER, endai_number TEXT, endai_name TEXT, shoroku TEXT, kyodo_clear INTEGER,
 imgfile_name1 TEXT, imgfile_name2 TEXT, e_poster INTEGER, e_poster_thumb TEXT,
 e_poster_url TEXT, keywords TEXT, profile TEXT, related_presentation TEXT,
 related_websites TEXT, item_cd TEXT, reference_url TEXT, reference_url_type INTEGER,
 paid_seminar_thumb TEXT, set_webid INTEGER, show_close_dialog INTEGER);
CREATE TABLE trn_chosha (fk_trn_endai INTEGER, chosha_name TEXT, furigana TEXT,
 shozoku_list TEXT, post TEXT, display_order INTEGER, hosoku TEXT, name_index TEXT);
CREATE TABLE trn_chosha_shozoku (fk_trn_endai INTEGER, shozoku_name TEXT, display_order INTEGER);
CREATE TABLE trn_sikai (fk_trn_session INTEGER, sikai_name TEXT, furigana TEXT,
 shozoku_list TEXT, post TEXT, display_order INTEGER, hosoku TEXT, name_index TEXT);
CREATE TABLE trn_sikai_shozoku (fk_trn_session INTEGER, shozoku_name TEXT, display_order INTEGER);
CREATE TABLE mst_nittei (pk_mst_nittei INTEGER PRIMARY KEY, kaisaibi TEXT, kaisaibi_naibu TEXT,
 kaisaibi_sort TEXT);
CREATE TABLE mst_kaijo (pk_mst_kaijo INTEGER PRIMARY KEY, kaijo_name TEXT, kaijo_ryakumei TEXT,
 map_file TEXT);
CREATE TABLE mst_keisiki (pk_mst_keisiki INTEGER PRIMARY KEY, keisiki_name TEXT,
 keisiki_color TEXT, display_order INTEGER);
CREATE TABLE mst_bunya (pk_mst_bunya INTEGER PRIMARY KEY, bunya_name TEXT, display_order INTEGER);
CREATE TABLE mst_gakkai (pk_mst_gakkai INTEGER PRIMARY KEY, gakkai_name TEXT, password TEXT,
 password_entered INTEGER, shozoku_gakkai TEXT, display_order INTEGER);
CREATE TABLE mst_session_attribute_name (pk_mst_session_attribute_name INTEGER PRIMARY KEY,
 attribute_name TEXT, display_order INTEGER);
CREATE TABLE trn_session_attribute (fk_trn_session INTEGER, fk_mst_session_attribute_name INTEGER);
CREATE TABLE mst_aisatu (pk_mst_aisatu INTEGER PRIMARY KEY, title TEXT, name_shozoku TEXT);
CREATE TABLE trn_nitteihyo_session_name (fk_trn_session INTEGER, nitteihyo_session_name TEXT);
CREATE TABLE trn_session_event (fk_trn_session INTEGER, eventid TEXT);
CREATE TABLE mst_duplicate_session (pk_mst_duplicate_session INTEGER PRIMARY KEY,
 fk_mst_nittei INTEGER, fk_mst_kaijo INTEGER, start_time TEXT, name TEXT, end_time TEXT,
 icon_nos TEXT);
CREATE TABLE mst_post (pk_mst_post INTEGER PRIMARY KEY, post TEXT, display_order INTEGER);
CREATE TABLE trn_onsei_key_auth (pk_trn_onsei_key_auth TEXT PRIMARY KEY);
CREATE TABLE mst_kaijo_zahyo (pk_mst_kaijo_zahyo INTEGER PRIMARY KEY, fk_mst_kaijo INTEGER,
 zumen_no INTEGER, x1 INTEGER, y1 INTEGER, x2 INTEGER, y2 INTEGER);
CREATE TABLE mst_pin_zahyo (pk_mst_pin_zahyo INTEGER PRIMARY KEY, type INTEGER,
 fk_mst_kaijo INTEGER, x INTEGER, y INTEGER);
CREATE TABLE trn_exhibitor (pk_trn_exhibitor INTEGER PRIMARY KEY, company TEXT, furigana TEXT,
 logo_url TEXT, web_site TEXT, area TEXT, booth TEXT, contents TEXT, contact_address TEXT,
 contact_tel TEXT, contact_fax TEXT, contact_name TEXT, contact_email TEXT, session_no TEXT,
 download INTEGER, enquete INTEGER, public INTEGER, service_url TEXT, post INTEGER,
 logo_detail_url TEXT);
CREATE TABLE mst_exhibitor_category (pk_mst_exhibitor_category INTEGER PRIMARY KEY,
 category_name TEXT, display_order INTEGER);
CREATE TABLE trn_exhibitor_category (fk_trn_exhibitor INTEGER, display_order INTEGER,
 fk_mst_exhibitor_category INTEGER);
CREATE TABLE trn_sponsor (pk_trn_sponsor INTEGER PRIMARY KEY, fk_mst_sponsor_class INTEGER,
 fk_trn_exhibitor INTEGER, sponsor_name TEXT, furigana TEXT, logo TEXT, web_site TEXT,
 description TEXT, session_no TEXT);
CREATE TABLE mst_sponsor_class (pk_mst_sponsor_class INTEGER PRIMARY KEY, class_name TEXT,
 display_order INTEGER);
CREATE TABLE trn_sisetu (pk_trn_sisetu INTEGER PRIMARY KEY, sisetu_name TEXT, category_l TEXT,
 latitude REAL, longitude REAL, geodetic TEXT, address TEXT, tel TEXT, image_url TEXT, url TEXT);
CREATE TABLE trn_rest_category (fk_trn_sisetu INTEGER, fk_mst_rest_category_name INTEGER,
 display_order INTEGER);
CREATE TABLE mst_rest_category_name (pk_mst_rest_category_name INTEGER PRIMARY KEY,
 category_name TEXT);
CREATE TABLE sys_sisetu (pk_sys_sisetu INTEGER PRIMARY KEY, sisetu_name TEXT, file_name TEXT);
CREATE TABLE sys_information (pk_sys_information INTEGER PRIMARY KEY, menu_name TEXT,
 file_name TEXT);
CREATE TABLE trn_koukoku (pk_trn_koukoku INTEGER PRIMARY KEY, image_file TEXT, url TEXT,
 display_order INTEGER, start_date TEXT, end_date TEXT, start_date_s TEXT DEFAULT '',
 end_date_s TEXT DEFAULT '');
CREATE TABLE trn_banner (pk_trn_banner INTEGER PRIMARY KEY, image_file TEXT, url TEXT,
 display_order INTEGER DEFAULT 0, image_file_p TEXT DEFAULT '', image_file_l TEXT DEFAULT '');
-- user data, shipped empty
CREATE TABLE trn_bookmark (fk_trn_endai INTEGER, last_modified TEXT, deleted INTEGER);
CREATE TABLE trn_bookmark_other (type INTEGER, id INTEGER, last_modified TEXT, deleted INTEGER);
CREATE TABLE trn_tag (type INTEGER, id INTEGER, name TEXT, fk_trn_tag_name INTEGER,
 last_modified TEXT, deleted INTEGER);
CREATE TABLE trn_tag_name (pk_trn_tag_name INTEGER PRIMARY KEY, tag_name TEXT,
 last_modified TEXT, deleted INTEGER);
CREATE TABLE trn_memo (pk_trn_memo INTEGER, type INTEGER, last_modified TEXT, memo TEXT,
 name TEXT, name2 TEXT, deleted INTEGER);
CREATE TABLE trn_bookmark_shozoku (shozoku_name TEXT, shozoku_name2 TEXT, last_modified TEXT,
 deleted INTEGER);
CREATE TABLE trn_bookmark_sikai_chosha (name TEXT, name2 TEXT, last_modified TEXT, deleted INTEGER);
CREATE TABLE trn_alerm (fk_trn_session INTEGER, last_modified TEXT, deleted INTEGER);
CREATE TABLE trn_endai_read (fk_trn_endai INTEGER, status INTEGER, last_modified TEXT);
CREATE TABLE trn_evaluation (pk_trn_evaluation INTEGER, type INTEGER, evaluation INTEGER,
 comment TEXT, status INTEGER);
CREATE TABLE trn_personal_schedule (pk_trn_personal_schedule INTEGER PRIMARY KEY AUTOINCREMENT,
 fk_mst_nittei INTEGER, start_time TEXT, end_time TEXT, title TEXT, eventid TEXT,
 fk_trn_exhibitor INTEGER, personal_schedule_id TEXT, last_modified TEXT, deleted INTEGER DEFAULT 0);
-- The schedule tab tells personal entries from sessions by id (TimeTableFragment.MAX_RECORD_ID).
INSERT INTO sqlite_sequence (name, seq) VALUES ('trn_personal_schedule', 100000);
CREATE TABLE trn_search_history (keyword TEXT UNIQUE, last_modified TEXT);
CREATE TABLE trn_news_read (pk_trn_news_read INTEGER PRIMARY KEY, last_modified TEXT);
CREATE TABLE sys_settei (pk_sys_settei INTEGER PRIMARY KEY, post_url TEXT, data_url TEXT,
 whatsnew_file_url TEXT, chart_url TEXT, leaflet_url TEXT, luncheon_url TEXT,
 instruction_url TEXT, seminar_url TEXT, device_registration_url TEXT, evaluation_send_url TEXT,
 weather_url TEXT, login_control_url TEXT, paid_seminar_url TEXT, beacon_uuid TEXT,
 data_version INTEGER, autosync INTEGER, cal_renkei INTEGER, cal_name TEXT, font_size INTEGER,
 app_lock TEXT, password_entered INTEGER, password_message TEXT, web_userid TEXT, device_id TEXT,
 username TEXT, password TEXT, max_bookmark INTEGER, beacon_update_interval REAL,
 koukoku_display_date TEXT, koukoku_interval INTEGER, koukoku_display_order INTEGER,
 kikan_koukoku_display_order INTEGER DEFAULT 0, koukoku_update TEXT DEFAULT '',
 banner_update TEXT DEFAULT '', banner_interval INTEGER DEFAULT 0, exhibitor_cms_update TEXT,
 exhibitor_map_update TEXT, show_startup_webid_auth INTEGER DEFAULT 0,
 startup_webid_authenticated INTEGER DEFAULT 0,
 luncheon_loginid TEXT, luncheon_agree INTEGER,
 e_poster_loginid TEXT, e_poster_agree INTEGER, e_poster_password TEXT, e_poster_password_entered INTEGER,
 download_loginid TEXT, download_agree INTEGER, download_password TEXT, download_password_entered INTEGER,
 onsei_loginid TEXT, onsei_agree INTEGER, onsei_password TEXT, onsei_password_entered INTEGER,
 paid_seminar_loginid TEXT, paid_seminar_agree INTEGER, paid_seminar_password TEXT,
 paid_seminar_password_entered INTEGER,
 top_auth_loginid TEXT, top_auth_agree INTEGER, top_auth_password TEXT, top_auth_password_entered INTEGER,
 exhibitor_loginid TEXT, exhibitor_agree INTEGER, exhibitor_password TEXT,
 exhibitor_password_entered INTEGER,
 instruction_agree INTEGER, seminar_agree INTEGER);
CREATE TABLE sys_gakkai_settei (pk_sys_gakkai_settei INTEGER PRIMARY KEY, bar_colors TEXT,
 gakkai_name TEXT, review INTEGER, myabstract INTEGER, web_version INTEGER, exhibition INTEGER,
 eposter_list_format INTEGER, eposter_direction INTEGER, attribute_input INTEGER, field TEXT,
 related_information TEXT, type TEXT, venue TEXT, meeting TEXT, overview TEXT,
 information_board TEXT, digital_poster TEXT, keywords TEXT, nittei_icon1 TEXT, nittei_icon2 TEXT,
 nittei_icon3 TEXT, nittei_icon4 TEXT, nittei_icon5 TEXT, nittei_icon6 TEXT, nittei_icon7 TEXT,
 nittei_icon8 TEXT, nittei_icon9 TEXT, nittei_icon10 TEXT, kaijo_list TEXT, onsei_haisin TEXT,
 doji_tuyaku TEXT, special_exhibitor TEXT, close_dialog_message TEXT, chukan_db_code TEXT,
 hanrei TEXT DEFAULT '', flags TEXT);
