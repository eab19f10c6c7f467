-- Belroria schema for MariaDB 10.11 (server started with lower_case_table_names=1).
-- Worked out from the SQL in the Java sources; every statement is idempotent (IF NOT EXISTS),
-- so the file can be loaded again and again:  mariadb belroria < src/main/sql/belroria.sql

-- Solutions: the solution XML and what belongs to each solution
CREATE TABLE IF NOT EXISTS SOLUTIONS (
    PROBLEMINDEX    VARCHAR(100) NOT NULL,
    BOOKTITLE       VARCHAR(50),
    CHAPTERTITLE    VARCHAR(100),
    SECTIONTITLE    VARCHAR(100),
    PROBLEMSET      VARCHAR(100),
    PROBLEMNUMBER   VARCHAR(50),
    PAGENUMBER      INT NOT NULL DEFAULT 0,
    LOADORDER       INT NOT NULL DEFAULT 0,
    INPUTTER        VARCHAR(100),
    SOLUTIONXML     MEDIUMTEXT,
    ACTIVE          TINYINT NOT NULL DEFAULT 1,
    CREATEDATE      DATETIME DEFAULT CURRENT_TIMESTAMP,
    PROCESSDATE     DATETIME NULL,
    STATIC_WRITTEN  DATETIME NULL,
    match_count     INT NOT NULL DEFAULT 0,
    PRIMARY KEY (PROBLEMINDEX),
    KEY idx_solutions_book (BOOKTITLE, CHAPTERTITLE, SECTIONTITLE, PROBLEMSET),
    KEY idx_solutions_book_page (BOOKTITLE, PAGENUMBER)
);

CREATE TABLE IF NOT EXISTS SOLUTION_DYNAMIC (
    pid             VARCHAR(100) NOT NULL,
    tutor_define    MEDIUMTEXT,
    PRIMARY KEY (pid)
);

CREATE TABLE IF NOT EXISTS SOLUTIONIMAGES (
    PROBLEMINDEX    VARCHAR(100) NOT NULL,
    IMAGENAME       VARCHAR(255) NOT NULL,
    IMAGE           LONGBLOB,
    PRIMARY KEY (PROBLEMINDEX, IMAGENAME),
    KEY idx_solutionimages_name (IMAGENAME)
);

CREATE TABLE IF NOT EXISTS SOLUTIONCOMMENTS (
    PROBLEMINDEX    VARCHAR(100) NOT NULL,
    COMMENTS        TEXT,
    COMMENTDATE     DATETIME,
    PRIMARY KEY (PROBLEMINDEX)
);

CREATE TABLE IF NOT EXISTS SOLUTIONCOMMENTS_USER (
    COMMENTID        INT NOT NULL AUTO_INCREMENT,
    PROBLEMINDEX     VARCHAR(100),
    USERINFO         TEXT,
    COMMENTS         TEXT,
    COMMENTDATE      DATETIME,
    BELRORIA_VERSION VARCHAR(20),
    COMMENTPAGE      VARCHAR(255),
    COMMENTUSER      VARCHAR(100),
    STATEINFO        TEXT,
    PRIMARY KEY (COMMENTID),
    KEY idx_solutioncomments_user_pid (PROBLEMINDEX)
);

CREATE TABLE IF NOT EXISTS HOTMATHCOMMENTS_USER (
    PROBLEMINDEX     VARCHAR(100) NOT NULL,
    KEY idx_hotmathcomments_user_pid (PROBLEMINDEX)
);

-- Solution statistics and checks (SolutionWalker, BelroRiaSolutionStatistics and
-- BelroRiaSolutionErrorChecker DROP/CREATE these themselves; same definitions here)
CREATE TABLE IF NOT EXISTS SOLUTION_INFO (
    problemindex      VARCHAR(100) PRIMARY KEY,
    compiler_version  VARCHAR(50),
    xml_length        INTEGER,
    step_count        INTEGER,
    hint_count        INTEGER,
    question_count    INTEGER,
    proof_count       INTEGER,
    problem_statement TEXT
);

CREATE TABLE IF NOT EXISTS SOLUTIONSTATS (
    PROBLEMINDEX    VARCHAR(25) NOT NULL,
    IMAGES          INT,
    FIGURES         INT,
    STEPUNITS       INT,
    TOTALSIZE       INT
);

CREATE TABLE IF NOT EXISTS SOLUTIONERRORLOG_IMAGES (
    SOLUTION        VARCHAR(100),
    IMAGE           VARCHAR(100),
    SIZE            INT,
    MESSAGE         VARCHAR(35)
);

-- Test/load-test helpers: numbered lists of solutions and timing results
CREATE TABLE IF NOT EXISTS TEST_ID_LOOKUP (
    ROWID           INT NOT NULL AUTO_INCREMENT,
    PROBLEMINDEX    VARCHAR(100),
    PRIMARY KEY (ROWID)
);

