#!/usr/bin/env bash
# Starts the app the way the host (Robolectric) starts it: the launcher activity, with its permissions
# granted; prints the path of the screenshot it writes (target/screenshots/start.png).
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/prerequisites.sh >/dev/null
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
  | grep -E "Started|screenshot|Exception|ERROR" || true
