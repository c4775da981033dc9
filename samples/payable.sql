-- Sample data of the payable bill summary report: two companies under a head office, bills in CNY and USD.
INSERT INTO bos_org VALUES (1, '01', '总部', NULL, '01'), (2, '0102', '分公司A', 1, '01.02'), (3, '0103', '分公司B', 1, '01.03');
INSERT INTO bos_user VALUES (10, '张三', 2);
INSERT INTO perm_userorg VALUES (1, 10, 'cdm', 'cdm_payablebill_sum_rpt', '47150e89000000ac', 2), (2, 10, 'cdm', 'cdm_payablebill_sum_rpt', '47150e89000000ac', 3),
    (3, 10, 'cdm', 'cdm_report_billstrade', '47150e89000000ac', 2), (4, 10, 'cdm', 'cdm_report_billstrade', '47150e89000000ac', 3);
INSERT INTO bd_currency VALUES (1, 'CNY', '人民币'), (2, 'USD', '美元');
INSERT INTO bd_exratetable VALUES (1, 'ER01', '基准汇率表');
INSERT INTO bd_exrate VALUES (1, 1, 2, 1, 7.1);
INSERT INTO cas_cashmgtinit VALUES (1, 2, 1, 1), (2, 3, 1, 1);
INSERT INTO cdm_draftbilltype VALUES (1, 'YC', '银行承兑汇票', '2'), (2, 'SC', '商业承兑汇票', '1');
INSERT INTO cdm_payablebill (id, company, draftbilltype, currency, amount, issuedate, draftbillstatus, draftbilltranstatus, rptype, source, paybilltype, guarantee) VALUES
    (101, 2, 1, 1, 50000, '2026-09-10', 'registered', 'success', 'paybill', 'manual', 'guarantee', '4'),
    (102, 2, 1, 1, 30000, '2026-09-20', 'payoffed', 'success', 'paybill', 'manual', 'credit', NULL),
    (103, 2, 1, 2, 10000, '2026-10-05', 'registered', 'success', 'paybill', 'manual', 'guarantee', '5'),
    (104, 2, 1, 1, 20000, '2026-11-01', 'payoffed', 'success', 'paybill', 'manual', 'other', NULL),
    (105, 3, 2, 1, 8000, '2026-10-08', 'registered', 'success', 'paybill', 'manual', 'credit', NULL);
INSERT INTO fbd_suretybill VALUES (201, 5000);
INSERT INTO fbd_suretybill_entry VALUES (1, 201, 101, 'cdm_payablebill', 'linkgen');
INSERT INTO cdm_drafttradebill VALUES (301, 'payoff', 'C', 'success', 2, '2026-10-15'), (302, 'refund', 'C', 'success', 2, '2026-11-20');
INSERT INTO cdm_drafttradebill_entrys VALUES (1, 301, 102), (2, 302, 104);
