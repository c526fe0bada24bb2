#!/usr/bin/env bash
# Android resource step of the Maven build (generate-sources), run by exec-maven-plugin:
# unpacks the AAR dependencies (their classes.jar into target/classes, or target/test-classes for test-only ones),
# then runs Debian's aapt on the app's res/ with the AARs' res/ to make R.java for the app, com.horcrux.svg and
# each AAR's package, and the resource package that Robolectric loads (test_config.properties names it).
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar/x" "$t/aar/classes" "$t/aar/test-classes" "$t/generated-sources/r"
mkdir -p "$t/aar/x" "$t/aar/classes" "$t/aar/test-classes" "$t/generated-sources/r"
res=(-S src/main/res)
pkgs=com.horcrux.svg
for aar in "$t"/aar/all/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar); dir="$t/aar/x/$name"
  mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  out="$t/aar/test-classes"; [ -e "$t/aar/main/$name.aar" ] && out="$t/aar/classes"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" '*.class'
  if [ -e "$t/aar/main/$name.aar" ]; then
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  fi
done
mkdir -p "$t/classes" "$t/test-classes"
cp -r "$t/aar/classes/." "$t/classes/"; cp -r "$t/aar/test-classes/." "$t/test-classes/"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$fw" \
  --extra-packages "$pkgs" -J "$t/generated-sources/r" -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$t")/resources.ap_
android_custom_package=com.ixlalix.operations.eudr
PROPS
