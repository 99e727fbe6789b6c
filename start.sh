#!/usr/bin/env bash
# The start command: builds if needed, starts the backend stand-in as its own process, then
# launches the app under Robolectric (StartApp) and stops the stand-in again.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -Djdk.net.hosts.file=stubs/hosts -Dhyphenate.chatrooms=room-k1,room-k2,room-k3,room-k4 -cp "target/classes:$(cat target/classpath.txt)" com.sydara.backend.BackendServer &
server=$!
trap 'kill $server' EXIT
sleep 2
mvn -B -q surefire:test -Dtest=StartApp -DtrimStackTrace=false
