#!/usr/bin/env bash
# Installs what Maven can't fetch: Debian's aapt and the framework resources it links against.
set -euo pipefail
need=()
command -v aapt >/dev/null 2>&1 || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
[ ${#need[@]} -eq 0 ] && exit 0
export DEBIAN_FRONTEND=noninteractive
apt-get update -q && apt-get install -y -q "${need[@]}"
