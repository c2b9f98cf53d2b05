-- Sample event JSSM2027, English DB rows (run after ../../schema.sql).
-- {BASE} is replaced with the replacement server's base URL when the file is built.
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
VALUES (3, '{BASE}/jssm/api/', '{BASE}/iphone_update/JSSM2027/',
 '{BASE}/JSSM2027/user_data/upload/News/data.tsv', '{BASE}/JSSM2027/figure/', '{BASE}/JSSM2027/leaflet/',
 '{BASE}/namecard/JSSM2027/', '{BASE}/JSSM2027/pages/instruction.html', '{BASE}/JSSM2027/pages/seminar.html',
 '{BASE}/JSSM2027/pages/device.html', '{BASE}/jssm/api/evaluation', '{BASE}/JSSM2027/pages/weather.html',
 '{BASE}/namecard/JSSM2027', '{BASE}/paid/JSSM2027', '{BASE}/JSSM2027/congestion/data.json',
 1, 31, 0, '', 14, '1', 0, 'Enter the password to read the abstracts of {GAKKAI_NAME}.', '', '', '', '',
 400, 60.0, '', 0, 0, '2027/05/01 10:00:00', '2027/05/01 10:00:00',
 '', 0, '', 0, '', 0, '', 0, '', 0, '', 0, '', 0, '', 0, '', 0, '', 0, '', 0, '', 0, '', 0, 0, 0);
INSERT INTO sys_gakkai_settei (pk_sys_gakkai_settei, bar_colors, gakkai_name, review, myabstract, web_version,
 exhibition, eposter_list_format, eposter_direction, attribute_input, field, related_information, type, venue,
 meeting, overview, information_board, digital_poster, keywords, nittei_icon1, nittei_icon2, nittei_icon3,
 nittei_icon4, nittei_icon5, nittei_icon6, nittei_icon7, nittei_icon8, nittei_icon9, nittei_icon10, kaijo_list,
 onsei_haisin, doji_tuyaku, special_exhibitor, close_dialog_message, chukan_db_code, hanrei, flags)
VALUES (1, '1f5fa8,2c7be5,ffffff,174a85', 'Japan Sample Medical Society', 1, 1, 0, 1, 1, 0, 1, '', '', '', '', '', '', '', '',
 '', '', '', '', 'CME', 'Young', '', '', '', '', '', 'Rooms', 'Audio', 'Interpretation', '', '', 'JSSM2027', '', '');

INSERT INTO mst_nittei VALUES (1, 'Jun. 10 (Thu)', '2027/6/10', '20270610');
INSERT INTO mst_nittei VALUES (2, 'Jun. 11 (Fri)', '2027/6/11', '20270611');
INSERT INTO mst_nittei VALUES (3, 'Jun. 12 (Sat)', '2027/6/12', '20270612');
INSERT INTO mst_nittei VALUES (99, 'On demand', '2027/6/10', '20270699');
INSERT INTO mst_kaijo VALUES (1, 'Room 1 (Main Hall)', 'Room 1', 'place_all_01.png');
INSERT INTO mst_kaijo VALUES (2, 'Room 2 (Meeting Room A)', 'Room 2', 'place_all_01.png');
INSERT INTO mst_kaijo VALUES (3, 'Poster Hall', 'Poster', 'place_all_02.png');
INSERT INTO mst_kaijo VALUES (4, 'Exhibition Hall', 'Exhibition', 'place_all_02.png');
-- The e-poster/video day (mst_nittei 99) has its own venue, 30 (DataRetrieveUtil.KAIJO_E_POSTER_E_VIDEO).
INSERT INTO mst_kaijo VALUES (30, 'On demand', 'On demand', '');
INSERT INTO mst_keisiki VALUES (1, 'Special Lecture', 'f4cccc', 1);
INSERT INTO mst_keisiki VALUES (2, 'Symposium', 'fce5cd', 2);
INSERT INTO mst_keisiki VALUES (3, 'Oral Presentation', 'd9ead3', 3);
INSERT INTO mst_keisiki VALUES (4, 'Poster', 'cfe2f3', 4);
INSERT INTO mst_keisiki VALUES (5, 'Luncheon Seminar', 'fff2cc', 5);
INSERT INTO mst_bunya VALUES (1, 'Cardiology', 1);
INSERT INTO mst_bunya VALUES (2, 'Gastroenterology', 2);
INSERT INTO mst_bunya VALUES (3, 'Neurology', 3);
INSERT INTO mst_bunya VALUES (4, '-', 4);
INSERT INTO mst_gakkai VALUES (1, 'Japan Sample Medical Society', '', 0, '', 1);
INSERT INTO mst_gakkai VALUES (2, 'Japan Sample Nursing Society', 'nurse2027', 0, '', 2);
INSERT INTO mst_session_attribute_name VALUES (1, 'Board certification credit', 1);
INSERT INTO mst_session_attribute_name VALUES (2, 'Young investigators', 2);
INSERT INTO mst_aisatu VALUES (1, 'Greeting', 'Taro Yamada, President of the 30th Annual Meeting (Department of Internal Medicine, Sample University)');
INSERT INTO mst_post VALUES (1, 'Chair', 1);
INSERT INTO mst_post VALUES (2, 'Speaker', 2);

