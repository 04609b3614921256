-- The tables of /atg/versionmanager/DevelopmentLineRepository: the development lines of a
-- version manager, and the asset versions each snapshot holds.
CREATE TABLE vm_line (id VARCHAR(40) NOT NULL, line_type VARCHAR(20), name VARCHAR(254), parent_id VARCHAR(40), date_created TIMESTAMP, editable NUMERIC(1), checked_in NUMERIC(1), checkin_comment VARCHAR(254), user_name VARCHAR(254), checkin_time TIMESTAMP, PRIMARY KEY(id));
CREATE TABLE vm_snapshot_version (id VARCHAR(40) NOT NULL, seq INTEGER NOT NULL, version_uri VARCHAR(500), PRIMARY KEY(id, seq));
