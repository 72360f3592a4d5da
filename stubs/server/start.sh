#!/usr/bin/env bash
# Starts the server stand-in (server.py beside this file) in the background unless it already
# answers, and waits until its ports answer. It serves until the process PID ends (default: the
# caller; Maven runs this script in process-test-classes, so there the server ends with Maven).
# Also writes what the test JVM needs to reach it (pom.xml passes them to surefire), in
# target/stub-server: a hosts file that maps the app's host names to this checkout's loopback
# address, and, once, the server's self-signed certificate and a trust store holding it.
# Usage: bash stubs/server/start.sh [PID]
set -euo pipefail
cd "$(dirname "$0")/../.."
watch=${1:-$PPID}
dir=target/stub-server
mkdir -p "$dir"
# one loopback address per checkout, so that builds in other checkouts on this machine run their own
n=$(pwd | cksum | cut -d' ' -f1)
ip=127.0.$((n / 250 % 250 + 1)).$((n % 250 + 1))
names="api.example service.example video.example webapp.example"
printf '%s %s\n127.0.0.1 localhost %s\n' "$ip" "$names" "$(hostname)" > "$dir/hosts"
if [ ! -f "$dir/truststore.p12" ]; then
    san=$(printf 'DNS:%s,' $names)
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=api.example -addext "subjectAltName=${san%,}" \
        -keyout "$dir/key.pem" -out "$dir/cert.pem" 2>/dev/null
    keytool -importcert -noprompt -alias stub-server -file "$dir/cert.pem" -keystore "$dir/truststore.p12.new" \
        -storetype PKCS12 -storepass stub-server >/dev/null 2>&1
    mv "$dir/truststore.p12.new" "$dir/truststore.p12"
fi
answers() {
    python3 - "$ip" "$dir/cert.pem" <<'EOF'
import http.client, ssl, sys
ip, cert = sys.argv[1:]
context = ssl.create_default_context(cafile=cert)
try:
    def get(port, path):
        https = http.client.HTTPSConnection(ip, port, timeout=2, context=context)
        https.sock = context.wrap_socket(__import__("socket").create_connection((ip, port), 2), server_hostname="api.example")
        https.request("GET", path)
        return https.getresponse().status
    sys.exit(0 if get(99, "/carp/business/a/q/dict/category/check_style") == 200 and get(91, "/real-name/k/q/app/latest/1") == 200 else 1)
except (OSError, ssl.SSLError):
    sys.exit(1)
EOF
}
answers && exit 0
nohup python3 stubs/server/server.py --host "$ip" --cert "$dir/cert.pem" --key "$dir/key.pem" --watch "$watch" \
    > "$dir/server.log" 2>&1 < /dev/null &
for _ in $(seq 50); do
    sleep 0.2
    answers && exit 0
done
echo "the server stand-in does not answer on $ip (ports 99 and 91): see $dir/server.log" >&2
exit 1
