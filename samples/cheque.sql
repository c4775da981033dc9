-- Sample data of the cheque report: two cheque batches of two companies under a head office.
INSERT INTO bos_org VALUES (1, '01', '总部', NULL, '01'), (2, '0102', '分公司A', 1, '01.02'), (3, '0103', '分公司B', 1, '01.03');
INSERT INTO bos_org_view VALUES (1, 'FV01', '资金管理视图');
INSERT INTO bos_org_structure VALUES (1, 1, 1, NULL, '01'), (2, 1, 2, 1, '01.02'), (3, 1, 3, 1, '01.03');
INSERT INTO bos_user VALUES (10, '张三', 2);
INSERT INTO perm_userorg VALUES (1, 10, 'cdm', 'cdm_report_cheque_sum', '47150e89000000ac', 1), (2, 10, 'cdm', 'cdm_report_cheque_sum', '47150e89000000ac', 2),
    (3, 10, 'cdm', 'cdm_report_cheque_sum', '47150e89000000ac', 3);
INSERT INTO bd_currency VALUES (1, 'CNY', '人民币'), (2, 'USD', '美元');
INSERT INTO bd_exratetable VALUES (1, 'ER01', '基准汇率表');
INSERT INTO bd_exrate VALUES (1, 1, 2, 1, 7.1);
INSERT INTO cas_cashmgtinit VALUES (1, 2, 1, 1), (2, 3, 1, 1);
INSERT INTO bd_bank VALUES (1, 'ICBC', '工商银行');
INSERT INTO bd_billtype VALUES (1, 'ZP', '转账支票', '1', '1');
INSERT INTO am_accountbank VALUES (1, '6222000011112222', 1, 2), (2, '6222000033334444', 1, 3);
INSERT INTO cdm_cheque_book VALUES
    (1, 2, 'B1', '0001', '0', '2026-06-01', 1, 1, 1, 1, 0, 100),
    (2, 2, 'B1', '0002', '0', '2026-06-01', 1, 1, 1, 1, 0, 100),
    (3, 2, 'B1', '0003', '2', '2026-06-01', 1, 1, 1, 1, 2500, 100),
    (4, 2, 'B1', '0004', '3', '2026-06-01', 1, 1, 1, 1, 0, 100),
    (5, 2, 'B1', '0005', '0', '2026-06-01', 1, 1, 1, 1, 0, 100),
    (6, 3, 'B2', '0101', '0', '2026-07-01', 1, 1, 2, 2, 0, 200),
    (7, 3, 'B2', '0102', '2', '2026-07-01', 1, 1, 2, 2, 1000, 200);
