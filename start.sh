#!/usr/bin/env bash
# Starts the app: the relay/station stand-in (stubs/stubs/RelayStation.java) on 127.0.0.1, then the app
# under Robolectric from its launcher (stubs/stubs/AppStart.java), which runs the steps given as arguments (one
# step an argument, e.g. "tap +") and prints what the screen shows after each step.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${PORT:-47555}"
B="${BUILD_DIR:-target}"
mvn -q -Dbuild.dir="$PWD/$B" test-compile
java -cp "$B/test-classes" stubs.RelayStation "$PORT" ${STATION_ARGS:-} > "$B/station.log" 2>&1 &
STATION=$!
trap 'kill $STATION 2>/dev/null || true' EXIT
printf '%s\n' "$@" > "$B/start-steps.txt"
mvn -q -Dbuild.dir="$PWD/$B" surefire:test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=true \
    -Dsteps="$B/start-steps.txt" -Dprefs="${PREFS:-.app-data/myNames.properties}" -Drelay.host=127.0.0.1 -Drelay.port="$PORT"
echo "== what the stand-in saw"; cat "$B/station.log"
