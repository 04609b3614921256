-- The tables of /atg/repository/dynamic/DynamicMetadataRepository: the item types and the
-- properties that SQL repositories add while the program runs.
CREATE TABLE das_gsa_dynamic_type (id VARCHAR(40) NOT NULL, type_name VARCHAR(254), item_descriptor VARCHAR(254), root_item_descriptor VARCHAR(254), repository VARCHAR(254), sub_type_value VARCHAR(254), sub_type_num INTEGER, removed NUMERIC(1), PRIMARY KEY(id));
CREATE TABLE das_gsa_dyn_type_attr (id VARCHAR(40) NOT NULL, attribute_key VARCHAR(254) NOT NULL, attribute_value VARCHAR(254), PRIMARY KEY(id, attribute_key));
CREATE TABLE das_gsa_dynamic_prop (id VARCHAR(40) NOT NULL, property_name VARCHAR(254), item_descriptor VARCHAR(254), repository VARCHAR(254), data_type INTEGER, backing_map VARCHAR(254), removed NUMERIC(1), PRIMARY KEY(id));
CREATE TABLE das_gsa_dyn_prop_enum (id VARCHAR(40) NOT NULL, enumeration_values VARCHAR(254) NOT NULL, enumeration_value_num INTEGER, PRIMARY KEY(id, enumeration_values));
CREATE TABLE das_gsa_dyn_prop_eorder (id VARCHAR(40) NOT NULL, seq_num INTEGER NOT NULL, enumeration_order VARCHAR(254), PRIMARY KEY(id, seq_num));
CREATE TABLE das_gsa_dyn_prop_attr (id VARCHAR(40) NOT NULL, attribute_key VARCHAR(254) NOT NULL, attribute_value VARCHAR(254), PRIMARY KEY(id, attribute_key));
