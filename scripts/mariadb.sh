#!/usr/bin/env bash
# Installs MariaDB when it is missing, starts it on 127.0.0.1:3306 when nothing answers there,
# and sets up the database `leapid`, its user `leapid` (password `leapid`) and the table. Safe to run again.
set -e
cd "$(dirname "$0")/.."
PATH=$PATH:/usr/sbin
dir=/tmp/leapid-mariadb
if ! command -v mariadbd >/dev/null; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
up() { (exec 3<>/dev/tcp/127.0.0.1/3306) 2>/dev/null; }
if ! up; then
    [ -d "$dir/mysql" ] || { mkdir -p "$dir"; mariadb-install-db --user=root --datadir="$dir" >/dev/null; }
    nohup mariadbd --user=root --datadir="$dir" --socket="$dir/sock" --port=3306 --bind-address=127.0.0.1 >"$dir.log" 2>&1 &
    for i in $(seq 60); do up && break; sleep 1; done
    up || { cat "$dir.log"; exit 1; }
fi
sock=()
[ -S "$dir/sock" ] && sock=(--socket="$dir/sock")
mariadb -uroot "${sock[@]}" <<'SQL'
CREATE DATABASE IF NOT EXISTS leapid;
CREATE USER IF NOT EXISTS 'leapid'@'localhost' IDENTIFIED BY 'leapid';
CREATE USER IF NOT EXISTS 'leapid'@'127.0.0.1' IDENTIFIED BY 'leapid';
GRANT ALL ON leapid.* TO 'leapid'@'localhost', 'leapid'@'127.0.0.1';
SQL
mariadb -uroot "${sock[@]}" leapid < src/main/resources/leapid.sql
echo "MariaDB is up on 127.0.0.1:3306 with database leapid"
