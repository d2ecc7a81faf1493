#!/usr/bin/env bash
# cassandra/start.sh: starts the real Cassandra 5.0 test server (cassandra-all from Maven Central,
# its classpath resolved by cassandra/pom.xml, kept apart from the project's) as its own JVM on
# 127.0.0.1, CQL on 9042, config cassandra/cassandra.yaml, and waits until it answers CQL.
# Does nothing if something already answers CQL on that port. Stop it with cassandra/stop.sh.
#   bash cassandra/start.sh [DATA_DIR]    data, commitlog, hints, logs/system.log and the pid file
#                                         go under DATA_DIR (default $CASSANDRA_DATA, else
#                                         cassandra/target/node); stop.sh takes the same DATA_DIR.
# Env: CASSANDRA_WAIT (seconds to wait for CQL, default 120), CASSANDRA_HEAP (default 1g),
#      CASSANDRA_PORT / CASSANDRA_STORAGE_PORT (default 9042 / 7000, for a second node beside one).
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
DATA=${1:-${CASSANDRA_DATA:-$HERE/target/node}}
mkdir -p "$DATA/logs" && DATA=$(cd "$DATA" && pwd)
PORT=${CASSANDRA_PORT:-9042}
SPORT=${CASSANDRA_STORAGE_PORT:-7000}
CPFILE=$HERE/target/classpath.txt
LOG=$DATA/logs/system.log
WAIT=${CASSANDRA_WAIT:-120}

# Pids of the CassandraDaemon JVMs whose storage dir is $1 (the node of that data dir).
node_pids() {
  local f; f=$(grep -lzxF -- "-Dcassandra.storagedir=$1" /proc/[0-9]*/cmdline 2>/dev/null) || return 0
  grep -lzxF org.apache.cassandra.service.CassandraDaemon $f 2>/dev/null | cut -d/ -f3 || true
}
# True when 127.0.0.1:$PORT answers a CQL v4 OPTIONS request with SUPPORTED (84 00 0001 06).
cql_ready() (
  { exec 3<>"/dev/tcp/127.0.0.1/$PORT"; } 2>/dev/null || exit 1
  printf '\x04\x00\x00\x01\x05\x00\x00\x00\x00' >&3
  [ "$(timeout 5 head -c 5 <&3 | od -An -tx1 | tr -d ' \n')" = 8400000106 ]
)

