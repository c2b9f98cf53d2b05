-- Sample event JSSM2027, Japanese DB rows (run after ../../schema.sql).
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
 1, 31, 0, '', 14, '1', 0, '{GAKKAI_NAME}の抄録を閲覧するにはパスワードを入力してください。', '', '', '', '',
 400, 60.0, '', 0, 0, '2027/05/01 10:00:00', '2027/05/01 10:00:00',
 '', 0, '', 0, '', 0, '', 0, '', 0, '', 0, '', 0, '', 0, '', 0, '', 0, '', 0, '', 0, '', 0, 0, 0);
INSERT INTO sys_gakkai_settei (pk_sys_gakkai_settei, bar_colors, gakkai_name, review, myabstract, web_version,
 exhibition, eposter_list_format, eposter_direction, attribute_input, field, related_information, type, venue,
 meeting, overview, information_board, digital_poster, keywords, nittei_icon1, nittei_icon2, nittei_icon3,
 nittei_icon4, nittei_icon5, nittei_icon6, nittei_icon7, nittei_icon8, nittei_icon9, nittei_icon10, kaijo_list,
 onsei_haisin, doji_tuyaku, special_exhibitor, close_dialog_message, chukan_db_code, hanrei, flags)
VALUES (1, '1f5fa8,2c7be5,ffffff,174a85', '日本サンプル医学会', 1, 1, 0, 1, 1, 0, 1, '', '', '', '', '', '', '', '',
 '', '', '', '', 'CME', '若手', '', '', '', '', '', '会場一覧', '音声配信', '同時通訳', '', '', 'JSSM2027', '', '');

INSERT INTO mst_nittei VALUES (1, '6月10日（木）', '2027/6/10', '20270610');
INSERT INTO mst_nittei VALUES (2, '6月11日（金）', '2027/6/11', '20270611');
INSERT INTO mst_nittei VALUES (3, '6月12日（土）', '2027/6/12', '20270612');
INSERT INTO mst_nittei VALUES (99, 'オンデマンド配信', '2027/6/10', '20270699');
INSERT INTO mst_kaijo VALUES (1, '第1会場（メインホール）', '第1', 'place_all_01.png');
INSERT INTO mst_kaijo VALUES (2, '第2会場（会議室A）', '第2', 'place_all_01.png');
INSERT INTO mst_kaijo VALUES (3, 'ポスター会場', 'ポスター', 'place_all_02.png');
INSERT INTO mst_kaijo VALUES (4, '展示会場', '展示', 'place_all_02.png');
-- The e-poster/video day (mst_nittei 99) has its own venue, 30 (DataRetrieveUtil.KAIJO_E_POSTER_E_VIDEO).
INSERT INTO mst_kaijo VALUES (30, 'オンデマンド配信', 'オンデマンド', '');
INSERT INTO mst_keisiki VALUES (1, '特別講演', 'f4cccc', 1);
INSERT INTO mst_keisiki VALUES (2, 'シンポジウム', 'fce5cd', 2);
INSERT INTO mst_keisiki VALUES (3, '一般演題（口演）', 'd9ead3', 3);
INSERT INTO mst_keisiki VALUES (4, 'ポスター', 'cfe2f3', 4);
INSERT INTO mst_keisiki VALUES (5, 'ランチョンセミナー', 'fff2cc', 5);
INSERT INTO mst_bunya VALUES (1, '循環器', 1);
INSERT INTO mst_bunya VALUES (2, '消化器', 2);
INSERT INTO mst_bunya VALUES (3, '神経', 3);
INSERT INTO mst_bunya VALUES (4, '－', 4);
INSERT INTO mst_gakkai VALUES (1, '日本サンプル医学会', '', 0, '', 1);
INSERT INTO mst_gakkai VALUES (2, '日本サンプル看護学会', 'nurse2027', 0, '', 2);
INSERT INTO mst_session_attribute_name VALUES (1, '専門医単位対象', 1);
INSERT INTO mst_session_attribute_name VALUES (2, '若手研究者', 2);
INSERT INTO mst_aisatu VALUES (1, '会長挨拶', '第30回日本サンプル医学会総会 会長 山田 太郎（サンプル大学医学部 内科学）');
INSERT INTO mst_post VALUES (1, '座長', 1);
INSERT INTO mst_post VALUES (2, '演者', 2);

