#!/usr/bin/env bash
# Installs MariaDB where it is missing, starts it where it is not running, and loads db/schema.sql.
set -e
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null; then
  apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
  for i in $(seq 30); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -uroot < schema.sql
