-- Stand-in for the Sybase CDR database: the table that JsonSybaseService's main queries,
-- with a few BSSAP call records, loaded into an H2 in-memory database (cdr.db.url).
CREATE TABLE IF NOT EXISTS bssap_cdr_table (
	cdr_id INT PRIMARY KEY,
	cdr_type INT,
	calling_num VARCHAR(32),
	called_num VARCHAR(32),
	begin_time TIMESTAMP,
	duration INT
);
MERGE INTO bssap_cdr_table VALUES
	(1, 1, '13800000001', '10087', TIMESTAMP '2011-08-26 00:05:12', 64),
	(2, 2, '13800000002', '10087', TIMESTAMP '2011-08-26 09:41:30', 0),
	(3, 1, '13800000003', '13900000004', TIMESTAMP '2011-08-27 18:20:03', 312);
