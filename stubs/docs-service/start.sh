#!/usr/bin/env bash
# Starts the documents-service stand-in (DocsService.java) in the background, making its keys with
# keytool first where missing, and waits until it answers on port 443.
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -f keystore.p12 ]; then
    rm -f truststore.p12
    keytool -genkeypair -alias docs-service -keyalg RSA -validity 3650 -dname CN=www.docs-service.example \
        -ext SAN=dns:www.docs-service.example,dns:localhost -keystore keystore.p12 -storepass changeit
fi
if [ ! -f truststore.p12 ]; then
    keytool -exportcert -alias docs-service -keystore keystore.p12 -storepass changeit -file docs-service.cer
    keytool -importcert -noprompt -alias docs-service -file docs-service.cer -keystore truststore.p12 -storepass changeit
fi
java DocsService.java > docs-service.log 2>&1 &
echo $! > docs-service.pid
for _ in $(seq 100); do
    if (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then exit 0; fi
    sleep 0.2
done
echo "the documents-service stand-in did not start; see stubs/docs-service/docs-service.log" >&2
exit 1
