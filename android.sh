#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the served AARs onto the class path and has
# Debian's aapt make R and the resource apk that Robolectric loads.
set -e
T=${1:-target}
R0=$(pwd)
mkdir -p "$T"; T=$(cd "$T" && pwd)
rm -rf "$T/aar-x" "$T/generated-sources/r"; mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r"
RES=""; PKGS="com.shuyu.gsyvideoplayer"
for a in "$T"/aar/*.aar; do
  n=$(basename "$a" .aar); d="$T/aar-x/$n"; mkdir -p "$d"
  (cd "$d" && jar xf "$a")
  [ -f "$d/classes.jar" ] && (cd "$T/classes" && jar xf "$d/classes.jar")
  for l in "$d"/libs/*.jar; do [ -f "$l" ] && (cd "$T/classes" && jar xf "$l"); done
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then RES="$RES -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); PKGS="$PKGS:$p"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$R0/src/main/AndroidManifest.xml" -S "$R0/src/main/res" $RES \
  -A "$R0/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$PKGS" -F "$T/app.ap_"
mkdir -p "$T/classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/app.ap_" "$R0/src/main/AndroidManifest.xml" \
  > "$T/classes/com/android/tools/test_config.properties"
