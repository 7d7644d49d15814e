#!/bin/sh
# Makes the certificate of the game server stand-in (stubs/java/stubs/server/GameServer.java): a PKCS12 keystore
# (password "changeit") holding its key and, as a trusted entry, its certificate, whose SAN lists every https host
# the app names. GameServer serves with it (-Dstub.keystore); the app's JVM trusts it (-Djavax.net.ssl.trustStore).
# usage: stubs/mkcert.sh [keystore]   (default target/stub-keystore.p12; does nothing when it exists)
set -e
KS="${1:-target/stub-keystore.p12}"
[ -f "$KS" ] && exit 0
mkdir -p "$(dirname "$KS")"
CRT="$KS.crt"
keytool -genkeypair -noprompt -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=api.retro-host.example, O=Starfish stand-in" \
  -ext "SAN=dns:api.retro-host.example,dns:panic.retro-host.example,dns:upload.retro-host.example,dns:api.weixin.qq.com,dns:panic.emuhub.example" \
  -storetype PKCS12 -keystore "$KS" -storepass changeit -keypass changeit
keytool -exportcert -noprompt -alias server -keystore "$KS" -storepass changeit -file "$CRT"
keytool -importcert -noprompt -alias trusted -file "$CRT" -storetype PKCS12 -keystore "$KS" -storepass changeit
rm -f "$CRT"
