#!/usr/bin/env bash
cd "$(dirname "$0")" && mvn -B -q package || exit 1
pass=0 fail=0
check() { if [ "$2" = "$3" ]; then ((pass++)); else ((fail++)); echo "FAIL $1: '$2', not '$3'"; fi; }
jetty() {
	mvn -B jetty:run "$@" > target/jetty.log 2>&1 & pid=$!
	for i in $(seq 300); do grep -q 'Started Jetty' target/jetty.log && break; sleep 1; done
}
send() { exec 3<>/dev/tcp/localhost/4711; printf '%s\n' "$@" >&3; head -n $# <&3 | tr -d '\r' | xargs; }
status() { curl -s localhost:8080/status.jsp | grep -o 'running: [a-z]*'; }
jetty -Dinfoman.event.tkchel=false
check off "$(status)" "running: false"
(exec 3<>/dev/tcp/localhost/4711) 2>/dev/null; check closed $? 1
kill $pid; wait $pid
jetty
check on "$(status)" "running: true"
check taken "$(send 'TK1001;01;25' 'TK1002;07;20' 'TK1001;55;24')" "ACK ACK ACK"
check refused "$(send 'TK1001;01;26' 'TK9999;01;25' ';')" "NAK NAK NAK"
check script "$(grep -c 'Alarm of unit 2' target/jetty.log)" 1
kill $pid; wait $pid
echo "$pass passed, $fail failed"
[ $fail = 0 ]
