-- Container DB at version 1 (server-contract §6.4); commondb.sqlite is made from this file:
--   python3 -c "import sqlite3;c=sqlite3.connect('commondb.sqlite');c.executescript(open('commondb.sql').read());c.commit()"
-- CommonDBOpenHelper upgrades it from 1 to 4 on first open.
PRAGMA page_size = 1024;
CREATE TABLE trn_event (event_code TEXT PRIMARY KEY, event_name_ja TEXT, event_name_en TEXT,
 app_name TEXT, keywords TEXT, start_date TEXT, end_date TEXT, logo_url TEXT, language TEXT,
 db_url TEXT, res_url TEXT, activate INTEGER, last_modified TEXT, download_datetime TEXT,
 introduction_displayed INTEGER DEFAULT 0, current_language INTEGER DEFAULT 0);
CREATE TABLE sys_login (pk_sys_login INTEGER PRIMARY KEY, userid TEXT);
INSERT INTO sys_login VALUES (1, '');
CREATE TABLE trn_device_token (device_token TEXT);
INSERT INTO trn_device_token VALUES ('');
CREATE TABLE sys_koukoku (pk_sys_koukoku INTEGER PRIMARY KEY, full_interval INTEGER,
 full_display_date TEXT);
CREATE TABLE trn_send_device_url (event_code TEXT PRIMARY KEY, url TEXT, send_status INTEGER);
CREATE TABLE trn_news_read (pk_trn_news_read INTEGER PRIMARY KEY, last_modified TEXT);
PRAGMA user_version = 1;
