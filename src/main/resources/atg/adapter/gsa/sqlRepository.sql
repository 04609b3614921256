-- The table of the default SQL repository (/atg/dynamo/service/jdbc/SQLRepository): the
-- servers subscribed to the invalidation events of each item type in "distributed" cache mode.
CREATE TABLE das_gsa_subscriber (id INTEGER NOT NULL, address VARCHAR(50), port INTEGER, itemdescriptor VARCHAR(254), repository VARCHAR(254), PRIMARY KEY(id));
