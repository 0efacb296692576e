#!/usr/bin/env bash
# Stand-in for the host database: installs and starts a local PostgreSQL, creates the project's
# database and user "router" (password "router") on localhost, loads the schema and creates the
# catalog view TAB (TNAME: the schema's table names in upper case). Runs as root.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
service postgresql start
until pg_isready -q -h localhost; do sleep 1; done
as_postgres() { runuser -u postgres -- psql -qtA -v ON_ERROR_STOP=1 -c "$1"; }
as_postgres "SELECT 1 FROM pg_roles WHERE rolname = 'router'" | grep -q 1 ||
  as_postgres "CREATE USER router PASSWORD 'router'"
as_postgres "SELECT 1 FROM pg_database WHERE datname = 'router'" | grep -q 1 ||
  as_postgres "CREATE DATABASE router OWNER router"
export PGPASSWORD=router PGOPTIONS="-c client_min_messages=warning"
psql -q -v ON_ERROR_STOP=1 -h localhost -U router router -f src/main/resources/router_schema.sql
psql -q -v ON_ERROR_STOP=1 -h localhost -U router router -c "CREATE OR REPLACE VIEW tab AS
  SELECT upper(table_name) AS tname FROM information_schema.tables WHERE table_schema = current_schema()"
