#!/usr/bin/env bash
# Starts and stops the local Parse server (npm parse-server on a private PostgreSQL 15 cluster).
#   server.sh start | stop        start both in the background / stop both
#   server.sh run CMD ARGS...     start, run CMD, stop, exit with CMD's status
# As root, PostgreSQL runs as the postgres user. The state lives in a fresh mktemp -d folder.
set -eu
here=$(cd "$(dirname "$0")" && pwd)
state=$here/.state
PGBIN=/usr/lib/postgresql/15/bin
asPG() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

start() {
  [ -d "$here/node_modules/parse-server" ] || (cd "$here" && npm install --no-audit --no-fund --loglevel=error)
  base=$(mktemp -d); chmod 755 "$base"
  [ "$(id -u)" = 0 ] && chown postgres:postgres "$base"
  pgport=$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
  echo "base=$base" > "$state"
  asPG "$PGBIN/initdb" -D "$base/pgdata" -U postgres -E UTF8 --locale=C.UTF-8 --auth=trust > "$base/initdb.log"
  asPG "$PGBIN/pg_ctl" -D "$base/pgdata" -l "$base/pg.log" -w -t 30 \
       -o "-p $pgport -k $base -c listen_addresses=127.0.0.1" start > /dev/null
  asPG "$PGBIN/createdb" -h 127.0.0.1 -p "$pgport" -U postgres parse
  (cd "$base" && DATABASE_URI="postgres://postgres@127.0.0.1:$pgport/parse" \
    exec node "$here/index.js" > "$base/parse.log" 2>&1) &
  echo "node=$!" >> "$state"
  for _ in $(seq 1 60); do
    curl -sf http://127.0.0.1:1337/parse/health > /dev/null && { echo "parse-server up (log: $base/parse.log)"; return 0; }
    sleep 0.5
  done
  cat "$base/parse.log" >&2; stop; echo "parse-server did not start" >&2; return 1
}

stop() {
  [ -f "$state" ] || return 0
  . "$state"
  if [ -n "${node:-}" ]; then kill "$node" 2>/dev/null || true; fi
  asPG "$PGBIN/pg_ctl" -D "$base/pgdata" -m fast -w stop > /dev/null 2>&1 || true
  rm -rf "$base" "$state"
}

case "${1:-}" in
  start) stop; start ;;
  stop) stop ;;
  run) shift; stop; start; set +e; "$@"; rc=$?; stop; exit $rc ;;
  *) echo "usage: $0 start|stop|run CMD..." >&2; exit 2 ;;
esac
