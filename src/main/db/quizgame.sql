-- Quiz content shipped as src/main/assets/quizgame.db. Build it with:
--   rm -f src/main/assets/quizgame.db && sqlite3 src/main/assets/quizgame.db < src/main/db/quizgame.sql
-- ZQ_ID is the drawable name of the logo (<id>.png and <id>_complete.png in res/drawable).
-- ZCORRECT_ANSWER is lowercase; several accepted answers are separated by commas.
-- ZHINT keys are <id>_1.. in buying order; a row whose ZTEXT_EN starts with __MCH__ holds the
-- three multiple-choice options.
-- user_version must not exceed the databaseVersion string resource.
PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE ZLEVEL (
    Z_PK INTEGER PRIMARY KEY,
    ZTITLE VARCHAR,
    ZHITS_NEEDED_TO_UNLOCK INTEGER,
    ZPRIMARY_COLOR VARCHAR,
    ZSECONDARY_COLOR VARCHAR
);
INSERT INTO ZLEVEL VALUES (1, 'Level 1', 0, '39,175,184', '137,0,123');
INSERT INTO ZLEVEL VALUES (2, 'Level 2', 2, '230,126,34', '41,128,185');

CREATE TABLE ZQUESTION (
    Z_PK INTEGER PRIMARY KEY,
    ZLEVEL INTEGER,
    ZQ_ID VARCHAR,
    ZCORRECT_ANSWER VARCHAR,
    ZIMAGE BLOB
);
INSERT INTO ZQUESTION VALUES (1, 1, 'adidas', 'adidas', NULL);
INSERT INTO ZQUESTION VALUES (2, 1, 'audi', 'audi', NULL);
INSERT INTO ZQUESTION VALUES (3, 1, 'bmw', 'bmw', NULL);
INSERT INTO ZQUESTION VALUES (4, 1, 'ferrari', 'ferrari', NULL);
INSERT INTO ZQUESTION VALUES (5, 2, 'ikea', 'ikea', NULL);
INSERT INTO ZQUESTION VALUES (6, 2, 'kodak', 'kodak', NULL);
INSERT INTO ZQUESTION VALUES (7, 2, 'lego', 'lego', NULL);

CREATE TABLE ZHINT (
    Z_PK INTEGER PRIMARY KEY,
    ZTEXT VARCHAR,
    ZTEXT_EN VARCHAR,
    ZTEXT_ES VARCHAR,
    ZTEXT_FR VARCHAR,
    ZTEXT_ZHHANS VARCHAR
);
INSERT INTO ZHINT VALUES (1, 'adidas_1', 'Sportswear', 'Ropa deportiva', 'Vêtements de sport', '运动服');
INSERT INTO ZHINT VALUES (2, 'adidas_2', 'Three stripes', 'Tres rayas', 'Trois bandes', '三条纹');
INSERT INTO ZHINT VALUES (3, 'adidas_3', 'Germany', 'Alemania', 'Allemagne', '德国');
INSERT INTO ZHINT VALUES (4, 'audi_1', 'Cars', 'Coches', 'Voitures', '汽车');
INSERT INTO ZHINT VALUES (5, 'audi_2', 'Four rings', 'Cuatro aros', 'Quatre anneaux', '四个环');
INSERT INTO ZHINT VALUES (6, 'bmw_1', 'Cars from Munich', 'Coches de Múnich', 'Voitures de Munich', '慕尼黑的汽车');
INSERT INTO ZHINT VALUES (7, 'ferrari_mch', '__MCH__lamborghini,ferrari,porsche', '__MCH__lamborghini,ferrari,porsche', '__MCH__lamborghini,ferrari,porsche', '__MCH__lamborghini,ferrari,porsche');
INSERT INTO ZHINT VALUES (8, 'ikea_1', 'Furniture', 'Muebles', 'Meubles', '家具');
