#!/usr/bin/env bash
# Starts the program under Xvfb (or on $DISPLAY when one is set) with the local stand-ins of stubs/
# on 127.0.0.1, and a fresh user home (set FAS_USER_HOME to a folder to keep one between starts).
# Arguments are passed to the program (e.g. "test" runs the withholding self-test).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=runtime
CP="target/classes:$(cat target/cp.txt)"
MP=$(tr ':' '\n' < target/cp.txt | grep openjfx | paste -sd:)
PORT=${STANDIN_PORT:-18080}
USERHOME=${FAS_USER_HOME:-$(mktemp -d)}
pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
java -cp "$CP" stubs.StandIns "$PORT" > target/stand-ins.log 2>&1 & pids+=($!)
if /usr/bin/python3 -c "import aiosmtpd" 2>/dev/null; then
  /usr/bin/python3 -m aiosmtpd -n -l 127.0.0.1:2525 > target/smtp-sink.log 2>&1 & pids+=($!)
fi
if [ -z "${DISPLAY:-}" ]; then
  Xvfb :57 -screen 0 1280x900x24 > /dev/null 2>&1 & pids+=($!)
  export DISPLAY=:57
  sleep 1
fi
echo "user home: $USERHOME, stand-ins on 127.0.0.1:$PORT (log target/stand-ins.log), DISPLAY=$DISPLAY"
java --module-path "$MP" --add-modules javafx.controls,javafx.fxml,javafx.swing -cp "$CP" \
  -Duser.home="$USERHOME" -Dzalrotro.soap.baseurl="http://127.0.0.1:$PORT" \
  au.com.zalrotro.fas3desktop.FAS3Desktop "$@"
