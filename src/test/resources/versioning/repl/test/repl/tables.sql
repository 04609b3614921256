CREATE TABLE ver_doc (id VARCHAR(40) NOT NULL, asset_version INTEGER NOT NULL, workspace_id VARCHAR(40), branch_id VARCHAR(40), is_head NUMERIC(1), version_deleted NUMERIC(1), version_editable NUMERIC(1), pred_version INTEGER, checkin_date TIMESTAMP, title VARCHAR(254), PRIMARY KEY(id, asset_version));
CREATE TABLE dst_doc (id VARCHAR(40) NOT NULL, title VARCHAR(254), PRIMARY KEY(id));
