-- The tables of the user directory's repository (/atg/userprofiling/userDirectory.xml).
CREATE TABLE ud_role_folder (
  id VARCHAR(40) NOT NULL PRIMARY KEY,
  name VARCHAR(254) NOT NULL,
  parent_folder_id VARCHAR(40)
);
CREATE TABLE ud_role (
  id VARCHAR(40) NOT NULL PRIMARY KEY,
  name VARCHAR(254) NOT NULL,
  description VARCHAR(254),
  parent_folder_id VARCHAR(40)
);
CREATE TABLE ud_role_rights (
  role_id VARCHAR(40) NOT NULL,
  access_right VARCHAR(254) NOT NULL,
  PRIMARY KEY (role_id, access_right)
);
CREATE TABLE ud_organization (
  id VARCHAR(40) NOT NULL PRIMARY KEY,
  name VARCHAR(254) NOT NULL,
  description VARCHAR(254),
  parent_org_id VARCHAR(40)
);
CREATE TABLE ud_organization_roles (
  organization_id VARCHAR(40) NOT NULL,
  role_id VARCHAR(40) NOT NULL,
  PRIMARY KEY (organization_id, role_id)
);
CREATE TABLE ud_user (
  id VARCHAR(40) NOT NULL PRIMARY KEY,
  login VARCHAR(254) NOT NULL UNIQUE,
  password VARCHAR(254),
  first_name VARCHAR(254),
  last_name VARCHAR(254),
  email VARCHAR(254),
  parent_org_id VARCHAR(40)
);
CREATE TABLE ud_user_roles (
  user_id VARCHAR(40) NOT NULL,
  role_id VARCHAR(40) NOT NULL,
  PRIMARY KEY (user_id, role_id)
);
