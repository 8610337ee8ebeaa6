#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes, their
# res/ folders and packages into the aapt call that makes R and the resource table.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r
S=; P=
for f in target/aars/*.aar; do
  d=target/aar/$(basename "$f" .aar)
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "../../aars/$(basename "$f")")
  [ -f "$d/classes.jar" ] && (cd target/classes && jar xf "../../$d/classes.jar")
  [ -d "$d/res" ] && S="$S -S $d/res"
  P="$P:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
rm -rf target/classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "${P#:}"
mkdir -p target/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" "$PWD/src/main/assets" \
  > target/test-classes/com/android/tools/test_config.properties
