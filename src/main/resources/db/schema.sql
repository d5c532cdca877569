-- Tables that SqlHelp reads and writes, for H2 standing in for SQL Server (db_setting in config.xml).
-- H2 runs this on every connection (INIT=RUNSCRIPT), so each statement may run again.
CREATE TABLE IF NOT EXISTS IP_Remark(IP VARCHAR(64));
CREATE TABLE IF NOT EXISTS log(id INT IDENTITY PRIMARY KEY, ip VARCHAR(64), ClientType VARCHAR(255), DateTime VARCHAR(32),
	RequestUrl VARCHAR(4000), PostParam CLOB, ReturnMessage CLOB);
