#!/usr/bin/env bash
# Starts the app: the relay/station stand-in (stubs/stubs/RelayStation.java) on 127.0.0.1, then the app
# under Robolectric from its launcher (stubs/AppStart.java), which runs the steps given as arguments (one
# step an argument, e.g. "tap +") and prints what the screen shows after each step.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${PORT:-47555}"
mvn -q test-compile
java -cp target/test-classes stubs.RelayStation "$PORT" ${STATION_ARGS:-} > target/station.log 2>&1 &
STATION=$!
trap 'kill $STATION 2>/dev/null || true' EXIT
printf '%s\n' "$@" > target/start-steps.txt
mvn -q surefire:test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=true \
    -Dsteps=target/start-steps.txt -Drelay.host=127.0.0.1 -Drelay.port="$PORT"
echo "== what the stand-in saw"; cat target/station.log
