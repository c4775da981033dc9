-- The platform's entity tables the reports read, in the stand-in's in-memory database.
CREATE TABLE bos_org (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100), parent BIGINT, longnumber VARCHAR(200));
CREATE TABLE bos_org_view (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100));
CREATE TABLE bos_org_structure (id BIGINT PRIMARY KEY, viewid BIGINT, org BIGINT, parent BIGINT, longnumber VARCHAR(200));
CREATE TABLE bos_user (id BIGINT PRIMARY KEY, name VARCHAR(100), org BIGINT);
CREATE TABLE perm_userorg (id BIGINT PRIMARY KEY, userid BIGINT, appid VARCHAR(50), entity VARCHAR(100), permitem VARCHAR(50), org BIGINT);
CREATE TABLE bd_currency (id BIGINT PRIMARY KEY, number VARCHAR(20), name VARCHAR(50));
CREATE TABLE bd_exratetable (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100));
-- one unit of orgcur is worth excval units of cur
CREATE TABLE bd_exrate (id BIGINT PRIMARY KEY, exratetable BIGINT, orgcur BIGINT, cur BIGINT, excval DECIMAL(19, 6));
CREATE TABLE cas_cashmgtinit (id BIGINT PRIMARY KEY, org BIGINT, exratetable BIGINT, standardcurrency BIGINT);
CREATE TABLE bd_finorginfo (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100));
CREATE TABLE bd_bank (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100));
CREATE TABLE bd_billtype (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100), settlementtype VARCHAR(10), enable VARCHAR(10));
CREATE TABLE am_accountbank (id BIGINT PRIMARY KEY, bankaccountnumber VARCHAR(50), bank BIGINT, org BIGINT);
CREATE TABLE cdm_draftbilltype (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100), billmedium VARCHAR(10));
CREATE TABLE cdm_payablebill (id BIGINT PRIMARY KEY, company BIGINT, draftbilltype BIGINT, currency BIGINT, amount DECIMAL(19, 2),
    issuedate TIMESTAMP, draftbillstatus VARCHAR(20), draftbilltranstatus VARCHAR(20), rptype VARCHAR(20), source VARCHAR(20),
    sourcebillid BIGINT, paybilltype VARCHAR(50), guarantee VARCHAR(50), accepterfinorg BIGINT, acceptername VARCHAR(100));
CREATE TABLE fbd_suretybill (id BIGINT PRIMARY KEY, amount DECIMAL(19, 2));
CREATE TABLE fbd_suretybill_entry (id BIGINT PRIMARY KEY, parentid BIGINT, debtbillid BIGINT, debttype VARCHAR(50), suretysource VARCHAR(20));
CREATE TABLE cdm_drafttradebill (id BIGINT PRIMARY KEY, tradetype VARCHAR(20), billstatus VARCHAR(10), draftbilltranstatus VARCHAR(20),
    company BIGINT, bizdate TIMESTAMP);
CREATE TABLE cdm_drafttradebill_entrys (id BIGINT PRIMARY KEY, parentid BIGINT, draftbill BIGINT);
CREATE TABLE cdm_cheque_book (id BIGINT PRIMARY KEY, org BIGINT, batchno VARCHAR(50), billno VARCHAR(50), chequestatus VARCHAR(10),
    purchdate TIMESTAMP, billtype BIGINT, bank BIGINT, accountbank BIGINT, currency BIGINT, relateamount DECIMAL(19, 2), amount DECIMAL(19, 2));

-- Which table a property refers to; an entry's rows point back to their bill by parentid.
CREATE TABLE meta_ref (entity VARCHAR(100), prop VARCHAR(100), target VARCHAR(100), isentry BOOLEAN);
INSERT INTO meta_ref VALUES
    ('cdm_payablebill', 'draftbilltype', 'cdm_draftbilltype', FALSE),
    ('fbd_suretybill', 'entry', 'fbd_suretybill_entry', TRUE),
    ('cdm_drafttradebill', 'entrys', 'cdm_drafttradebill_entrys', TRUE),
    ('cdm_drafttradebill_entrys', 'draftbill', 'cdm_payablebill', FALSE),
    ('cdm_cheque_book', 'org', 'bos_org', FALSE),
    ('cdm_cheque_book', 'billtype', 'bd_billtype', FALSE),
    ('cdm_cheque_book', 'bank', 'bd_bank', FALSE),
    ('cdm_cheque_book', 'accountbank', 'am_accountbank', FALSE),
    ('bos_org_structure', 'viewid', 'bos_org_view', FALSE),
    ('bos_org_structure', 'org', 'bos_org', FALSE);