if cql_ready; then echo "cassandra: already answering CQL on 127.0.0.1:$PORT"; exit 0; fi
START=$(date +%s)
# One starter per data dir at a time; a second caller waits here, then finds the node starting.
exec 9>>"$DATA/start.lock"
flock -w "$WAIT" 9 || { echo "cassandra: another start.sh holds $DATA/start.lock" >&2; exit 1; }
PID=$(node_pids "$DATA" | head -1)
if [ -z "$PID" ]; then
  # Resolve the server classpath once (again when the pom changes or a jar went missing).
  if [ ! -s "$CPFILE" ] || [ "$HERE/pom.xml" -nt "$CPFILE" ] \
     || ! tr ':' '\n' < "$CPFILE" | while read -r j; do [ -f "$j" ] || exit 1; done; then
    OUT=$(mvn -q -B -f "$HERE/pom.xml" dependency:build-classpath \
      -Dmdep.outputFile="$CPFILE.$$" 2>&1) || { echo "$OUT" >&2; exit 1; }
    mv -f "$CPFILE.$$" "$CPFILE"
  fi
  CP=$(cat "$CPFILE")
  JAMM=$(tr ':' '\n' < "$CPFILE" | grep '/jamm-[^/]*\.jar$' | head -1)
  # JPMS flags: those of Cassandra 5.0's conf/jvm17-server.options.
  JPMS=(
    -Djdk.attach.allowAttachSelf=true
    --add-exports java.base/jdk.internal.misc=ALL-UNNAMED
    --add-exports java.management.rmi/com.sun.jmx.remote.internal.rmi=ALL-UNNAMED
    --add-exports java.rmi/sun.rmi.registry=ALL-UNNAMED
    --add-exports java.rmi/sun.rmi.server=ALL-UNNAMED
    --add-exports java.sql/java.sql=ALL-UNNAMED
    --add-exports java.base/java.lang.ref=ALL-UNNAMED
    --add-exports jdk.unsupported/sun.misc=ALL-UNNAMED
    --add-exports jdk.compiler/com.sun.tools.javac.file=ALL-UNNAMED
    --add-exports jdk.attach/sun.tools.attach=ALL-UNNAMED
    --add-opens java.base/java.lang.module=ALL-UNNAMED
    --add-opens java.base/jdk.internal.loader=ALL-UNNAMED
    --add-opens java.base/jdk.internal.ref=ALL-UNNAMED
    --add-opens java.base/jdk.internal.reflect=ALL-UNNAMED
    --add-opens java.base/jdk.internal.math=ALL-UNNAMED
    --add-opens java.base/jdk.internal.module=ALL-UNNAMED
    --add-opens java.base/jdk.internal.util.jar=ALL-UNNAMED
    --add-opens jdk.management/com.sun.management.internal=ALL-UNNAMED
    --add-opens java.base/sun.nio.ch=ALL-UNNAMED
    --add-opens java.base/java.io=ALL-UNNAMED
    --add-opens java.base/java.lang.reflect=ALL-UNNAMED
    --add-opens jdk.compiler/com.sun.tools.javac=ALL-UNNAMED
    --add-opens java.base/java.lang=ALL-UNNAMED
    --add-opens java.base/java.util=ALL-UNNAMED
  )
  OPTS=(
    -Xms512m "-Xmx${CASSANDRA_HEAP:-1g}" -XX:+UseG1GC -XX:MaxGCPauseMillis=300
    -XX:+PerfDisableSharedMem -XX:+ExitOnOutOfMemoryError -ea -da:net.openhft... "-javaagent:$JAMM"
    -Djava.net.preferIPv4Stack=true -Dio.netty.tryReflectionSetAccessible=true
    -Dio.netty.allocator.useCacheForAllThreads=true -Dio.netty.allocator.maxOrder=11
    "-Dcassandra.config=file://$HERE/cassandra.yaml" "-Dcassandra.storagedir=$DATA"
    "-Dcassandra.logdir=$DATA/logs" "-Dlogback.configurationFile=$HERE/logback.xml"
    -Dcassandra.skip_wait_for_gossip_to_settle=0 -Dcassandra.ring_delay_ms=1000
    "-Dcassandra.native_transport_port=$PORT" "-Dcassandra.storage_port=$SPORT"
  )
  : > "$LOG"; START=$(date +%s)   # the wait counts from the JVM's start, not the download
  nohup java "${JPMS[@]}" "${OPTS[@]}" -cp "$CP" org.apache.cassandra.service.CassandraDaemon \
    > "$DATA/logs/stdout.log" 2>&1 < /dev/null 9>&- &
  PID=$!
  echo "$PID" > "$DATA/cassandra.pid"
  echo "cassandra: started pid $PID, data $DATA, log $LOG"
fi

while ! cql_ready; do
  WHY=
  kill -0 "$PID" 2>/dev/null || WHY="node (pid $PID) exited"
  [ $(( $(date +%s) - START )) -lt "$WAIT" ] || WHY="no CQL on 127.0.0.1:$PORT within ${WAIT}s"
  if [ -n "$WHY" ]; then
    echo "cassandra: FAILED to start: $WHY; last log lines:" >&2
    tail -n 40 "$LOG" "$DATA/logs/stdout.log" >&2 || true
    exit 1
  fi
  sleep 1
done
echo "cassandra: answering CQL on 127.0.0.1:$PORT after $(( $(date +%s) - START ))s"
