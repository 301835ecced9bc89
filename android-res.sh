#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) right after dependency:copy-dependencies has put
# every AAR in target/aar. Needs Debian's aapt, android-framework-res and unzip.
#  1. unzip each AAR to target/aar-x/<groupId.artifactId-version>/ and its classes.jar (+ libs/*.jar)
#     into target/classes, which is on both the compile and the test class path;
#  2. one aapt run over the app's res and every library's res: R.java for the app and for each library
#     package that has resources (target/generated-sources/r), and the resource APK target/app.ap_;
#  3. target/test-classes/com/android/tools/test_config.properties tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
B=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FRAMEWORK ] || { echo "need: apt-get install aapt android-framework-res unzip" >&2; exit 1; }

rm -rf "$B/aar-x" "$B/generated-sources/r"
mkdir -p "$B/aar-x" "$B/classes" "$B/generated-sources/r" "$B/test-classes/com/android/tools"
res=(-S src/main/res) pkgs=
for aar in "$B"/aar/*.aar; do
  d=$B/aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$B/classes"; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"):
done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -I $FRAMEWORK --extra-packages "$pkgs" \
  -J "$B/generated-sources/r" -F "$B/app.ap_"

cat > "$B/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$B/app.ap_
EOF
