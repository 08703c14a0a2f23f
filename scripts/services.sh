#!/usr/bin/env bash
# Installs (when missing) and starts on 127.0.0.1 the servers the tests use:
#   Redis shard masters 6391 and 6392 (also the Parallel groups and Dubbo's registry),
#   Redis master 6393 with a sentinel on 26393 watching it as "mymaster",
#   a Redis cluster of 7101, 7102 and 7103, and memcached on 11311.
# Instances already running from an earlier run are kept.
set -euo pipefail
DATA=${SERVICES_DIR:-/tmp/framework-common-services}
mkdir -p "$DATA"

need=()
command -v redis-server >/dev/null || need+=(redis-server)
command -v redis-sentinel >/dev/null || need+=(redis-sentinel)
command -v memcached >/dev/null || need+=(memcached)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}" >/dev/null
fi

up() { redis-cli -h 127.0.0.1 -p "$1" ping >/dev/null 2>&1; }

wait_up() {
  for _ in $(seq 50); do up "$1" && return 0; sleep 0.2; done
  echo "redis on port $1 did not start" >&2; return 1
}

redis() { # port, extra options
  local port=$1; shift
  up "$port" || redis-server --bind 127.0.0.1 --port "$port" --daemonize yes --save '' --appendonly no \
    --dir "$DATA" --logfile "$DATA/redis-$port.log" --pidfile "$DATA/redis-$port.pid" "$@"
  wait_up "$port"
}

redis 6391
redis 6392
redis 6393

if ! up 26393; then
  printf 'bind 127.0.0.1\nport 26393\ndaemonize yes\nlogfile %s/sentinel.log\nsentinel monitor mymaster 127.0.0.1 6393 1\n' "$DATA" > "$DATA/sentinel.conf"
  redis-sentinel "$DATA/sentinel.conf"
fi
wait_up 26393

for port in 7101 7102 7103; do
  redis "$port" --cluster-enabled yes --cluster-config-file "nodes-$port.conf"
done
if ! redis-cli -p 7101 cluster info | grep -q 'cluster_state:ok'; then
  for port in 7101 7102 7103; do
    redis-cli -p "$port" flushall >/dev/null
    redis-cli -p "$port" cluster reset hard >/dev/null
  done
  redis-cli --cluster create 127.0.0.1:7101 127.0.0.1:7102 127.0.0.1:7103 --cluster-replicas 0 --cluster-yes >/dev/null
  for _ in $(seq 50); do
    redis-cli -p 7101 cluster info | grep -q 'cluster_state:ok' && break
    sleep 0.2
  done
fi
redis-cli -p 7101 cluster info | grep -q 'cluster_state:ok'

if ! (exec 3<>/dev/tcp/127.0.0.1/11311) 2>/dev/null; then
  memcached -d -u "$(id -un)" -l 127.0.0.1 -p 11311 -P "$DATA/memcached.pid"
fi
echo "services: up"
