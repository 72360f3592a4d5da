#!/usr/bin/env bash
# Unpacks the AAR packages that Maven copied to TARGET_DIR/aar: their classes join the app's in
# TARGET_DIR/classes (so they are on the compile and test classpaths). Then makes R.java for the
# app and for each AAR package that has resources, and packs every resource into
# TARGET_DIR/resources.ap_ for Robolectric's binary resource mode.
# Usage: bash aapt.sh TARGET_DIR FRAMEWORK_RES_APK (run by Maven in generate-sources)
set -euo pipefail
target=$1
framework=$2
root=$(pwd)
sources=(-S "$root/src/main/res")
packages=()
mkdir -p "$target/classes"
for file in "$target"/aar/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$target/classes" && jar xf "$jar")
    done
    [ -d "$aar/res" ] || continue
    # this aapt does not know the <id name=".."/> tag of lifecycle and savedstate
    find "$aar/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    sources+=(-S "$aar/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" "${sources[@]}" -A "$root/src/main/assets" \
    -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.dorrazo.name
PROPERTIES
