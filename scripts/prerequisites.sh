#!/bin/sh
# Installs what the build needs and a bare machine lacks: Debian's aapt, the framework resources
# aapt links against, and the DejaVu fonts that the font store stand-in packs. Does nothing when all are there.
set -e
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ] \
   || [ ! -f /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf ]; then
  apt-get update
  apt-get install -y aapt android-framework-res fonts-dejavu-core
fi
