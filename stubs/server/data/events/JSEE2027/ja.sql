-- Second event JSEE2027 (a small one, so that the event list has two events to order), Japanese
-- DB rows (run after ../../schema.sql). {BASE} is replaced with the replacement server's base URL.
INSERT INTO sys_settei (pk_sys_settei, post_url, data_url, whatsnew_file_url, chart_url, leaflet_url,
 luncheon_url, instruction_url, seminar_url, device_registration_url, evaluation_send_url, weather_url,
 login_control_url, paid_seminar_url, beacon_uuid, data_version, autosync, cal_renkei, cal_name,
 font_size, app_lock, password_entered, password_message, web_userid, device_id, username, password,
 max_bookmark, beacon_update_interval, koukoku_display_date, koukoku_interval, koukoku_display_order,
 exhibitor_cms_update, exhibitor_map_update,
 luncheon_loginid, luncheon_agree, e_poster_loginid, e_poster_agree, e_poster_password, e_poster_password_entered,
 download_loginid, download_agree, download_password, download_password_entered,
 onsei_loginid, onsei_agree, onsei_password, onsei_password_entered,
 paid_seminar_loginid, paid_seminar_agree, paid_seminar_password, paid_seminar_password_entered,
 top_auth_loginid, top_auth_agree, top_auth_password, top_auth_password_entered,
 exhibitor_loginid, exhibitor_agree, exhibitor_password, exhibitor_password_entered,
 instruction_agree, seminar_agree)
VALUES (3, '{BASE}/jsee/api/', '{BASE}/iphone_update/JSEE2027/',
 '{BASE}/JSEE2027/user_data/upload/News/data.tsv', '{BASE}/JSEE2027/figure/', '{BASE}/JSEE2027/leaflet/',
 '{BASE}/namecard/JSEE2027/', '{BASE}/JSEE2027/pages/instruction.html', '{BASE}/JSEE2027/pages/seminar.html',
 '{BASE}/JSEE2027/pages/device.html', '{BASE}/jsee/api/evaluation', '{BASE}/JSEE2027/pages/weather.html',
 '{BASE}/namecard/JSEE2027', '{BASE}/paid/JSEE2027', '{BASE}/JSEE2027/congestion/data.json',
 1, 31, 0, '', 14, '0', 0, '', '', '', '', '',
 400, 60.0, '', 0, 0, '2027/05/01 10:00:00', '2027/05/01 10:00:00',
 '', 0, '', 0, '', 0, '', 0, '', 0, '', 0, '', 0, '', 0, '', 0, '', 0, '', 0, '', 0, '', 0, 0, 0);
INSERT INTO sys_gakkai_settei (pk_sys_gakkai_settei, bar_colors, gakkai_name, review, myabstract, web_version,
 exhibition, eposter_list_format, eposter_direction, attribute_input, field, related_information, type, venue,
 meeting, overview, information_board, digital_poster, keywords, nittei_icon1, nittei_icon2, nittei_icon3,
 nittei_icon4, nittei_icon5, nittei_icon6, nittei_icon7, nittei_icon8, nittei_icon9, nittei_icon10, kaijo_list,
 onsei_haisin, doji_tuyaku, special_exhibitor, close_dialog_message, chukan_db_code, hanrei, flags)
VALUES (1, '6a4c93,8e6cc0,ffffff,4b3569', '日本例題工学会', 0, 0, 0, 0, 1, 0, 0, '', '', '', '', '', '', '', '',
 '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', 'JSEE2027', '', '');

INSERT INTO mst_nittei VALUES (1, '9月1日（水）', '2027/9/1', '20270901');
INSERT INTO mst_nittei VALUES (2, '9月2日（木）', '2027/9/2', '20270902');
INSERT INTO mst_kaijo VALUES (1, '第1会場（大講義室）', '第1', 'place_all_01_ja.png');
INSERT INTO mst_keisiki VALUES (1, '基調講演', 'f4cccc', 1);
INSERT INTO mst_bunya VALUES (1, '－', 1);
INSERT INTO mst_gakkai VALUES (1, '日本例題工学会', '', 0, '', 1);
INSERT INTO trn_session VALUES (1, 'KL', '基調講演：例題で学ぶ設計', 1, 1, 1, 1, '10:00', '11:00', '',
 '', 0, '', '', 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, '',
 '', 0, '', '', 0, '', '', '', 0, 0, 1, '', '', 0, 0);

-- A paper event (sys_gakkai_settei flag datetime_place_disable): its lists are the flat variants.
UPDATE sys_gakkai_settei SET flags = 'datetime_place_disable', nittei_icon1 = '日本語';
INSERT INTO mst_keisiki VALUES (2, '一般口演', 'd9ead3', 2);
INSERT INTO mst_bunya VALUES (2, '設計', 2);
INSERT INTO mst_session_attribute_name VALUES (1, '学生向け', 1);
INSERT INTO trn_session VALUES (2, 'OS1', '一般口演1：設計手法', 2, 1, 2, 1, '10:00', '11:00', '',
 '', 0, '', '', 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, '',
 '', 0, '', '', 0, '', '', '', 0, 0, 2, '', '', 0, 0);
INSERT INTO trn_session VALUES (3, 'OS2', '一般口演2：検証手法', 2, 1, 2, 1, '11:00', '12:00', '',
 '', 0, '', '', 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, '',
 '', 0, '', '', 0, '', '', '', 0, 0, 3, '', '', 0, 0);
INSERT INTO trn_session_attribute VALUES (1, 1);
INSERT INTO trn_session_attribute VALUES (2, 1);
INSERT INTO trn_endai VALUES (201, 2, 2, 'OS1-1', '例題による設計手法の比較',
 '三つの設計手法を同じ例題で比較した。', 1, '', '', 0, '', '', '設計', '', '', '', '', '', 0, '', 0, 0);
INSERT INTO trn_endai VALUES (301, 3, 2, 'OS2-1', '例題で確かめる検証の手順',
 '検証の手順を例題で示す。', 1, '', '', 0, '', '', '検証', '', '', '', '', '', 0, '', 0, 0);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (201, '岡田 実', 'おかだ みのる', '1', '演者', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (201, '例題工科大学 設計学科', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (301, '岡田 実', 'おかだ みのる', '1', '演者', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (301, '例題工科大学 設計学科', 1);
UPDATE trn_chosha SET name_index = upper(substr(furigana, 1, 1));

PRAGMA user_version = 26;