-- trn_session: pk, no, name, nittei, kaijo, keisiki, gakkai, start, end, kyosai, description, question,
-- tweet_url, pdffile_name, japanese, english, doji_tuyaku, icon4..icon10, onsei_haisin, related_session,
-- related_websites, related_websites_type, item_cd, reference_url, reference_url_type, live_ondemand_url,
-- live_ondemand_thumb, paid_seminar_thumb, set_webid, show_close_dialog, display_order, textdownload_name,
-- imgfile_name (under leaflet_url), download, enquete
INSERT INTO trn_session VALUES (1, 'PL', '会長講演：これからのサンプル医学', 1, 1, 1, 1, '09:00', '10:00', '',
 '本学会の30年の歩みと今後の展望について述べる。', 1, '{BASE}/JSSM2027/qa/tweet/1', '', 1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 1, '',
 '[学会ホームページ]{BASE}/jssm/pages/home.html', 1, '', '', 2, '{BASE}/JSSM2027/live/1.html',
 '{BASE}/JSSM2027/img/live_thumb.png', '', 0, 0, 1, '', '', 0, 0);
INSERT INTO trn_session VALUES (2, 'SY1', 'シンポジウム1：心不全診療の最前線', 1, 1, 2, 1, '10:30', '12:00', '',
 '心不全の診断と治療の最新知見を3名の演者が紹介する。', 2, '{BASE}/JSSM2027/qa/tweet/2', 'sympo1.pdf', 1, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 'SL',
 '', 0, '', '{BASE}/JSSM2027/pages/reference.html', 2, '', '', '', 0, 0, 2, '講演資料', 'chart_ja.png', 1, 0);
INSERT INTO trn_session VALUES (3, 'LS1', 'ランチョンセミナー1：画像診断の新潮流', 1, 2, 5, 1, '12:10', '13:00', 'サンプル製薬株式会社',
 'お弁当をご用意しています（有料セミナー）。', 0, '', 'ls1.pdf', 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, '',
 '', 1, 'PS001', '{BASE}/JSSM2027/live/3.html', 2, '', '', '{BASE}/JSSM2027/img/paid_thumb.png', 0, 0, 3, 'セミナー資料', '', 1, 1);
INSERT INTO trn_session VALUES (4, 'O1', '一般演題1：消化器', 1, 2, 3, 1, '13:30', '14:30', '',
 '', 0, '', '', 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, '',
 '', 0, '', '', 0, '', '', '', 0, 0, 4, '', '', 0, 0);
INSERT INTO trn_session VALUES (5, 'SL', '特別講演：神経科学の未来', 2, 1, 1, 1, '09:00', '10:00', '',
 '神経科学研究の最新動向と臨床応用について。', 0, '', '', 1, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 'SY1',
 '', 0, '', '', 0, '', '', '', 0, 0, 5, '', '', 0, 0);
INSERT INTO trn_session VALUES (6, 'NS1', '看護シンポジウム：チーム医療と看護', 2, 2, 2, 2, '10:00', '11:30', '',
 '日本サンプル看護学会との合同企画。', 0, '', '', 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, '',
 '', 0, '', '', 0, '', '', '', 0, 0, 6, '', '', 0, 0);
INSERT INTO trn_session VALUES (7, 'P1', 'ポスターセッション1：循環器', 2, 3, 4, 1, '13:00', '14:00', '',
 'デジタルポスターでもご覧いただけます。', 0, '', '', 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, '',
 '', 0, '', '', 0, '', '', '', 0, 0, 7, '', '', 0, 0);
