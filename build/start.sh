#!/usr/bin/env bash
# The start: launches the app under Robolectric with the stand-in server (see README).
cd "$(dirname "$0")/.."
mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
  | sed 's/\x1b\[[0-9;]*m//g' | grep -v '^\[' ; echo "screenshot: target/start/first-screen.png"
