CREATE TABLE dyn_media (id VARCHAR(40) NOT NULL, media_type INTEGER, title VARCHAR(254), PRIMARY KEY(id));
CREATE TABLE das_gsa_dynamic_type (id VARCHAR(40) NOT NULL, type_name VARCHAR(254), item_descriptor VARCHAR(254), root_item_descriptor VARCHAR(254), repository VARCHAR(254), sub_type_value VARCHAR(254), sub_type_num INTEGER, removed NUMERIC(1), PRIMARY KEY(id));
CREATE TABLE das_gsa_dyn_type_attr (id VARCHAR(40) NOT NULL, attribute_key VARCHAR(254) NOT NULL, attribute_value VARCHAR(254), PRIMARY KEY(id, attribute_key));
CREATE TABLE das_gsa_subscriber (id INTEGER NOT NULL, address VARCHAR(50), port INTEGER, itemdescriptor VARCHAR(254), repository VARCHAR(254), PRIMARY KEY(id));
