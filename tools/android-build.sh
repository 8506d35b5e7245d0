#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (main) and target/aars-test (all; those not
# in aars are test only), jetifies those built on android.support and the jars in
# target/support-jars, puts their classes on the class path, and makes R and target/resources.ap_
# with Debian's aapt. Called by the pom in generate-sources.
# Usage: tools/android-build.sh JETIFIER_CLASSPATH
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r
# Built on android.support: material-dialogs core, materialprogressbar, calligraphy
SUPPORT_LIBS="core-0.9.6.0 library-1.4.2 calligraphy-2.3.0"
res_args=() packages=()
for aar in $T/aars/*.aar $T/aars-test/*.aar; do
    name=$(basename "$aar" .aar)
    case "$aar" in */aars-test/*) [ -f "$T/aars/$name.aar" ] && continue ;; esac
    case "$aar" in */aars-test/*) dest=$T/test-classes ;; *) dest=$T/classes ;; esac
    out=$T/aar/$name
    if [ ! -f "$out/.done" ]; then
        rm -rf "$out" && mkdir -p "$out"
        if [[ " $SUPPORT_LIBS " == *" $name "* ]]; then
            java -cp "$1" tools/Jetify.java "$aar" "$out/jetified.aar"
            aar=$out/jetified.aar
        fi
        unzip -q -o "$aar" -d "$out"
        touch "$out/.done"
    fi
    [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$dest"
    [ "$dest" = "$T/classes" ] || continue
    if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
        res_args+=(-S "$out/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
    fi
done
# Jars built on android.support (Glide 3): their jetified classes shadow the originals
for jar in $T/support-jars/*.jar; do
    out=$T/aar/$(basename "$jar" .jar)
    if [ ! -f "$out/.done" ]; then
        mkdir -p "$out"
        java -cp "$1" tools/Jetify.java "$jar" "$out/jetified.jar"
        unzip -q -o "$out/jetified.jar" -d $T/classes
        touch "$out/.done"
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I $FRAMEWORK --custom-package hd.player.videoplayer \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
