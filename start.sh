#!/usr/bin/env bash
# Starts the app: the server stand-in (stubs/server), serving until this script ends, then
# Robolectric creates WebMainActivity through its lifecycle (the test AppStart).
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/server/start.sh $$
mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
