-- The tables of the site repository (/atg/multisite/siteRepository.xml).
CREATE TABLE site_template (
  id VARCHAR(40) NOT NULL PRIMARY KEY,
  name VARCHAR(254),
  item_mapping_id VARCHAR(40)
);
CREATE TABLE site_touchpoint (
  id VARCHAR(40) NOT NULL PRIMARY KEY,
  type INTEGER NOT NULL,
  name VARCHAR(254),
  enabled BOOLEAN,
  production_url VARCHAR(254),
  open_date TIMESTAMP,
  closing_date TIMESTAMP,
  site_down_url VARCHAR(254),
  pre_opening_url VARCHAR(254),
  post_closing_url VARCHAR(254),
  site_priority INTEGER,
  site_template VARCHAR(40),
  author VARCHAR(254),
  last_modified_by VARCHAR(254),
  default_access_level VARCHAR(40),
  endeca_site_id VARCHAR(40)
);
CREATE TABLE site_additional_urls (
  id VARCHAR(40) NOT NULL,
  seq_num INTEGER NOT NULL,
  url VARCHAR(254),
  PRIMARY KEY (id, seq_num)
);
CREATE TABLE site_types (
  id VARCHAR(40) NOT NULL,
  site_type VARCHAR(40) NOT NULL,
  PRIMARY KEY (id, site_type)
);
CREATE TABLE site_group (
  id VARCHAR(40) NOT NULL PRIMARY KEY,
  display_name VARCHAR(254)
);
CREATE TABLE site_group_sites (
  group_id VARCHAR(40) NOT NULL,
  site_id VARCHAR(40) NOT NULL,
  PRIMARY KEY (group_id, site_id)
);
CREATE TABLE site_group_shareable_types (
  group_id VARCHAR(40) NOT NULL,
  shareable_type VARCHAR(40) NOT NULL,
  PRIMARY KEY (group_id, shareable_type)
);
