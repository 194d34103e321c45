#!/usr/bin/env bash
# Builds the app and runs every test under Robolectric.
set -eu
cd "$(dirname "$0")/.."
bash build/setup.sh
mvn -B test
