#!/usr/bin/env bash
# Starts the XMPP server that stands in for the app's push server (Debian's prosody, config
# prosody.cfg.lua beside this script) in the background, unless it is already up.
# Usage: bash stubs/prosody/start.sh [DATA_DIR]   (default /tmp/umsapp-prosody)
# Stop: kill -TERM "$(cat DATA_DIR/prosody.pid)"
set -eu
here="$(cd "$(dirname "$0")" && pwd)"
base="${1:-/tmp/umsapp-prosody}"
mkdir -p "$base/data" "$base/certs"
base="$(cd "$base" && pwd)"
port_open() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
if [ -f "$base/prosody.pid" ] && kill -0 "$(cat "$base/prosody.pid")" 2>/dev/null && port_open; then
  echo "prosody already running (pid $(cat "$base/prosody.pid"))"; exit 0
fi
if port_open; then
  echo "port 5222 is taken by another process" >&2; exit 1
fi
command -v prosody >/dev/null || { echo "prosody is not installed (apt-get install -y prosody)" >&2; exit 1; }
XMPP_BASE="$base" setsid nohup prosody --config "$here/prosody.cfg.lua" -F \
  > "$base/prosody.stdout" 2>&1 < /dev/null &
for _ in $(seq 1 100); do
  if port_open; then echo "prosody started (pid $(cat "$base/prosody.pid" 2>/dev/null), data $base)"; exit 0; fi
  sleep 0.1
done
echo "prosody did not open 127.0.0.1:5222; see $base/prosody.log" >&2; exit 1
