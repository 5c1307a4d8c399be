#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts each unpacked AAR's classes on the class path,
# then makes R.java and the resource package (.ap_) with Debian's aapt from the app's res/ and every
# AAR's res/ and assets/, and writes the config Robolectric reads to find them.
set -euo pipefail
target="$(cd "$1" && pwd)"
base="$(cd "$(dirname "$0")/.." && pwd)"
gen="$target/generated-sources/r"
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res=(-S "$base/src/main/res")
pkgs=()
for file in "$target"/aar/*.aar; do
  aar="${file%.aar}"
  if [ ! -d "$aar" ]; then
    rm -rf "$aar.tmp" && mkdir -p "$aar.tmp" && (cd "$aar.tmp" && unzip -qo "$file") && mv "$aar.tmp" "$aar"
  fi
  aar="$aar/"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    if [ -f "$jar" ]; then (cd "$target/classes" && unzip -qo "$jar"); fi
  done
  if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then res+=(-S "$aar"res); fi
  if [ -d "$aar"assets ]; then res+=(-A "$aar"assets); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)
  if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
done
aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" "${res[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/app.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=im.fir.android
PROPS
