CREATE TABLE IF NOT EXISTS leapid (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    username VARCHAR(64),
    password VARCHAR(128),
    hashing VARCHAR(64),
    created BIGINT,
    email VARCHAR(128),
    phone VARCHAR(32),
    realname VARCHAR(64),
    roles VARCHAR(1024),
    state INT NOT NULL DEFAULT 0
);
