CREATE TABLE svc_media (id VARCHAR(40) NOT NULL, title VARCHAR(254), url VARCHAR(254), category VARCHAR(40), PRIMARY KEY(id));
CREATE TABLE svc_media_history (id VARCHAR(40) NOT NULL, last_title VARCHAR(254), last_url VARCHAR(254), PRIMARY KEY(id));
