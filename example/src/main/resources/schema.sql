CREATE TABLE member (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(32), create_time TIMESTAMP, update_time TIMESTAMP);
INSERT INTO member (name, create_time, update_time) VALUES
  ('alice', NOW(), NOW()), ('bob', NOW(), NOW()), ('carol', NOW(), NOW());