INSERT INTO trn_session VALUES (8, 'EL', '教育講演：臨床研究の進め方', 3, 1, 1, 1, '09:00', '10:00', '',
 '若手医師向けの教育講演。', 0, '', '', 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, '',
 '', 0, '', '', 0, '', '', '', 0, 0, 8, '', '', 0, 0);
INSERT INTO trn_session VALUES (9, 'OD1', 'オンデマンド配信：心電図の読み方', 99, 30, 1, 1, '00:00', '23:59', '',
 '会期中いつでも視聴できます。', 0, '', '', 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, '',
 '', 3, '', '', 2, '{BASE}/JSSM2027/live/9.html', '{BASE}/JSSM2027/img/live_thumb.png', '', 0, 0, 9, '', '', 0, 0);
INSERT INTO trn_session_attribute VALUES (2, 1);
INSERT INTO trn_session_attribute VALUES (2, 2);
INSERT INTO trn_session_attribute VALUES (8, 2);
INSERT INTO trn_nitteihyo_session_name VALUES (2, 'SY1 心不全');
-- mst_duplicate_session: pk, nittei, kaijo, start, name, end, icon_nos (the poster hall's block on day 2)
INSERT INTO mst_duplicate_session VALUES (1, 2, 3, '13:00', 'ポスター発表（循環器）', '14:00', '');
INSERT INTO trn_sikai (fk_trn_session, sikai_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (1, '佐藤 花子', 'さとう はなこ', '1', '座長', 1, '');
INSERT INTO trn_sikai_shozoku VALUES (1, 'サンプル医科大学 循環器内科', 1);
INSERT INTO trn_sikai (fk_trn_session, sikai_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (2, '鈴木 一郎', 'すずき いちろう', '1', '座長', 1, '');
INSERT INTO trn_sikai_shozoku VALUES (2, '東西大学 心臓血管内科', 1);
INSERT INTO trn_sikai (fk_trn_session, sikai_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (2, '佐藤 花子', 'さとう はなこ', '1', '座長', 2, '');
INSERT INTO trn_sikai_shozoku VALUES (2, 'サンプル医科大学 循環器内科', 1);
INSERT INTO trn_sikai (fk_trn_session, sikai_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (6, '高橋 美咲', 'たかはし みさき', '1', '座長', 1, '');
INSERT INTO trn_sikai_shozoku VALUES (6, 'サンプル看護大学', 1);

-- trn_endai: pk, session, bunya, number, name, shoroku, kyodo_clear, img1, img2, e_poster, e_poster_thumb,
-- e_poster_url, keywords, profile, related_presentation, related_websites, item_cd, reference_url,
-- reference_url_type, paid_seminar_thumb, set_webid, show_close_dialog
INSERT INTO trn_endai VALUES (101, 1, 4, 'PL', 'これからのサンプル医学',
 '本講演では、学会設立から30年の歩みを振り返り、診療と研究の今後の課題を示す。', 1, '', '', 0, '', '',
 '学会史,展望', 'サンプル大学医学部内科学教授。', '', '', '', '', 0, '', 0, 0);
INSERT INTO trn_endai VALUES (201, 2, 1, 'SY1-1', '心不全の早期診断とバイオマーカー',
 '【目的】心不全の早期診断における血中バイオマーカーの有用性を検討した。【方法】外来患者120例を対象とした。【結果】感度85%で診断できた。【結論】早期診断に有用である。',
 1, '', 'chart_sy1_1.png', 0, '', '', '心不全,バイオマーカー', '', '', '', '', '', 0, '', 0, 0);
INSERT INTO trn_endai VALUES (202, 2, 1, 'SY1-2', '心不全に対する新規薬物療法',
 '新規薬剤の臨床試験成績を概説し、実臨床での使い分けを提案する。', 1, '', '', 0, '', '',
 '心不全,薬物療法', '', '', '', '', '', 0, '', 0, 0);
INSERT INTO trn_endai VALUES (203, 2, 1, 'SY1-3', '心臓リハビリテーションの効果',
 '外来心臓リハビリテーションの継続が再入院率を低下させることを示した。', 1, '', '', 0, '', '',
 'リハビリテーション', '', '', '', '', '', 0, '', 0, 0);
INSERT INTO trn_endai VALUES (301, 3, 4, 'LS1', '画像診断の新潮流',
 'AIを用いた画像診断支援の現状を紹介する。', 1, '', '', 0, '', '',
 '画像診断,AI', '', '', '', 'PS001', '', 0, '{BASE}/JSSM2027/img/paid_thumb.png', 0, 0);
INSERT INTO trn_endai VALUES (401, 4, 2, 'O1-1', '胃癌内視鏡治療の長期成績',
 '内視鏡的粘膜下層剥離術を行った300例の5年生存率を報告する。', 1, '', '', 0, '', '',
 '胃癌,内視鏡', '', '', '', '', '', 0, '', 0, 0);
INSERT INTO trn_endai VALUES (402, 4, 2, 'O1-2', '炎症性腸疾患の新たな治療戦略',
 '生物学的製剤の切り替えの工夫について検討した。', 1, '', '', 0, '', '',
 '炎症性腸疾患', '', '', '', '', '', 0, '', 0, 0);
INSERT INTO trn_endai VALUES (403, 4, 2, 'O1-3', '肝硬変患者の栄養評価',
 '簡便な栄養評価法の妥当性を前向きに検証した。', 1, '', '', 0, '', '',
 '肝硬変,栄養', '', '', '', '', '', 0, '', 0, 0);
INSERT INTO trn_endai VALUES (501, 5, 3, 'SL', '神経科学の未来',
 '脳科学研究の成果が臨床にもたらす変化について展望する。', 1, '', '', 0, '', '',
 '神経科学', '東西大学脳神経内科教授。', '', '', '', '', 0, '', 0, 0);
INSERT INTO trn_endai VALUES (601, 6, 4, 'NS1-1', '多職種連携における看護師の役割',
 '多職種カンファレンスの実践例を紹介する。', 1, '', '', 0, '', '',
 '看護,チーム医療', '', '', '', '', '', 0, '', 0, 0);
INSERT INTO trn_endai VALUES (602, 6, 4, 'NS1-2', '退院支援とチーム医療',
 '退院支援チームの導入で在院日数が短縮した。', 1, '', '', 0, '', '',
 '退院支援', '', '', '', '', '', 0, '', 0, 0);
INSERT INTO trn_endai VALUES (701, 7, 1, 'P1-1', '高血圧患者の家庭血圧管理',
 '家庭血圧測定の継続率を高める工夫を報告する。', 1, '', '', 1, '{BASE}/JSSM2027/img/eposter_thumb.png',
 '{BASE}/JSSM2027/eposter/701.html', '高血圧', '', '', '', '', '', 2, '', 0, 0);
INSERT INTO trn_endai VALUES (702, 7, 1, 'P1-2', '心房細動のスクリーニング',
 'ウェアラブル機器による心房細動検出の精度を検討した。', 1, '', '', 1, '{BASE}/JSSM2027/img/eposter_thumb.png',
 '{BASE}/JSSM2027/eposter/702.html', '心房細動', '', '', '', '', '', 2, '', 0, 0);
INSERT INTO trn_endai VALUES (801, 8, 4, 'EL', '臨床研究の進め方',
 '研究計画の立て方から論文化までを解説する。', 1, '', '', 0, '', '',
 '臨床研究', '', '', '', '', '', 0, '', 0, 0);
INSERT INTO trn_endai VALUES (901, 9, 1, 'OD1', '心電図の読み方',
 '基本的な心電図所見の読み方を症例で学ぶ。', 1, '', '', 0, '', '',
 '心電図', '', '', '', '', '', 0, '', 0, 0);
-- trn_chosha: endai, name, furigana, shozoku_list, post, display_order, hosoku
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (101, '山田 太郎', 'やまだ たろう', '1', '演者', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (101, 'サンプル大学医学部 内科学', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (201, '田中 健', 'たなか けん', '1', '演者', 1, '');
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (201, '伊藤 直子', 'いとう なおこ', '1,2', '', 2, '');
INSERT INTO trn_chosha_shozoku VALUES (201, 'サンプル医科大学 循環器内科', 1);
INSERT INTO trn_chosha_shozoku VALUES (201, 'サンプル医科大学 臨床検査部', 2);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (202, '渡辺 誠', 'わたなべ まこと', '1', '演者', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (202, '東西大学 心臓血管内科', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (203, '小林 恵', 'こばやし めぐみ', '1', '演者', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (203, '南北病院 リハビリテーション科', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (301, '中村 浩', 'なかむら ひろし', '1', '演者', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (301, 'サンプル大学 放射線科', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (401, '加藤 学', 'かとう まなぶ', '1', '演者', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (401, '東西大学 消化器内科', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (402, '吉田 彩', 'よしだ あや', '1', '演者', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (402, 'サンプル医科大学 消化器内科', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (403, '山本 剛', 'やまもと つよし', '1', '演者', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (403, '南北病院 肝臓内科', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (501, '松本 聡', 'まつもと さとし', '1', '演者', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (501, '東西大学 脳神経内科', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (601, '井上 由美', 'いのうえ ゆみ', '1', '演者', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (601, 'サンプル看護大学', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (602, '木村 優子', 'きむら ゆうこ', '1', '演者', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (602, '南北病院 看護部', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (701, '林 大輔', 'はやし だいすけ', '1', '演者', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (701, 'サンプル医科大学 循環器内科', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (702, '清水 楓', 'しみず かえで', '1', '演者', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (702, '東西大学 心臓血管内科', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (801, '佐藤 花子', 'さとう はなこ', '1', '演者', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (801, 'サンプル医科大学 循環器内科', 1);
INSERT INTO trn_chosha (fk_trn_endai, chosha_name, furigana, shozoku_list, post, display_order, hosoku) VALUES (901, '田中 健', 'たなか けん', '1', '演者', 1, '');
INSERT INTO trn_chosha_shozoku VALUES (901, 'サンプル医科大学 循環器内科', 1);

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
INSERT INTO trn_exhibitor VALUES (1, 'サンプル製薬株式会社', 'さんぷるせいやく', '{BASE}/JSSM2027/img/exhibitor1.png',
 '{BASE}/JSSM2027/pages/exhibitor1.html', '展示会場', 'A-01', '循環器領域の新薬をご紹介します。', '東京都千代田区サンプル町1-1',
 '03-0000-0001', '03-0000-0002', '営業部 山口', 'info@sample-pharma.example', 'LS1', 1, 1, 1, '', 0,
 '{BASE}/JSSM2027/img/exhibitor1.png');
INSERT INTO trn_exhibitor VALUES (2, '株式会社サンプルメディカル', 'さんぷるめでぃかる', '{BASE}/JSSM2027/img/exhibitor2.png',
 '', '展示会場', 'A-02', '内視鏡機器の展示とデモンストレーション。', '大阪府大阪市サンプル区2-2',
 '06-0000-0001', '', '企画部 森', 'contact@sample-medical.example', '', 0, 0, 1, '', 0,
 '{BASE}/JSSM2027/img/exhibitor2.png');
INSERT INTO trn_exhibitor VALUES (3, 'サンプル出版', 'さんぷるしゅっぱん', '', '', '書籍展示', 'B-01',
 '医学書の展示販売。', '', '', '', '', '', '', 0, 0, 0, '', 0, '');
INSERT INTO mst_exhibitor_category VALUES (1, '医薬品', 1);
INSERT INTO mst_exhibitor_category VALUES (2, '医療機器', 2);
INSERT INTO mst_exhibitor_category VALUES (3, '書籍', 3);
INSERT INTO trn_exhibitor_category VALUES (1, 1, 1);
INSERT INTO trn_exhibitor_category VALUES (2, 1, 2);
INSERT INTO trn_exhibitor_category VALUES (3, 1, 3);
INSERT INTO mst_sponsor_class VALUES (1, 'ゴールドスポンサー', 1);
INSERT INTO mst_sponsor_class VALUES (2, 'シルバースポンサー', 2);
INSERT INTO trn_sponsor VALUES (1, 1, 1, 'サンプル製薬株式会社', 'さんぷるせいやく', 'JSSM2027/sponsor1.png',
 '{BASE}/JSSM2027/pages/exhibitor1.html', '本総会を応援しています。', 'LS1');
INSERT INTO trn_sponsor VALUES (2, 2, 2, '株式会社サンプルメディカル', 'さんぷるめでぃかる', 'JSSM2027/sponsor2.png',
 '', '内視鏡の未来を支えます。', '');
INSERT INTO trn_sponsor VALUES (3, 2, 0, 'サンプル財団', 'さんぷるざいだん', '', '', '若手研究者を支援しています。', '');

-- area guide: trn_sisetu.category_l is the category id of ja_categoryIds (0 = the venue)
INSERT INTO trn_sisetu VALUES (1, 'サンプル国際会議場 メインホール', '0', 35.6815, 139.7665, 'WGS84', '東京都千代田区サンプル町1-1',
 '03-1111-0000', '', '');
INSERT INTO trn_sisetu VALUES (2, 'サンプル国際会議場 会議棟', '0', 35.6817, 139.7668, 'WGS84', '東京都千代田区サンプル町1-1',
 '03-1111-0000', '', '');
INSERT INTO mst_rest_category_name VALUES (1, 'レストラン');
INSERT INTO mst_rest_category_name VALUES (2, 'ホテル');
INSERT INTO mst_rest_category_name VALUES (3, 'カフェ');
INSERT INTO trn_sisetu VALUES (3, 'サンプル食堂', '3', 35.6812, 139.7671, 'WGS84', '東京都千代田区サンプル町1-2',
 '03-1111-0001', '{BASE}/JSSM2027/img/shop1.png', '{BASE}/JSSM2027/pages/shop1.html');
INSERT INTO trn_sisetu VALUES (4, 'ホテルサンプル', '1', 35.6820, 139.7660, 'WGS84', '東京都千代田区サンプル町2-3',
 '03-1111-0002', '', '');
INSERT INTO trn_sisetu VALUES (5, 'カフェ・ド・サンプル', '3', 35.6805, 139.7680, 'WGS84', '東京都千代田区サンプル町3-4',
 '03-1111-0003', '', '');
INSERT INTO trn_rest_category VALUES (3, 1, 1);
INSERT INTO trn_rest_category VALUES (4, 2, 2);
INSERT INTO trn_rest_category VALUES (5, 3, 3);
INSERT INTO sys_sisetu VALUES (1, '1F 第1会場・第2会場', '');
INSERT INTO sys_sisetu VALUES (2, '2F ポスター会場・展示会場', '');
INSERT INTO sys_sisetu VALUES (3, '会場へのアクセス', 'access_ja.html');
INSERT INTO sys_information VALUES (1, '開催概要', 'overview_ja.html');
INSERT INTO sys_information VALUES (2, '参加者へのご案内', 'guide_ja.pdf');
INSERT INTO sys_information VALUES (3, '学会ホームページ', '{BASE}/jssm/pages/home.html');
-- name_index: the first letter of the reading, for the name index of the search
UPDATE trn_chosha SET name_index = upper(substr(furigana, 1, 1));
UPDATE trn_sikai SET name_index = upper(substr(furigana, 1, 1));
PRAGMA user_version = 26;
