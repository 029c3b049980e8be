#!/usr/bin/env bash
# Android build steps Maven has no plugin for: puts the AARs' classes on the class paths,
# makes R and the resource package with Debian's aapt, and makes the stand-in server's keys
# and hosts file (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

res_args=()
packages=()
for scope in compile runtime test; do
    [ -d "$T/aars/$scope" ] || continue
    out="$T/classes"
    [ "$scope" = test ] && out="$T/test-classes"
    mkdir -p "$out"
    for aar in "$T/aars/$scope"/*.aar; do
        dir="$T/aar-unpacked/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        # unzip exits 11 for a jar that holds nothing to extract besides META-INF
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d "$out" || [ $? -eq 11 ]; }
        done
        if [ "$scope" != test ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
        fi
        if [ "$scope" != test ] && [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done

mkdir -p "$T/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$FRAMEWORK" ${extra:+--extra-packages "$extra"} -J "$T/generated-sources/r" -F "$T/resources.ap_"

S="$T/stubs"
mkdir -p "$S"
if [ ! -f "$S/trust.p12" ]; then
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
        -keystore "$S/server.p12" -storepass changeit -dname CN=api.instagram.com \
        -ext SAN=dns:api.instagram.com,dns:instagram.com,dns:www.photomap.example
    keytool -exportcert -alias stub -keystore "$S/server.p12" -storepass changeit -file "$S/server.cer"
    keytool -importcert -noprompt -alias stub -file "$S/server.cer" -storetype PKCS12 \
        -keystore "$S/trust.p12" -storepass changeit
fi
{ cat stubs/hosts; echo "127.0.0.1 $(hostname)"; } > "$S/hosts"
