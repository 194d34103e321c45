#!/usr/bin/env bash
# Installs what a new machine lacks for the build: Debian's aapt and the framework resources it links
# against, and unzip and python3, which build/resources.sh uses.
set -eu
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] ||
   ! command -v unzip >/dev/null || ! command -v python3 >/dev/null; then
  apt-get update -q && apt-get install -y -q aapt android-framework-res unzip python3
fi
