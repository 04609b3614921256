CREATE TABLE dp_category (id VARCHAR(40) NOT NULL, name VARCHAR(254), PRIMARY KEY(id));
CREATE TABLE dp_product (id VARCHAR(40) NOT NULL, name VARCHAR(254), display_name VARCHAR(254), name_fr VARCHAR(254), label_override VARCHAR(254), category_id VARCHAR(40), card VARCHAR(40), PRIMARY KEY(id));
CREATE TABLE dp_product_tags (product_id VARCHAR(40) NOT NULL, tag VARCHAR(254) NOT NULL, PRIMARY KEY(product_id, tag));
CREATE TABLE dp_product_sites (product_id VARCHAR(40) NOT NULL, site_id VARCHAR(40) NOT NULL, PRIMARY KEY(product_id, site_id));
