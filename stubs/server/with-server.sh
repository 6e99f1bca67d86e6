#!/usr/bin/env bash
# Stand-in for the game's servers: runs CMD... with StandInServer.java answering on 127.0.0.1:443,
# then stops it and exits with CMD's status. Makes the self-signed key and the truststore
# (.standin/trust.p12, password changeit) when missing.
root=$(cd "$(dirname "$0")/../.." && pwd)
dir=$root/.standin
mkdir -p "$dir"
# Runs from one checkout share port 443: one at a time.
exec 9>"$dir/lock"
flock 9

if [ ! -f "$dir/trust.p12" ]; then
  rm -f "$dir/server.p12" "$dir/server.crt"
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=localhost -storetype PKCS12 -keystore "$dir/server.p12" -storepass changeit \
    -ext SAN=dns:localhost,dns:cdn.adconfig.example,dns:code.studio.example,dns:data.acme.example,dns:www.bing.com,dns:www.baidu.com,dns:games.cdn.example,ip:127.0.0.1 \
    >/dev/null 2>&1 &&
  keytool -exportcert -alias standin -keystore "$dir/server.p12" -storepass changeit \
    -file "$dir/server.crt" >/dev/null 2>&1 &&
  keytool -importcert -noprompt -alias standin -file "$dir/server.crt" -storetype PKCS12 \
    -keystore "$dir/trust.p12" -storepass changeit >/dev/null 2>&1 ||
  { echo "with-server.sh: keytool failed" >&2; rm -f "$dir/trust.p12"; exit 1; }
fi

: > "$dir/analytics.log"
(cd "$root" && exec java stubs/server/StandInServer.java) > "$dir/server.log" 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null; wait $pid 2>/dev/null' EXIT

for _ in $(seq 300); do
  grep -q '^StandInServer listening' "$dir/server.log" && break
  if ! kill -0 $pid 2>/dev/null; then
    echo "with-server.sh: server did not start, see $dir/server.log" >&2
    cat "$dir/server.log" >&2
    exit 1
  fi
  sleep 0.1
done
if ! grep -q '^StandInServer listening' "$dir/server.log"; then
  echo "with-server.sh: server not ready after 30 s" >&2
  exit 1
fi

"$@"
