CREATE TABLE dyn_media (id VARCHAR(40) NOT NULL, title VARCHAR(254), PRIMARY KEY(id));
CREATE TABLE dyn_media_extra (id VARCHAR(40) NOT NULL, extra_key VARCHAR(254) NOT NULL, extra_value VARCHAR(254), PRIMARY KEY(id, extra_key));
CREATE TABLE das_gsa_dynamic_prop (id VARCHAR(40) NOT NULL, property_name VARCHAR(254), item_descriptor VARCHAR(254), repository VARCHAR(254), data_type INTEGER, backing_map VARCHAR(254), removed NUMERIC(1), PRIMARY KEY(id));
CREATE TABLE das_gsa_dyn_prop_enum (id VARCHAR(40) NOT NULL, enumeration_values VARCHAR(254) NOT NULL, enumeration_value_num INTEGER, PRIMARY KEY(id, enumeration_values));
CREATE TABLE das_gsa_dyn_prop_eorder (id VARCHAR(40) NOT NULL, seq_num INTEGER NOT NULL, enumeration_order VARCHAR(254), PRIMARY KEY(id, seq_num));
CREATE TABLE das_gsa_dyn_prop_attr (id VARCHAR(40) NOT NULL, attribute_key VARCHAR(254) NOT NULL, attribute_value VARCHAR(254), PRIMARY KEY(id, attribute_key));
CREATE TABLE das_gsa_subscriber (id INTEGER NOT NULL, address VARCHAR(50), port INTEGER, itemdescriptor VARCHAR(254), repository VARCHAR(254), PRIMARY KEY(id));
