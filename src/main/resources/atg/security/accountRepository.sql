-- The tables of the account repository (/atg/dynamo/security/accountRepository.xml).
CREATE TABLE sec_account (
  id VARCHAR(40) NOT NULL PRIMARY KEY,
  type INTEGER NOT NULL,
  name VARCHAR(100) NOT NULL,
  password VARCHAR(254),
  password_hasher VARCHAR(254),
  first_name VARCHAR(100),
  last_name VARCHAR(100),
  description VARCHAR(254),
  last_pwd_update TIMESTAMP
);
CREATE TABLE sec_account_groups (
  account_id VARCHAR(40) NOT NULL,
  group_id VARCHAR(40) NOT NULL,
  PRIMARY KEY (account_id, group_id)
);
CREATE TABLE sec_account_prev_pwds (
  account_id VARCHAR(40) NOT NULL,
  seq_num INTEGER NOT NULL,
  password VARCHAR(254),
  PRIMARY KEY (account_id, seq_num)
);