CREATE TABLE IF NOT EXISTS TEST_IDS (
    id              INT NOT NULL AUTO_INCREMENT,
    PROBLEMINDEX    VARCHAR(100),
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS LOADTEST (
    PROBLEMINDEX    VARCHAR(100),
    TAG             VARCHAR(100),
    LENGTH          INT,
    REQTIME         BIGINT
);

-- Books: text book information, categories, per-book tutor settings and generic textbook packages
CREATE TABLE IF NOT EXISTS BOOKINFO (
    TEXTCODE             VARCHAR(50) NOT NULL,
    TEXTNAME             VARCHAR(255),
    AUTHOR               VARCHAR(255) NOT NULL DEFAULT '',
    PUBLISHER            VARCHAR(255) NOT NULL DEFAULT '',
    ISBN                 VARCHAR(50),
    full_textname        VARCHAR(255),
    full_author          VARCHAR(255),
    full_publisher       VARCHAR(255),
    full_ISBN            VARCHAR(50),
    EDITION              VARCHAR(50),
    COPYRIGHT            VARCHAR(100),
    pubdate              DATE,
    IMAGEFILE            VARCHAR(255) NOT NULL DEFAULT '',
    THUMBNAIL            VARCHAR(255),
    COMMENTS             TEXT,
    SOLUTION_LINK        VARCHAR(255),
    FEATURES             TEXT,
    INDEX_TYPE           VARCHAR(50),
    category             VARCHAR(100),
    IS_CONTROLLED        TINYINT NOT NULL DEFAULT 0,
    SHOWEVENS            TINYINT NOT NULL DEFAULT 0,
    solutions_have_statement TINYINT NOT NULL DEFAULT 0,
    TUTOR_TEMPLATE       VARCHAR(100),
    tutor_title          VARCHAR(255),
    grade_level          INT NOT NULL DEFAULT 0,
    LOADORDER            INT NOT NULL DEFAULT 0,
    STATIC_INDEX_WRITTEN DATETIME NULL,
    PRIMARY KEY (TEXTCODE)
);

CREATE TABLE IF NOT EXISTS CATEGORIES (
    category        VARCHAR(100) NOT NULL,
    is_default      TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (category)
);

CREATE TABLE IF NOT EXISTS BOOKINFO_CATEGORIES (
    textcode        VARCHAR(50) NOT NULL,
    category        VARCHAR(100) NOT NULL,
    loadorder       INT NOT NULL DEFAULT 0,
    PRIMARY KEY (textcode, category),
    KEY idx_bookinfo_categories_category (category)
);

CREATE TABLE IF NOT EXISTS CATEGORY_CONTENT (
    category        VARCHAR(100) NOT NULL,
    tag             VARCHAR(100) NOT NULL,
    content         TEXT,
    PRIMARY KEY (category, tag)
);

CREATE TABLE IF NOT EXISTS TUTOR_PROPERTIES (
    TEXTCODE        VARCHAR(50) NOT NULL,
    tutor_side      TEXT,
    tutor_header    TEXT,
    tutor_footer    TEXT,
    PRIMARY KEY (TEXTCODE)
);

CREATE TABLE IF NOT EXISTS BOOK_TOC (
    ID              INT NOT NULL AUTO_INCREMENT,
    TEXTCODE        VARCHAR(50),
    LEVEL           INT,
    PARENT          INT,
    TITLE_NUMBER    INT,
    TITLE           VARCHAR(255),
    PRIMARY KEY (ID),
    KEY idx_book_toc_textcode (TEXTCODE, LEVEL),
    KEY idx_book_toc_parent (PARENT)
);

CREATE TABLE IF NOT EXISTS GT_CONFIG (
    name            VARCHAR(100) NOT NULL,
    textcode        VARCHAR(50),
    title           VARCHAR(255),
    template        VARCHAR(100),
    is_active       TINYINT NOT NULL DEFAULT 1,
    PRIMARY KEY (name),
    KEY idx_gt_config_textcode (textcode)
);

-- Site content: access keys, categories of the old site, advertisements, splice messages, settings, user survey
CREATE TABLE IF NOT EXISTS HOTMATHACCESS (
    accesskey       VARCHAR(50) NOT NULL,
    password        VARCHAR(50),
    startpage       VARCHAR(255),
    isbeta          TINYINT NOT NULL DEFAULT 0,
    isadministrator TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (accesskey)
);

CREATE TABLE IF NOT EXISTS CATAGORIES (
    USERTYPE        VARCHAR(50) NOT NULL,
    Catagory        VARCHAR(100) NOT NULL,
    label           VARCHAR(255),
    available       INT NOT NULL DEFAULT 1,
    LOADORDER       INT NOT NULL DEFAULT 0,
    PRIMARY KEY (USERTYPE, Catagory)
);

CREATE TABLE IF NOT EXISTS ADVERTISEMENTS (
    ADINDEX         INT NOT NULL,
    ADHTML          TEXT,
    ADSIZE          VARCHAR(20),
    PRIMARY KEY (ADINDEX)
);

CREATE TABLE IF NOT EXISTS BELRORIA_SPLICE_MESSAGES (
    message         TEXT,
    SPLICE_DATE     DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS config_properties (
    config_key      VARCHAR(100) NOT NULL,
    config_value    TEXT,
    PRIMARY KEY (config_key)
);

CREATE TABLE IF NOT EXISTS user_survey (
    survey_key      INT NOT NULL AUTO_INCREMENT,
    startpage       VARCHAR(255),
    PRIMARY KEY (survey_key)
);

-- Logs read in from the Belroria log file (BelroRiaLogDetailsFromDB and BelroriaStats DROP/CREATE them)
CREATE TABLE IF NOT EXISTS HOTMATHLOG (
    TYPE            VARCHAR(25),
    MESSAGE         VARCHAR(100),
    USERNAME        VARCHAR(25),
    MESSAGEDATE     DATETIME
);

CREATE TABLE IF NOT EXISTS HOTMATHLOG_SOLUTIONS (
    PROBLEMINDEX    VARCHAR(50) PRIMARY KEY
);

-- Old-style subscribers (member key, card data, view counts) and the warning mails sent to them
CREATE TABLE IF NOT EXISTS HOTMATHSUBSCRIBERS (
    USERID          VARCHAR(50) NOT NULL,
    EMAIL           VARCHAR(100),
    CARDEMAIL       VARCHAR(100),
    CARDHOLDER      VARCHAR(100),
    CARDNUMBER      VARCHAR(30),
    CARDADDRESS     VARCHAR(255),
    CARDCITY        VARCHAR(100),
    CARDSTATE       VARCHAR(50),
    CARDZIP         VARCHAR(20),
    SCHOOLNAME      VARCHAR(100),
    STUDENTNAME     VARCHAR(100),
    STUDENTZIP      VARCHAR(20),
    STUDENTGENDER   VARCHAR(10),
    active          TINYINT NOT NULL DEFAULT 1,
    MEMBERTYPE      INT NOT NULL DEFAULT 0,
    MEMBERSTART     DATE,
    MAXVIEW         INT NOT NULL DEFAULT 0,
    VIEWCOUNT       INT NOT NULL DEFAULT 0,
    COMMENTS        TEXT,
    UPDATEDATE      DATETIME,
    CREATEDATE      DATETIME DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (USERID)
);

CREATE TABLE IF NOT EXISTS HOTMATHSUBSCRIBERS_EMAILS (
    MEMBERKEY       VARCHAR(50) NOT NULL,
    SUBJECT         VARCHAR(255) NOT NULL,
    SEND_DATE       DATETIME,
    KEY idx_hmsubscribers_emails (MEMBERKEY, SUBJECT)
);

-- Subscribers: accounts, sign-up details, services and plans bought, transactions, sales zones, bulk id set-ups and mail templates
CREATE TABLE IF NOT EXISTS SUBSCRIBERS (
    id                  VARCHAR(50) NOT NULL,
    password            VARCHAR(50),
    type                VARCHAR(5),
    status              VARCHAR(5),
    date_created        DATETIME DEFAULT CURRENT_TIMESTAMP,
    verified_date       DATETIME NULL,
    date_expire         DATETIME NULL,
    responsible_name    VARCHAR(100),
    responsible_email   VARCHAR(100),
    student_email       VARCHAR(100),
    student_zip         VARCHAR(20),
    school_type         VARCHAR(50),
    comments            TEXT,
    payment_method      VARCHAR(20),
    referrer            VARCHAR(255),
    linked_account      VARCHAR(50),
    time_zone_code      VARCHAR(20),
    check_geo_location  INT NOT NULL DEFAULT 0,
    sales_zone          VARCHAR(50),
    is_college          INT NOT NULL DEFAULT 0,
    view_count          INT NOT NULL DEFAULT 0,
    solution_view_count INT NOT NULL DEFAULT 0,
    bigbang             INT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_subscribers_student_email (student_email)
);

CREATE TABLE IF NOT EXISTS SUBSCRIBERS_SIGNUP_INFO (
    subscriber_id   VARCHAR(50) NOT NULL,
    first_name      VARCHAR(100),
    last_name       VARCHAR(100),
    student_name    VARCHAR(100),
    billing_address VARCHAR(255),
    billing_city    VARCHAR(100),
    billing_state   VARCHAR(50),
    billing_zip     VARCHAR(20),
    card_email      VARCHAR(100),
    PRIMARY KEY (subscriber_id)
);

CREATE TABLE IF NOT EXISTS HM_SERVICE (
    service_name    VARCHAR(50) NOT NULL,
    service_label   VARCHAR(100),
    service_cost    DECIMAL(10,2) NOT NULL DEFAULT 0,
    is_metered      INT NOT NULL DEFAULT 0,
    unit_size       INT NOT NULL DEFAULT 0,
    unit_type       INT NOT NULL DEFAULT 0,
    PRIMARY KEY (service_name)
);

CREATE TABLE IF NOT EXISTS SUBSCRIBERS_SERVICES (
    subscriber_id   VARCHAR(50) NOT NULL,
    service_name    VARCHAR(50) NOT NULL,
    date_created    DATETIME DEFAULT CURRENT_TIMESTAMP,
    status          VARCHAR(5),
    date_expire     DATETIME NULL,
    referrer        VARCHAR(255),
    payment_method  VARCHAR(20),
    usage_count     INT NOT NULL DEFAULT 0,
    KEY idx_subscribers_services (subscriber_id, service_name)
);

CREATE TABLE IF NOT EXISTS SUBSCRIBERS_SERVICES_PLAN (
    subscriber_id   VARCHAR(50) NOT NULL,
    plan_name       VARCHAR(100),
    date_created    DATETIME DEFAULT CURRENT_TIMESTAMP,
    amount          INT NOT NULL DEFAULT 0,
    KEY idx_subscribers_services_plan (subscriber_id)
);

CREATE TABLE IF NOT EXISTS TRANSACTIONS (
    email           VARCHAR(100),
    order_id        VARCHAR(100),
    subscriber_id   VARCHAR(50),
    comments        TEXT,
    trans_date      DATE,
    KEY idx_transactions_subscriber (subscriber_id)
);

CREATE TABLE IF NOT EXISTS SALES_ZONE_STATE (
    state_code      VARCHAR(10) NOT NULL,
    zip_start       INT NOT NULL,
    zip_end         INT NOT NULL,
    KEY idx_sales_zone_state (state_code),
    KEY idx_sales_zone_state_zip (zip_start, zip_end)
);

CREATE TABLE IF NOT EXISTS SALES_ZONE (
    state_code      VARCHAR(10) NOT NULL,
    rep_id          VARCHAR(50) NOT NULL,
    PRIMARY KEY (state_code, rep_id)
);

CREATE TABLE IF NOT EXISTS SALES_ZONE_REP (
    rep_id          VARCHAR(50) NOT NULL,
    full_name       VARCHAR(100),
    email           VARCHAR(100),
    PRIMARY KEY (rep_id)
);

CREATE TABLE IF NOT EXISTS BULK_ID_SETUP (
    bid              INT NOT NULL AUTO_INCREMENT,
    ID_start_num     INT NOT NULL DEFAULT 0,
    ID_end_num       INT NOT NULL DEFAULT 0,
    ID_prefix        VARCHAR(50),
    student_email    VARCHAR(100),
    type             VARCHAR(5),
    responsible_name VARCHAR(100),
    zip              VARCHAR(20),
    school_type      VARCHAR(50),
    comments         TEXT,
    date_expire      DATE,
    PRIMARY KEY (bid)
);

-- BulkIdCreationManager DROP/CREATEs the two _TEMP tables itself (same definitions here); BigBang reads SUBSCRIBERS_new, a copy of SUBSCRIBERS from before its migration
CREATE TABLE IF NOT EXISTS BULK_ID_SETUP_TEMP (
    id              VARCHAR(50)
) DEFAULT CHARACTER SET latin1 COLLATE latin1_swedish_ci;

CREATE TABLE IF NOT EXISTS SUBSCRIBERS_TEMP AS SELECT * FROM SUBSCRIBERS WHERE 1 = 2;

CREATE TABLE IF NOT EXISTS SUBSCRIBERS_new (
    id              VARCHAR(50) NOT NULL,
    date_created    DATETIME NULL,
    date_expire     DATETIME NULL,
    referrer        VARCHAR(255),
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS EMAIL_TEMPLATES (
    template_name    VARCHAR(100) NOT NULL,
    template_subject VARCHAR(255),
    template_text    MEDIUMTEXT,
    PRIMARY KEY (template_name)
);

-- Smarthinking tutoring: pre-made user names and passwords handed out one per purchase
CREATE TABLE IF NOT EXISTS SMARTHINKING_SIGNUP (
    ST_ID           INT NOT NULL AUTO_INCREMENT,
    username        VARCHAR(50),
    password        VARCHAR(50),
    STATUS          VARCHAR(20),
    EMAIL_ASSIGNED  VARCHAR(100),
    DATE_ASSIGNED   DATETIME NULL,
    PRIMARY KEY (ST_ID)
);

-- Usage statistics
CREATE TABLE IF NOT EXISTS STATS_SOLUTIONS (
    userid          VARCHAR(50) NOT NULL,
    problemindex    VARCHAR(100) NOT NULL,
    entry_date      DATE NOT NULL,
    KEY idx_stats_solutions_user (userid, entry_date),
    KEY idx_stats_solutions_pid (problemindex)
);

CREATE TABLE IF NOT EXISTS solution_textcode_stats (
    subscriber_id   VARCHAR(50) NOT NULL,
    textcode        VARCHAR(50) NOT NULL,
    entry_date      DATE NOT NULL,
    view_count      INT NOT NULL DEFAULT 0,
    PRIMARY KEY (subscriber_id, textcode, entry_date),
    KEY idx_solution_textcode_stats_date (subscriber_id, entry_date)
);

CREATE TABLE IF NOT EXISTS solution_problemindex_stats (
    subscriber_id   VARCHAR(50) NOT NULL,
    problemindex    VARCHAR(100) NOT NULL,
    entry_date      DATE NOT NULL,
    view_count      INT NOT NULL DEFAULT 0,
    PRIMARY KEY (subscriber_id, problemindex, entry_date),
    KEY idx_solution_problemindex_stats_date (subscriber_id, entry_date)
);

CREATE TABLE IF NOT EXISTS CM_STUDENT_STATS (
    subscriber_id   VARCHAR(50) NOT NULL,
    begin_date      DATE NOT NULL,
    student_count   INT NOT NULL DEFAULT 0,
    PRIMARY KEY (subscriber_id, begin_date)
);

-- Geo location: IP ranges, locations, time zones and IP restrictions per account
CREATE TABLE IF NOT EXISTS geo_location_ip_range (
    begin_ip        BIGINT NOT NULL,
    end_ip          BIGINT NOT NULL,
    loc_id          INT NOT NULL,
    KEY idx_geo_location_ip_range (begin_ip, end_ip)
);

CREATE TABLE IF NOT EXISTS geo_location_info (
    loc_id          INT NOT NULL,
    country_code    VARCHAR(10),
    state_or_region VARCHAR(100),
    city            VARCHAR(100),
    postal_code     VARCHAR(20),
    latitude        VARCHAR(20),
    longitude       VARCHAR(20),
    update_date     DATETIME DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (loc_id)
);

CREATE TABLE IF NOT EXISTS geo_code_time_zone (
    geo_code        VARCHAR(20) NOT NULL,
    geo_name        VARCHAR(100),
    time_zone       VARCHAR(50),
    add_hour_begin  INT NOT NULL DEFAULT 0,
    add_hour_end    INT NOT NULL DEFAULT 0,
    PRIMARY KEY (geo_code)
);

CREATE TABLE IF NOT EXISTS geoloc_ipaddr_subscriber_restrict (
    ip_addr         VARCHAR(50) NOT NULL,
    subscriber_id   VARCHAR(50) NULL,
    is_restricted   INT NOT NULL DEFAULT 1,
    expires_date    DATETIME NULL,
    KEY idx_geoloc_ipaddr (ip_addr)
);

-- Assessments: test definitions, tests, user programs, admins/users and their logins, uploads of quizzes and ranges
CREATE TABLE IF NOT EXISTS HA_TEST_DEF (
    test_def_id     INT NOT NULL AUTO_INCREMENT,
    textcode        VARCHAR(50),
    PRIMARY KEY (test_def_id),
    KEY idx_ha_test_def_textcode (textcode)
);

CREATE TABLE IF NOT EXISTS HA_TEST (
    test_id         INT NOT NULL AUTO_INCREMENT,
    test_def_id     INT,
    user_id         INT,
    user_prog_id    INT NULL,
    create_time     DATETIME DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (test_id)
);

CREATE TABLE IF NOT EXISTS CM_USER_PROGRAM (
    id               INT NOT NULL AUTO_INCREMENT,
    user_id          INT,
    test_def_id      INT,
    pass_percent     INT,
    admin_id         INT,
    create_date      DATETIME DEFAULT CURRENT_TIMESTAMP,
    test_config_json TEXT,
    PRIMARY KEY (id),
    KEY idx_cm_user_program (test_def_id, user_id)
);

CREATE TABLE IF NOT EXISTS HA_ADMIN (
    aid             INT NOT NULL AUTO_INCREMENT,
    subscriber_id   VARCHAR(50),
    PRIMARY KEY (aid),
    KEY idx_ha_admin_subscriber (subscriber_id)
);

CREATE TABLE IF NOT EXISTS HA_USER (
    uid             INT NOT NULL AUTO_INCREMENT,
    admin_id        INT,
    date_created    DATETIME DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (uid),
    KEY idx_ha_user_admin (admin_id)
);

CREATE TABLE IF NOT EXISTS HA_USER_LOGIN (
    user_id         INT NOT NULL,
    user_type       VARCHAR(20) NOT NULL,
    KEY idx_ha_user_login (user_id, user_type)
);

CREATE TABLE IF NOT EXISTS CUSTOM_QUIZ_LESSON_PIDS (
    id              INTEGER AUTO_INCREMENT NOT NULL PRIMARY KEY,
    lesson          VARCHAR(250) NOT NULL,
    pid             VARCHAR(250) NOT NULL
);

CREATE TABLE IF NOT EXISTS inmh_assessment (
    file            VARCHAR(255) NOT NULL,
    `range`         VARCHAR(100)
);

-- I Need More Help (INMH): ranges of solutions per book, the help files for each range and solution, links between help files
CREATE TABLE IF NOT EXISTS inmh_range (
    `range`         VARCHAR(255) NOT NULL,
    textcode        VARCHAR(50),
    PRIMARY KEY (`range`),
    KEY idx_inmh_range_textcode (textcode)
);

CREATE TABLE IF NOT EXISTS inmh_range_map (
    `range`         VARCHAR(255) NOT NULL,
    file            VARCHAR(255) NOT NULL,
    KEY idx_inmh_range_map_range (`range`)
);

CREATE TABLE IF NOT EXISTS inmh_map (
    file            VARCHAR(255) NOT NULL,
    title           VARCHAR(255),
    guid            VARCHAR(100) NOT NULL,
    `range`         VARCHAR(255),
    KEY idx_inmh_map_guid (guid, file),
    KEY idx_inmh_map_range (`range`),
    KEY idx_inmh_map_file (file)
);

CREATE TABLE IF NOT EXISTS inmh_link (
    id              INT NOT NULL AUTO_INCREMENT,
    file            VARCHAR(255) NOT NULL,
    link_type       VARCHAR(50),
    link_key        VARCHAR(255),
    link_title      VARCHAR(255),
    PRIMARY KEY (id),
    KEY idx_inmh_link_file (file, link_type)
);

-- Bulk e-mail campaigns and the HTC (teacher) mailing lists
CREATE TABLE IF NOT EXISTS EMAIL_CAMPAIGN (
    campaign        VARCHAR(100) NOT NULL,
    description     VARCHAR(255),
    email_subject   VARCHAR(255),
    email_text      MEDIUMTEXT,
    email_from      VARCHAR(100) NOT NULL DEFAULT 'admin@mathsite.example',
    PRIMARY KEY (campaign)
);

CREATE TABLE IF NOT EXISTS EMAIL_CAMPAIGN_ADDRESSES (
    campaign        VARCHAR(100) NOT NULL,
    address         VARCHAR(255) NOT NULL,
    email_subject   VARCHAR(255),
    email_text      MEDIUMTEXT,
    mime_type       VARCHAR(50),
    is_sent         TINYINT NOT NULL DEFAULT 0,
    sent_date       DATETIME NULL,
    message         TEXT,
    KEY idx_email_campaign_addresses (campaign, address)
);

CREATE TABLE IF NOT EXISTS htc_school (
    subscriber_id   VARCHAR(50) NOT NULL,
    school_id       INT NOT NULL,
    KEY idx_htc_school_subscriber (subscriber_id),
    KEY idx_htc_school_school (school_id)
);

CREATE TABLE IF NOT EXISTS app_user (
    email           VARCHAR(100),
    school_id       INT,
    KEY idx_app_user_school (school_id)
);

CREATE TABLE IF NOT EXISTS htc_mail_junk (
    teacher_email   VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS htc_email_fix (
    orig_email      VARCHAR(255) NOT NULL,
    new_email       VARCHAR(255),
    KEY idx_htc_email_fix (orig_email)
);

CREATE TABLE IF NOT EXISTS htc_entered_emails (
    teacher_email   VARCHAR(255) NOT NULL,
    date_created    DATETIME DEFAULT CURRENT_TIMESTAMP,
    KEY idx_htc_entered_emails (teacher_email)
);

CREATE TABLE IF NOT EXISTS htc_send_email_results (
    template_id     VARCHAR(100),
    teacher_email   VARCHAR(255),
    sent_ok         INT NOT NULL DEFAULT 0,
    err_msg         TEXT,
    date_created    DATETIME DEFAULT CURRENT_TIMESTAMP
);

-- Videos (Thinkwell): table of contents tree and the videos in it
CREATE TABLE IF NOT EXISTS TW_TOC (
    id              INT NOT NULL,
    level           INT,
    subject         VARCHAR(100),
    parent_id       INT,
    title           VARCHAR(255),
    hm_subject      VARCHAR(100),
    PRIMARY KEY (id),
    KEY idx_tw_toc_parent (parent_id)
);

CREATE TABLE IF NOT EXISTS TW_VIDEOS (
    vkey            INT NOT NULL,
    parent_id       INT,
    set_number      INT,
    video_number    INT,
    title           VARCHAR(255),
    runtime         VARCHAR(20) NOT NULL DEFAULT '',
    online          TINYINT NOT NULL DEFAULT 1,
    PRIMARY KEY (vkey),
    KEY idx_tw_videos_parent (parent_id),
    KEY idx_tw_videos_number (video_number)
);

-- Live tutoring / collaboration: session keys, messages, resources, tutor requests, address blocks
CREATE TABLE IF NOT EXISTS RT_SESSION_KEYS (
    sid_key         VARCHAR(50) NOT NULL,
    sid             INT NULL,
    PRIMARY KEY (sid_key),
    KEY idx_rt_session_keys_sid (sid)
);

CREATE TABLE IF NOT EXISTS RT_SESSION_MESSAGES (
    mid                     INT NOT NULL AUTO_INCREMENT,
    sid                     INT NOT NULL,
    cid                     VARCHAR(50),
    user_name               VARCHAR(100),
    message                 TEXT,
    message_time            DATETIME DEFAULT CURRENT_TIMESTAMP,
    message_time_with_mills BIGINT,
    message_location        TEXT,
    pointer_xy              TEXT,
    problemindex            VARCHAR(100),
    step                    INT,
    equation_resource       VARCHAR(255),
    PRIMARY KEY (mid),
    KEY idx_rt_session_messages_sid (sid),
    KEY idx_rt_session_messages_cid (cid)
);

CREATE TABLE IF NOT EXISTS RT_SESSION_RESOURCE (
    resource_id      INT NOT NULL AUTO_INCREMENT,
    resource_source  VARCHAR(255),
    resource_html    MEDIUMTEXT,
    resource_message TEXT,
    resource_image   LONGBLOB,
    resource_time    DATETIME DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (resource_id)
);

CREATE TABLE IF NOT EXISTS RT_TUTOR_REQUEST (
    request_id       INT NOT NULL AUTO_INCREMENT,
    user_name        VARCHAR(100),
    password         VARCHAR(50),
    location_info    TEXT,
    request_time     DATETIME DEFAULT CURRENT_TIMESTAMP,
    request_check    DATETIME NULL,
    category         VARCHAR(100),
    book_title       VARCHAR(255),
    sid_key          VARCHAR(50),
    active           TINYINT NOT NULL DEFAULT 1,
    client_id        VARCHAR(50),
    subscriber_id    VARCHAR(50),
    special_code     VARCHAR(50),
    helper_queue     VARCHAR(100),
    assigned_session VARCHAR(100),
    assigned_tutor   VARCHAR(100),
    is_background    TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (request_id),
    KEY idx_rt_tutor_request_client (client_id)
);

CREATE TABLE IF NOT EXISTS RT_SECURITY_RESTRICTION (
    address_deny    VARCHAR(100) NOT NULL,
    PRIMARY KEY (address_deny)
);

-- Subscribers
-- promotion sign-ups (GeneralAccess.addPromotionEmail) and the LWL tutoring ids of subscribers
CREATE TABLE IF NOT EXISTS PROMOTION_SIGNUP (
    email           VARCHAR(100),
    subscriber_id   VARCHAR(50),
    promo_type      VARCHAR(50),
    date_created    DATE,
    email_key       VARCHAR(255),
    KEY idx_promotion_signup_email (email)
);

CREATE TABLE IF NOT EXISTS LWL_TUTORING (
    subscriber_id   VARCHAR(50) NOT NULL,
    lwl_id          INT NOT NULL,
    school_id       INT NOT NULL DEFAULT 0,
    account_type    INT NOT NULL DEFAULT 0,
    PRIMARY KEY (subscriber_id),
    KEY idx_lwl_tutoring_lwl_id (lwl_id)
);

-- the services of the purchase plans (PurchasePlan, BelroRiaSubscriberServiceFactory)
INSERT IGNORE INTO HM_SERVICE(service_name, service_label, service_cost, is_metered, unit_size, unit_type) VALUES
    ('solution', 'Solutions', 49, 0, 0, 0),
    ('video_all', 'All Videos', 29, 0, 0, 0),
    ('video_school', 'School Videos', 0, 0, 0, 0),
    ('tutoring', 'Live Tutoring', 20, 1, 50, 0),
    ('catchup', 'Catchup Math', 99, 0, 0, 0);

-- the mails the code sends by template name (Velocity: $sub, $accountStatus, $accountList)
INSERT IGNORE INTO EMAIL_TEMPLATES(template_name, template_subject, template_text) VALUES
    ('Registration', 'Your Belroria registration',
     'Thank you for registering with Belroria.\n\nYour Belroria ID: $sub.id\nYour password: $sub.password\n\nYour services:\n$accountStatus\n'),
    ('Registration_Catchup', 'Your Catchup Math registration',
     'Thank you for registering for Catchup Math.\n\nYour ID: $sub.id\nYour password: $sub.password\n\nYour services:\n$accountStatus\n'),
    ('Free Trial License', 'Your Belroria free trial',
     'Your Belroria pilot has been set up.\n\nYour school password: $sub.password\n\nYour services:\n$accountStatus\n'),
    ('User Requested Password', 'Your Belroria account information',
     'The Belroria accounts for this email address:\n#foreach($a in $accountList)\n  ID: $a.id (expires $a.dateExpire)\n#end\n');

-- Live chat and tutoring (sessions, whiteboard, tutors, clubs, helpers, notifications, Facebook ids)
CREATE TABLE IF NOT EXISTS RT_SESSION (
    sid             INT NOT NULL AUTO_INCREMENT,
    client_id       VARCHAR(50),
    subscriber_id   VARCHAR(50),
    problemindex    VARCHAR(100),
    user_name       VARCHAR(100),
    create_time     DATETIME,
    comments        TEXT,
    is_active       TINYINT NOT NULL DEFAULT 1,
    PRIMARY KEY (sid),
    KEY idx_rt_session_client (client_id)
);

CREATE TABLE IF NOT EXISTS RT_SESSION_WHITEBOARD (
    whiteboard_id     INT NOT NULL AUTO_INCREMENT,
    client_id         VARCHAR(50),
    sid               INT NOT NULL,
    command           VARCHAR(50),
    command_data      MEDIUMTEXT,
    insert_time_mills BIGINT,
    PRIMARY KEY (whiteboard_id),
    KEY idx_rt_session_whiteboard_sid (sid)
);

CREATE TABLE IF NOT EXISTS RT_TUTOR (
    tutor_id        INT NOT NULL AUTO_INCREMENT,
    full_name       VARCHAR(100),
    chat_name       VARCHAR(100),
    password        VARCHAR(50),
    available       TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (tutor_id)
);

CREATE TABLE IF NOT EXISTS RT_TUTOR_CONTROL (
    setup_name             VARCHAR(50) NOT NULL,
    active                 TINYINT NOT NULL DEFAULT 0,
    next_scheduled_message TEXT,
    PRIMARY KEY (setup_name)
);

CREATE TABLE IF NOT EXISTS RT_TUTOR_INTEREST_LOG (
    log_ip          VARCHAR(50),
    log_time        DATETIME,
    log_data        TEXT
);

CREATE TABLE IF NOT EXISTS RT_CLUB_MEMBER (
    client_id       VARCHAR(50) NOT NULL,
    email           VARCHAR(100),
    first           VARCHAR(100),
    last            VARCHAR(100),
    nickname        VARCHAR(100),
    password        VARCHAR(50),
    private_session VARCHAR(50),
    validated       TINYINT NOT NULL DEFAULT 0,
    last_activity   DATETIME NULL,
    subscriber_id   VARCHAR(50),
    create_date     DATETIME,
    PRIMARY KEY (client_id),
    KEY idx_rt_club_member_email (email)
);

CREATE TABLE IF NOT EXISTS RT_CLUB_HELPER (
    client_id           VARCHAR(50) NOT NULL,
    restriction_subject VARCHAR(100),
    restriction_book    VARCHAR(100),
    restriction_subid   VARCHAR(50),
    restriction_code    VARCHAR(50),
    message_active      TEXT,
    message_inactive    TEXT,
    is_active           TINYINT NOT NULL DEFAULT 0,
    queue_load_order    INT NOT NULL DEFAULT 0,
    PRIMARY KEY (client_id)
);

CREATE TABLE IF NOT EXISTS RT_NOTIFICATION (
    nid                   INT NOT NULL AUTO_INCREMENT,
    client_id_2_notify    VARCHAR(50),
    sid_of_changed        INT,
    sid_key_of_changed    VARCHAR(50),
    client_id_of_notifier VARCHAR(50),
    user_name_of_notifier VARCHAR(100),
    notification_time     DATETIME,
    message_type          VARCHAR(50),
    minute_of_day         INT,
    retrieved             TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (nid),
    UNIQUE KEY uq_rt_notification (client_id_2_notify, sid_of_changed, client_id_of_notifier, message_type, minute_of_day)
);

CREATE TABLE IF NOT EXISTS FB_USERS (
    client_id       VARCHAR(50) NOT NULL,
    fb_uid          BIGINT NOT NULL,
    PRIMARY KEY (client_id)
);

-- the live-tutoring switch, the pool of human session keys (SessionKeyManager hands out the first free one)
-- and the demo chat that /chat/demo copies (session 1, key chat_demo_1)
INSERT IGNORE INTO RT_TUTOR_CONTROL(setup_name, active, next_scheduled_message) VALUES ('default', 1, '');
INSERT IGNORE INTO RT_SESSION_KEYS(sid_key, sid) SELECT CONCAT('k', seq), NULL FROM seq_1000_to_9999;
INSERT IGNORE INTO RT_SESSION(sid, client_id, problemindex, user_name, create_time, comments, is_active)
    VALUES (1, 'chat_demo', 'demo_1_1_Demo_1-1_1', 'Tutor', now(), 'demo chat', 1);
INSERT IGNORE INTO RT_SESSION_KEYS(sid_key, sid) VALUES ('chat_demo_1', 1);

-- Video samples and the old video list (thinkwell), database monitor log
CREATE TABLE IF NOT EXISTS TW_SAMPLES (
    sid             INT NOT NULL,
    vkey            INT NOT NULL,
    PRIMARY KEY (sid)
);

CREATE TABLE IF NOT EXISTS hm_videos (
    v               INT NOT NULL,
    subject         VARCHAR(100),
    l1              VARCHAR(255),
    l2              VARCHAR(255),
    l3              VARCHAR(255),
    KEY idx_hm_videos_subject (subject)
);

CREATE TABLE IF NOT EXISTS HA_DB_LOG (
    id              INT,
    time            INT,
    name            VARCHAR(100),
    command         VARCHAR(50),
    state           VARCHAR(255),
    info            TEXT,
    log_date        DATETIME
);

-- Search, inmh, keywords
-- resources matched to solutions by their keyword sequences (keyword.ResourceKeyWordManager/Utils)
CREATE TABLE IF NOT EXISTS RESOURCE_KEYWORDS (
    resource_id       INT NOT NULL,
    resource_title    VARCHAR(255),
    resource_type     VARCHAR(50),
    resource_path     VARCHAR(255),
    resource_keywords TEXT,
    match_count       INT NOT NULL DEFAULT 0,
    PRIMARY KEY (resource_id)
);

CREATE TABLE IF NOT EXISTS SOLUTION_RESOURCES (
    problemindex      VARCHAR(100) NOT NULL,
    resource_id       INT NOT NULL,
    keyword_sequence  VARCHAR(255),
    KEY idx_solution_resources_pid (problemindex),
    KEY idx_solution_resources_resource (resource_id)
);

-- MathTV videos, linked from inmh help files by name (inmh.link.HelpReferenceLinkProcessor)
CREATE TABLE IF NOT EXISTS MATHTV_VIDEOS (
    name              VARCHAR(100) NOT NULL,
    title             VARCHAR(255),
    PRIMARY KEY (name)
);
