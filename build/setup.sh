#!/usr/bin/env bash
# Installs what a new machine lacks for the build: Debian's aapt and the framework resources it links against.
set -eu
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -q && apt-get install -y -q aapt android-framework-res
fi