-- trn_session: pk, no, name, nittei, kaijo, keisiki, gakkai, start, end, kyosai, description, question,
-- tweet_url, pdffile_name, japanese, english, doji_tuyaku, icon4..icon10, onsei_haisin, related_session,
-- related_websites, related_websites_type, item_cd, reference_url, reference_url_type, live_ondemand_url,
-- live_ondemand_thumb, paid_seminar_thumb, set_webid, show_close_dialog, display_order, textdownload_name,
-- imgfile_name (under leaflet_url), download, enquete
INSERT INTO trn_session VALUES (1, 'PL', 'Presidential Lecture: The Future of Sample Medicine', 1, 1, 1, 1, '09:00', '10:00', '',
 'Thirty years of the society and the road ahead.', 1, '{BASE}/JSSM2027/qa/tweet/1', '', 1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 1, '',
 '[Society website]{BASE}/jssm/pages/home.html', 1, '', '', 2, '{BASE}/JSSM2027/live/1.html',
 '{BASE}/JSSM2027/img/live_thumb.png', '', 0, 0, 1, '', '', 0, 0);
INSERT INTO trn_session VALUES (2, 'SY1', 'Symposium 1: Frontiers in Heart Failure Care', 1, 1, 2, 1, '10:30', '12:00', '',
 'Three speakers present recent findings in the diagnosis and treatment of heart failure.', 2, '{BASE}/JSSM2027/qa/tweet/2', 'sympo1.pdf', 1, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 'SL',
 '', 0, '', '{BASE}/JSSM2027/pages/reference.html', 2, '', '', '', 0, 0, 2, 'Slides', 'chart_en.png', 1, 0);
INSERT INTO trn_session VALUES (3, 'LS1', 'Luncheon Seminar 1: New Trends in Diagnostic Imaging', 1, 2, 5, 1, '12:10', '13:00', 'Sample Pharma Co., Ltd.',
 'Lunch is served (paid seminar).', 0, '', 'ls1.pdf', 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, '',
 '', 1, 'PS001', '{BASE}/JSSM2027/live/3.html', 2, '', '', '{BASE}/JSSM2027/img/paid_thumb.png', 0, 0, 3, 'Seminar handout', '', 1, 1);
INSERT INTO trn_session VALUES (4, 'O1', 'Oral Session 1: Gastroenterology', 1, 2, 3, 1, '13:30', '14:30', '',
 '', 0, '', '', 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, '',
 '', 0, '', '', 0, '', '', '', 0, 0, 4, '', '', 0, 0);
INSERT INTO trn_session VALUES (5, 'SL', 'Special Lecture: The Future of Neuroscience', 2, 1, 1, 1, '09:00', '10:00', '',
 'Recent neuroscience research and its clinical use.', 0, '', '', 1, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 'SY1',
 '', 0, '', '', 0, '', '', '', 0, 0, 5, '', '', 0, 0);
INSERT INTO trn_session VALUES (6, 'NS1', 'Nursing Symposium: Team Care and Nursing', 2, 2, 2, 2, '10:00', '11:30', '',
 'Joint session with the Japan Sample Nursing Society.', 0, '', '', 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, '',
 '', 0, '', '', 0, '', '', '', 0, 0, 6, '', '', 0, 0);
INSERT INTO trn_session VALUES (7, 'P1', 'Poster Session 1: Cardiology', 2, 3, 4, 1, '13:00', '14:00', '',
 'Also available as digital posters.', 0, '', '', 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, '',
 '', 0, '', '', 0, '', '', '', 0, 0, 7, '', '', 0, 0);
