#!/usr/bin/env bash
# Starts or stops the hosts the library talks to, on loopback only:
# Redis on 6379, Redis Sentinel on 26379 (master "mymaster"), Elasticsearch 2.4.6 on 9300/9200.
# Pid files and logs go under target/hosts/; stop ends only the processes named there.
set -e
cd "$(dirname "$0")"
root=$(pwd)
run=$root/target/hosts

wait_for() {
	local name=$1; shift
	for i in $(seq 90); do
		if "$@" >/dev/null 2>&1; then
			echo "$name is up"
			return 0
		fi
		sleep 1
	done
	echo "$name did not answer within 90 seconds (see $run)" >&2
	return 1
}

start() {
	mkdir -p "$run"
	redis-server --bind 127.0.0.1 --port 6379 --save "" --appendonly no --daemonize yes \
		--pidfile "$run/redis.pid" --logfile "$run/redis.log" --dir "$run"
	cat > "$run/sentinel.conf" <<CONF
bind 127.0.0.1
port 26379
daemonize yes
pidfile $run/sentinel.pid
logfile $run/sentinel.log
dir $run
sentinel monitor mymaster 127.0.0.1 6379 1
CONF
	redis-sentinel "$run/sentinel.conf"
	mvn -q -B dependency:build-classpath -DincludeScope=runtime -DexcludeArtifactIds=jcl-over-slf4j \
		-Dmdep.outputFile="$run/es.classpath"
	java -Xmx512m -cp "$(cat "$run/es.classpath")" -Des.path.home="$root/target/elasticsearch" \
		-Des.path.conf="$root/stubs/elasticsearch" -Des.insecure.allow.root=true \
		org.elasticsearch.bootstrap.Elasticsearch start > "$run/elasticsearch.log" 2>&1 &
	echo $! > "$run/elasticsearch.pid"
	wait_for redis redis-cli -h 127.0.0.1 -p 6379 ping
	wait_for sentinel redis-cli -h 127.0.0.1 -p 26379 sentinel get-master-addr-by-name mymaster
	wait_for elasticsearch curl -sf http://127.0.0.1:9200/
}

stop() {
	for name in elasticsearch sentinel redis; do
		if [ -f "$run/$name.pid" ]; then
			kill "$(cat "$run/$name.pid")" 2>/dev/null || true
			rm -f "$run/$name.pid"
		fi
	done
}

case "$1" in
	start) start ;;
	stop) stop ;;
	*) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
