#!/usr/bin/env bash
# Starts the app the way the host (Robolectric) starts it: the launcher activity, with its permissions
# granted; prints the path of the screenshot it writes (target/screenshots/start.png).
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/prerequisites.sh >/dev/null
mkdir -p target
if mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false > target/start.log 2>&1; then
  grep -o "Started .*" target/start.log
else
  tail -40 target/start.log
  exit 1
fi
