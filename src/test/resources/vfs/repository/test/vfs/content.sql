CREATE TABLE vfs_folder (id VARCHAR(40) NOT NULL, name VARCHAR(254), parent_id VARCHAR(40), PRIMARY KEY(id));
CREATE TABLE vfs_file (id VARCHAR(40) NOT NULL, name VARCHAR(254) NOT NULL, folder_id VARCHAR(40) REFERENCES vfs_folder(id), body VARCHAR(4000), length INTEGER, modified TIMESTAMP, version INTEGER, PRIMARY KEY(id));
INSERT INTO vfs_folder VALUES ('root', '', NULL);
