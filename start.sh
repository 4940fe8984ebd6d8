#!/usr/bin/env bash
# Opens a player screen under Robolectric (the launcher by default, or the screen class named as
# the first argument), writes target/<screen>.png and prints the texts the screen shows.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update
  apt-get install -y aapt android-framework-res
fi
mvn -q -B test -Dtest=StartScreen -Dscreen="${1:-AudioplayerActivity}"
