-- The items of the shipped user directory (/atg/userprofiling/ProfileUserDirectory) in the
-- security and web tests: four users, three roles in the root role folder, two organizations.
INSERT INTO ud_role_folder (id, name, parent_folder_id) VALUES ('roles', 'roles', NULL);
INSERT INTO ud_role (id, name, description, parent_folder_id) VALUES
  ('editors', 'editors', 'Publish content', 'roles'),
  ('admins', 'admins', 'Administer the program', 'roles'),
  ('staff', 'staff', 'Sell', 'roles');
INSERT INTO ud_role_rights (role_id, access_right) VALUES
  ('editors', 'publish'), ('admins', 'administer'), ('staff', 'sell');
INSERT INTO ud_organization (id, name, description, parent_org_id) VALUES
  ('company', 'company', NULL, NULL), ('sales', 'sales', NULL, 'company');
INSERT INTO ud_organization_roles (organization_id, role_id) VALUES ('sales', 'staff');
INSERT INTO ud_user (id, login, password, first_name, last_name, email, parent_org_id) VALUES
  ('u-alice', 'alice', 'secret', 'Alice', 'Smith', 'alice@example.com', 'sales'),
  ('u-bob', 'bob', 'hunter2', 'Bob', 'Jones', 'bob@example.com', 'sales'),
  ('u-carol', 'carol', 'pw', 'Carol', 'Brown', 'carol@example.com', 'company'),
  ('u-root', 'root', 'rootpw', NULL, 'Root', 'root@example.com', NULL);
INSERT INTO ud_user_roles (user_id, role_id) VALUES
  ('u-alice', 'editors'), ('u-bob', 'editors'), ('u-root', 'admins'), ('u-root', 'editors');