INSERT INTO trn_session VALUES (8, 'EL', 'Educational Lecture: How to Run Clinical Research', 3, 1, 1, 1, '09:00', '10:00', '',
 'A lecture for young doctors.', 0, '', '', 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, '',
 '', 0, '', '', 0, '', '', '', 0, 0, 8, '', '', 0, 0);
INSERT INTO trn_session VALUES (9, 'OD1', 'On demand: Reading ECGs', 99, 30, 1, 1, '00:00', '23:59', '',
 'Watch any time during the meeting.', 0, '', '', 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, '',
 '', 3, '', '', 2, '{BASE}/JSSM2027/live/9.html', '{BASE}/JSSM2027/img/live_thumb.png', '', 0, 0, 9, '', '', 0, 0);
INSERT INTO trn_session_attribute VALUES (2, 1);
INSERT INTO trn_session_attribute VALUES (2, 2);
INSERT INTO trn_session_attribute VALUES (8, 2);
INSERT INTO trn_nitteihyo_session_name VALUES (2, 'SY1 Heart failure');
-- mst_duplicate_session: pk, nittei, kaijo, start, name, end, icon_nos (the poster hall's block on day 2)
INSERT INTO mst_duplicate_session VALUES (1, 2, 3, '13:00', 'Posters (cardiology)', '14:00', '');
INSERT INTO trn_sikai (fk_trn_session, sikai_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (1, 'Hanako Sato', 'Sato Hanako', '1', 'Chair', 1, '');
INSERT INTO trn_sikai_shozoku VALUES (1, 'Department of Cardiology, Sample Medical University', 1);
INSERT INTO trn_sikai (fk_trn_session, sikai_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (2, 'Ichiro Suzuki', 'Suzuki Ichiro', '1', 'Chair', 1, '');
INSERT INTO trn_sikai_shozoku VALUES (2, 'Department of Cardiovascular Medicine, Tozai University', 1);
INSERT INTO trn_sikai (fk_trn_session, sikai_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (2, 'Hanako Sato', 'Sato Hanako', '1', 'Chair', 2, '');
INSERT INTO trn_sikai_shozoku VALUES (2, 'Department of Cardiology, Sample Medical University', 1);
INSERT INTO trn_sikai (fk_trn_session, sikai_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (6, 'Misaki Takahashi', 'Takahashi Misaki', '1', 'Chair', 1, '');
INSERT INTO trn_sikai_shozoku VALUES (6, 'Sample College of Nursing', 1);

-- trn_endai: pk, session, bunya, number, name, shoroku, kyodo_clear, img1, img2, e_poster, e_poster_thumb,
-- e_poster_url, keywords, profile, related_presentation, related_websites, item_cd, reference_url,
-- reference_url_type, paid_seminar_thumb, set_webid, show_close_dialog
INSERT INTO trn_endai VALUES (101, 1, 4, 'PL', 'The Future of Sample Medicine',
 'This lecture looks back on thirty years of the society and sets out the next tasks for care and research.', 1, '', '', 0, '', '',
 'history,outlook', 'Professor of Internal Medicine, Sample University.', '', '', '', '', 0, '', 0, 0);
INSERT INTO trn_endai VALUES (201, 2, 1, 'SY1-1', 'Early Diagnosis of Heart Failure and Biomarkers',
 '[Objective] We studied blood biomarkers for the early diagnosis of heart failure. [Methods] 120 outpatients. [Results] Sensitivity was 85%. [Conclusion] They help early diagnosis.',
 1, '', 'chart_sy1_1.png', 0, '', '', 'heart failure,biomarker', '', '', '', '', '', 0, '', 0, 0);
INSERT INTO trn_endai VALUES (202, 2, 1, 'SY1-2', 'New Drug Therapy for Heart Failure',
 'An overview of trials of new drugs and how to choose among them.', 1, '', '', 0, '', '',
 'heart failure,drug therapy', '', '', '', '', '', 0, '', 0, 0);
INSERT INTO trn_endai VALUES (203, 2, 1, 'SY1-3', 'Effects of Cardiac Rehabilitation',
 'Continued outpatient cardiac rehabilitation lowered readmissions.', 1, '', '', 0, '', '',
 'rehabilitation', '', '', '', '', '', 0, '', 0, 0);
INSERT INTO trn_endai VALUES (301, 3, 4, 'LS1', 'New Trends in Diagnostic Imaging',
 'The state of AI support for diagnostic imaging.', 1, '', '', 0, '', '',
 'imaging,AI', '', '', '', 'PS001', '', 0, '{BASE}/JSSM2027/img/paid_thumb.png', 0, 0);
INSERT INTO trn_endai VALUES (401, 4, 2, 'O1-1', 'Long-term Results of Endoscopic Treatment of Gastric Cancer',
 'Five-year survival of 300 patients after endoscopic submucosal dissection.', 1, '', '', 0, '', '',
 'gastric cancer,endoscopy', '', '', '', '', '', 0, '', 0, 0);
INSERT INTO trn_endai VALUES (402, 4, 2, 'O1-2', 'New Treatment Strategies for Inflammatory Bowel Disease',
 'How to switch biologic agents.', 1, '', '', 0, '', '',
 'inflammatory bowel disease', '', '', '', '', '', 0, '', 0, 0);
INSERT INTO trn_endai VALUES (403, 4, 2, 'O1-3', 'Nutritional Assessment in Liver Cirrhosis',
 'A prospective check of a simple nutritional assessment.', 1, '', '', 0, '', '',
 'cirrhosis,nutrition', '', '', '', '', '', 0, '', 0, 0);
INSERT INTO trn_endai VALUES (501, 5, 3, 'SL', 'The Future of Neuroscience',
 'How brain research will change clinical practice.', 1, '', '', 0, '', '',
 'neuroscience', 'Professor of Neurology, Tozai University.', '', '', '', '', 0, '', 0, 0);
INSERT INTO trn_endai VALUES (601, 6, 4, 'NS1-1', 'The Role of Nurses in Interprofessional Work',
 'Examples of interprofessional conferences.', 1, '', '', 0, '', '',
 'nursing,team care', '', '', '', '', '', 0, '', 0, 0);
INSERT INTO trn_endai VALUES (602, 6, 4, 'NS1-2', 'Discharge Support and Team Care',
 'A discharge support team shortened hospital stays.', 1, '', '', 0, '', '',
 'discharge support', '', '', '', '', '', 0, '', 0, 0);
INSERT INTO trn_endai VALUES (701, 7, 1, 'P1-1', 'Home Blood Pressure Control in Hypertension',
 'Ways to keep patients measuring blood pressure at home.', 1, '', '', 1, '{BASE}/JSSM2027/img/eposter_thumb.png',
 '{BASE}/JSSM2027/eposter/701.html', 'hypertension', '', '', '', '', '', 2, '', 0, 0);
INSERT INTO trn_endai VALUES (702, 7, 1, 'P1-2', 'Screening for Atrial Fibrillation',
 'Accuracy of wearable devices in detecting atrial fibrillation.', 1, '', '', 1, '{BASE}/JSSM2027/img/eposter_thumb.png',
 '{BASE}/JSSM2027/eposter/702.html', 'atrial fibrillation', '', '', '', '', '', 2, '', 0, 0);
INSERT INTO trn_endai VALUES (801, 8, 4, 'EL', 'How to Run Clinical Research',
 'From planning a study to writing the paper.', 1, '', '', 0, '', '',
 'clinical research', '', '', '', '', '', 0, '', 0, 0);
INSERT INTO trn_endai VALUES (901, 9, 1, 'OD1', 'Reading ECGs',
 'Basic ECG findings through cases.', 1, '', '', 0, '', '',
 'ECG', '', '', '', '', '', 0, '', 0, 0);
-- trn_chosha: endai, name, furigana, shozoku_list, post, display_order, hosoku
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (101, 'Taro Yamada', 'Yamada Taro', '1', 'Speaker', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (101, 'Department of Internal Medicine, Sample University', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (201, 'Ken Tanaka', 'Tanaka Ken', '1', 'Speaker', 1, '');
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (201, 'Naoko Ito', 'Ito Naoko', '1,2', '', 2, '');
INSERT INTO trn_chosha_shozoku VALUES (201, 'Department of Cardiology, Sample Medical University', 1);
INSERT INTO trn_chosha_shozoku VALUES (201, 'Clinical Laboratory, Sample Medical University', 2);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (202, 'Makoto Watanabe', 'Watanabe Makoto', '1', 'Speaker', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (202, 'Department of Cardiovascular Medicine, Tozai University', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (203, 'Megumi Kobayashi', 'Kobayashi Megumi', '1', 'Speaker', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (203, 'Department of Rehabilitation, Nanboku Hospital', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (301, 'Hiroshi Nakamura', 'Nakamura Hiroshi', '1', 'Speaker', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (301, 'Department of Radiology, Sample University', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (401, 'Manabu Kato', 'Kato Manabu', '1', 'Speaker', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (401, 'Department of Gastroenterology, Tozai University', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (402, 'Aya Yoshida', 'Yoshida Aya', '1', 'Speaker', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (402, 'Department of Gastroenterology, Sample Medical University', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (403, 'Tsuyoshi Yamamoto', 'Yamamoto Tsuyoshi', '1', 'Speaker', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (403, 'Department of Hepatology, Nanboku Hospital', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (501, 'Satoshi Matsumoto', 'Matsumoto Satoshi', '1', 'Speaker', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (501, 'Department of Neurology, Tozai University', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (601, 'Yumi Inoue', 'Inoue Yumi', '1', 'Speaker', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (601, 'Sample College of Nursing', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (602, 'Yuko Kimura', 'Kimura Yuko', '1', 'Speaker', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (602, 'Nursing Department, Nanboku Hospital', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (701, 'Daisuke Hayashi', 'Hayashi Daisuke', '1', 'Speaker', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (701, 'Department of Cardiology, Sample Medical University', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (702, 'Kaede Shimizu', 'Shimizu Kaede', '1', 'Speaker', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (702, 'Department of Cardiovascular Medicine, Tozai University', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (801, 'Hanako Sato', 'Sato Hanako', '1', 'Speaker', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (801, 'Department of Cardiology, Sample Medical University', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (901, 'Ken Tanaka', 'Tanaka Ken', '1', 'Speaker', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (901, 'Department of Cardiology, Sample Medical University', 1);

-- floor maps: pk, kaijo, zumen_no, x1, y1, x2, y2 / pins: pk, type, kaijo, x, y
INSERT INTO mst_kaijo_zahyo VALUES (1, 1, 1, 20, 20, 280, 380);
INSERT INTO mst_kaijo_zahyo VALUES (2, 2, 1, 320, 20, 580, 380);
INSERT INTO mst_kaijo_zahyo VALUES (3, 3, 2, 20, 20, 280, 380);
INSERT INTO mst_kaijo_zahyo VALUES (4, 4, 2, 320, 20, 580, 380);
INSERT INTO mst_pin_zahyo VALUES (1, 1, 1, 150, 200);
INSERT INTO mst_pin_zahyo VALUES (2, 1, 2, 450, 200);
INSERT INTO mst_pin_zahyo VALUES (3, 1, 3, 150, 200);
INSERT INTO mst_pin_zahyo VALUES (4, 2, 4, 450, 200);
-- the exhibition hall map (place_all_100): booths on drawing 100 and type 2 pins, by exhibitor
INSERT INTO mst_kaijo_zahyo VALUES (5, 1, 100, 40, 60, 180, 180);
INSERT INTO mst_kaijo_zahyo VALUES (6, 2, 100, 220, 60, 360, 180);
INSERT INTO mst_kaijo_zahyo VALUES (7, 3, 100, 400, 220, 560, 340);
INSERT INTO mst_pin_zahyo VALUES (5, 2, 1, 110, 120);
INSERT INTO mst_pin_zahyo VALUES (6, 2, 2, 290, 120);
INSERT INTO mst_pin_zahyo VALUES (7, 2, 3, 480, 280);

-- exhibitors: pk, company, furigana, logo_url, web_site, area, booth, contents, address, tel, fax, contact,
-- email, session_no, download, enquete, public, service_url, post, logo_detail_url
INSERT INTO trn_exhibitor VALUES (1, 'Sample Pharma Co., Ltd.', 'Sample Pharma', '{BASE}/JSSM2027/img/exhibitor1.png',
 '{BASE}/JSSM2027/pages/exhibitor1.html', 'Exhibition Hall', 'A-01', 'New drugs for cardiology.', '1-1 Sample-cho, Chiyoda-ku, Tokyo',
 '03-0000-0001', '03-0000-0002', 'Yamaguchi, Sales', 'info@sample-pharma.example', 'LS1', 1, 1, 1, '', 0,
 '{BASE}/JSSM2027/img/exhibitor1.png');
INSERT INTO trn_exhibitor VALUES (2, 'Sample Medical Inc.', 'Sample Medical', '{BASE}/JSSM2027/img/exhibitor2.png',
 '', 'Exhibition Hall', 'A-02', 'Endoscopes on show, with demonstrations.', '2-2 Sample-ku, Osaka',
 '06-0000-0001', '', 'Mori, Planning', 'contact@sample-medical.example', '', 0, 0, 1, '', 0,
 '{BASE}/JSSM2027/img/exhibitor2.png');
INSERT INTO trn_exhibitor VALUES (3, 'Sample Publishing', 'Sample Publishing', '', '', 'Book Fair', 'B-01',
 'Medical books on sale.', '', '', '', '', '', '', 0, 0, 0, '', 0, '');
INSERT INTO mst_exhibitor_category VALUES (1, 'Pharmaceuticals', 1);
INSERT INTO mst_exhibitor_category VALUES (2, 'Medical devices', 2);
INSERT INTO mst_exhibitor_category VALUES (3, 'Books', 3);
INSERT INTO trn_exhibitor_category VALUES (1, 1, 1);
INSERT INTO trn_exhibitor_category VALUES (2, 1, 2);
INSERT INTO trn_exhibitor_category VALUES (3, 1, 3);
INSERT INTO mst_sponsor_class VALUES (1, 'Gold Sponsors', 1);
INSERT INTO mst_sponsor_class VALUES (2, 'Silver Sponsors', 2);
INSERT INTO trn_sponsor VALUES (1, 1, 1, 'Sample Pharma Co., Ltd.', 'Sample Pharma', 'JSSM2027/sponsor1.png',
 '{BASE}/JSSM2027/pages/exhibitor1.html', 'Proud to support the meeting.', 'LS1');
INSERT INTO trn_sponsor VALUES (2, 2, 2, 'Sample Medical Inc.', 'Sample Medical', 'JSSM2027/sponsor2.png',
 '', 'Supporting the future of endoscopy.', '');
INSERT INTO trn_sponsor VALUES (3, 2, 0, 'Sample Foundation', 'Sample Foundation', '', '', 'Supporting young researchers.', '');

-- area guide: trn_sisetu.category_l is the category id of ja_categoryIds (0 = the venue)
INSERT INTO trn_sisetu VALUES (1, 'Sample International Conference Center Main Hall', '0', 35.6815, 139.7665, 'WGS84', '1-1 Sample-cho, Chiyoda-ku, Tokyo',
 '03-1111-0000', '', '');
INSERT INTO trn_sisetu VALUES (2, 'Sample International Conference Center Meeting Wing', '0', 35.6817, 139.7668, 'WGS84', '1-1 Sample-cho, Chiyoda-ku, Tokyo',
 '03-1111-0000', '', '');
INSERT INTO mst_rest_category_name VALUES (1, 'Restaurants');
INSERT INTO mst_rest_category_name VALUES (2, 'Hotels');
INSERT INTO mst_rest_category_name VALUES (3, 'Cafes');
INSERT INTO trn_sisetu VALUES (3, 'Sample Diner', '3', 35.6812, 139.7671, 'WGS84', '1-2 Sample-cho, Chiyoda-ku, Tokyo',
 '03-1111-0001', '{BASE}/JSSM2027/img/shop1.png', '{BASE}/JSSM2027/pages/shop1.html');
INSERT INTO trn_sisetu VALUES (4, 'Hotel Sample', '1', 35.6820, 139.7660, 'WGS84', '2-3 Sample-cho, Chiyoda-ku, Tokyo',
 '03-1111-0002', '', '');
INSERT INTO trn_sisetu VALUES (5, 'Cafe de Sample', '3', 35.6805, 139.7680, 'WGS84', '3-4 Sample-cho, Chiyoda-ku, Tokyo',
 '03-1111-0003', '', '');
INSERT INTO trn_rest_category VALUES (3, 1, 1);
INSERT INTO trn_rest_category VALUES (4, 2, 2);
INSERT INTO trn_rest_category VALUES (5, 3, 3);
INSERT INTO sys_sisetu VALUES (1, '1F Room 1 and Room 2', '');
INSERT INTO sys_sisetu VALUES (2, '2F Poster Hall and Exhibition Hall', '');
INSERT INTO sys_sisetu VALUES (3, 'Access', 'access_en.html');
INSERT INTO sys_information VALUES (1, 'Overview', 'overview_en.html');
INSERT INTO sys_information VALUES (2, 'Information for Participants', 'guide_en.pdf');
INSERT INTO sys_information VALUES (3, 'Society website', '{BASE}/jssm/pages/home.html');
-- name_index: the first letter of the reading, for the name index of the search
UPDATE trn_chosha SET name_index = upper(substr(furigana, 1, 1));
UPDATE trn_sikai SET name_index = upper(substr(furigana, 1, 1));
PRAGMA user_version = 26;
