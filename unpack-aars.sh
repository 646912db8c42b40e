#!/bin/sh
# Run by Maven (antrun, generate-sources) with the AAR files the project depends on, in every scope.
# Opens each into target/aars/NAME, unzips its classes.jar into target/classes, then has Debian's
# aapt make the R classes of the app and of every AAR into target/generated-sources/r, and
# target/app.apk, the resources Robolectric loads.
set -eu
mkdir -p target/aars target/classes target/generated-sources/r
for aar in "$@"; do
    dir=target/aars/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    fi
done

# aapt v1 reads neither aapt2's <id name=".."/> nor android:lStar (API 31, unknown to its framework).
for values in target/aars/*/res/values*/*.xml; do
    [ -f "$values" ] || continue
    sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
        -e 's#"android:lStar"/>#"android_lStar" format="float"/>#g' "$values"
done

packages=""
resources=""
for dir in target/aars/*; do
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages${packages:+:}$package"
    if [ -d "$dir/res" ]; then
        resources="$resources -S $dir/res"
    fi
done

# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -M src/main/AndroidManifest.xml -S src/main/res $resources \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/app.apk
