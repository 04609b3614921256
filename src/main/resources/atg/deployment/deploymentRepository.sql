-- The tables of the deployment repository (/atg/deployment/deploymentRepository.xml).
CREATE TABLE das_deployment (
  deployment_id VARCHAR(40) NOT NULL PRIMARY KEY,
  status VARCHAR(40),
  thread_batch_size INTEGER
);
CREATE TABLE das_depl_options (
  deployment_id VARCHAR(40) NOT NULL,
  opt_name VARCHAR(255) NOT NULL,
  opt_value VARCHAR(255),
  PRIMARY KEY (deployment_id, opt_name)
);
CREATE TABLE das_depl_repmaps (
  deployment_id VARCHAR(40) NOT NULL,
  source VARCHAR(255) NOT NULL,
  destination VARCHAR(255),
  PRIMARY KEY (deployment_id, source)
);
CREATE TABLE das_deploy_data (
  deploy_data_id VARCHAR(40) NOT NULL PRIMARY KEY,
  type VARCHAR(20),
  source VARCHAR(255),
  destination VARCHAR(255),
  destination_server VARCHAR(255),
  deployment VARCHAR(40)
);
CREATE TABLE das_deploy_mark (
  marker_id VARCHAR(40) NOT NULL PRIMARY KEY,
  marker_type INTEGER,
  status VARCHAR(40),
  action VARCHAR(20),
  index_number BIGINT,
  deployment VARCHAR(40),
  deployment_data VARCHAR(40),
  f_src_devline_id VARCHAR(40),
  r_src_devline_id VARCHAR(40)
);
CREATE TABLE das_rep_mark (
  rep_marker_id VARCHAR(40) NOT NULL PRIMARY KEY,
  item_desc_name VARCHAR(255),
  item_id VARCHAR(255)
);
CREATE TABLE das_file_mark (
  file_marker_id VARCHAR(40) NOT NULL PRIMARY KEY,
  file_path VARCHAR(1024)
);
CREATE TABLE das_dep_fail_info (
  failure_id VARCHAR(40) NOT NULL PRIMARY KEY,
  deployment VARCHAR(40),
  marker VARCHAR(40),
  severity VARCHAR(20),
  message VARCHAR(4000),
  fail_time TIMESTAMP,
  error_code VARCHAR(40),
  cause VARCHAR(16000)
);
