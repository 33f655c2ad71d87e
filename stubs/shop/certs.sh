#!/bin/bash
# Makes what the stub shop (shop.py) and the app's JVM need in OUTDIR: a self-signed certificate
# for demoshop.example, shop.example and store.example (cert.pem, key.pem), a truststore holding
# it (truststore.p12, password changeit) and a hosts file pointing the three names at 127.0.0.1.
# Files that already exist are kept.
# Usage: bash certs.sh OUTDIR
set -e
out="${1:?usage: certs.sh OUTDIR}"
mkdir -p "$out"
if [ ! -f "$out/cert.pem" ] || [ ! -f "$out/key.pem" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=shop.example" \
        -addext "subjectAltName=DNS:demoshop.example,DNS:shop.example,DNS:store.example" \
        -keyout "$out/key.pem" -out "$out/cert.pem" 2>/dev/null
    rm -f "$out/truststore.p12"
fi
if [ ! -f "$out/truststore.p12" ]; then
    keytool -importcert -noprompt -storetype PKCS12 -storepass changeit -alias shop \
        -file "$out/cert.pem" -keystore "$out/truststore.p12" >/dev/null
fi
if [ ! -f "$out/hosts" ]; then
    echo "127.0.0.1 demoshop.example shop.example store.example" > "$out/hosts"
fi
