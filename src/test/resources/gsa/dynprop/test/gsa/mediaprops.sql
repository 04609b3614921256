CREATE TABLE dyn_media (id VARCHAR(40) NOT NULL, title VARCHAR(254), PRIMARY KEY(id));
CREATE TABLE dyn_media_extra (id VARCHAR(40) NOT NULL, extra_key VARCHAR(254) NOT NULL, extra_value VARCHAR(254), PRIMARY KEY(id, extra_key));
