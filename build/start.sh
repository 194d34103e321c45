#!/usr/bin/env bash
# Starts the app as Android does (BaseApp, then the launcher SplashActivity) under Robolectric, with
# the stand-in API server on this machine, and prints the screen it reached.
set -eu
cd "$(dirname "$0")/.."
bash build/setup.sh
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
