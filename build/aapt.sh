#!/bin/bash
# Maven step (generate-sources): unpacks the aars that maven-dependency-plugin copied (the app's to
# target/aars, the tests' own to target/test-aars), puts their classes into target/classes and
# target/test-classes, runs aapt once over the app's and the app aars' resources (R.java and
# target/resources.ap_) and writes the test_config.properties that Robolectric reads.
set -e; shopt -s nullglob
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/generated-sources/aapt" "$T/test-classes/com/android/tools"
unpack() { # aar, classes folder; leaves the unpacked folder in $d
  d=${1%.aar}; rm -rf "$d"; unzip -q "$1" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do unzip -q -o "$jar" -d "$2"; done
}
for aar in "$T"/test-aars/*.aar; do unpack "$aar" "$T/test-classes"; done
RES=(-S src/main/res) PKGS=()
for aar in "$T"/aars/*.aar; do
  unpack "$aar" "$T/classes"
  if [ -d "$d/res" ]; then RES+=(-S "$d/res"); fi
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/aapt" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.prilaro.telcellpassatiempo
PROPS
