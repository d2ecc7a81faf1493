#!/usr/bin/env bash
# cassandra/stop.sh: stops the test Cassandra server that cassandra/start.sh started on a data dir
# (its pid in DATA_DIR/cassandra.pid, or found as the CassandraDaemon JVM using DATA_DIR):
# SIGTERM, up to 60 s to exit, then SIGKILL. The data stays; remove DATA_DIR for a cold start.
#   bash cassandra/stop.sh [DATA_DIR]     (default $CASSANDRA_DATA, else cassandra/target/node)
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
DATA=${1:-${CASSANDRA_DATA:-$HERE/target/node}}
[ -d "$DATA" ] || { echo "cassandra: no data dir $DATA, nothing to stop"; exit 0; }
DATA=$(cd "$DATA" && pwd)

# Pids of the CassandraDaemon JVMs whose storage dir is $1 (the node of that data dir).
node_pids() {
  local f; f=$(grep -lzxF -- "-Dcassandra.storagedir=$1" /proc/[0-9]*/cmdline 2>/dev/null) || return 0
  grep -lzxF org.apache.cassandra.service.CassandraDaemon $f 2>/dev/null | cut -d/ -f3 || true
}

PIDS=$(node_pids "$DATA")
if [ -z "$PIDS" ]; then echo "cassandra: no node running on $DATA"; rm -f "$DATA/cassandra.pid"; exit 0; fi
kill -TERM $PIDS 2>/dev/null || true
for _ in $(seq 60); do [ -z "$(node_pids "$DATA")" ] && break; sleep 1; done
PIDS_LEFT=$(node_pids "$DATA")
[ -z "$PIDS_LEFT" ] || { kill -KILL $PIDS_LEFT 2>/dev/null || true; sleep 1; }
rm -f "$DATA/cassandra.pid"
echo "cassandra: stopped pid $PIDS"
