#!/bin/bash
# Runs in generate-sources (from the pom). Needs Debian's aapt + android-framework-res.
#  1. unpack each AAR that maven-dependency-plugin copied to target/aar-files (main) and
#     target/aar-files-test (test-only, e.g. androidx.test:monitor) into target/aar/<name>/
#  2. put their classes on the class paths: classes.jar (+ libs/*.jar) of main AARs are
#     extracted into target/classes, of test AARs into target/test-classes
#  3. aapt: src/main/res + res/ of every AAR -> R.java (app + each library package) in
#     target/generated-sources/r, resource apk target/resources.ap_
#  4. Robolectric's com/android/tools/test_config.properties in target/generated-test-resources
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
APP_PACKAGE=${2:-cn.cyronex.iatt}
T=${3:-$BASE/target}
FW=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
APK=$T/resources.ap_
CFG=$T/generated-test-resources/com/android/tools
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

explode() { # $1 = aar file, $2 = dest dir
  rm -rf "$2"; mkdir -p "$2"; (cd "$2" && jar xf "$1")
}
extract_classes() { # $1 = exploded aar dir, $2 = class output dir
  mkdir -p "$2"
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "$j" && rm -rf META-INF)
  done
  return 0
}

rm -rf "$T/aar"; mkdir -p "$T/aar"
for f in "$T"/aar-files/*.aar; do
  [ -f "$f" ] || continue
  d=$T/aar/$(basename "$f" .aar); explode "$f" "$d"; extract_classes "$d" "$T/classes"
done
for f in "$T"/aar-files-test/*.aar; do
  [ -f "$f" ] || continue
  d=$T/aar/test/$(basename "$f" .aar); explode "$f" "$d"; extract_classes "$d" "$T/test-classes"
done

# -S order = priority: the app's res first, then appcompat, then the other libraries
RES=(-S "$BASE/src/main/res")
PKGS=()
for d in $(ls -d "$T"/aar/*/ | grep appcompat) $(ls -d "$T"/aar/*/ | grep -v appcompat | grep -v '/aar/test/$'); do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && PKGS+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
done
rm -rf "$GEN"; mkdir -p "$GEN" "$CFG"
EXTRA=()
if [ ${#PKGS[@]} -gt 0 ]; then EXTRA=(--extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)"); fi
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
echo "+ aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml ${RES[*]} -I $FW -J $GEN -F $APK ${EXTRA[*]}"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" -J "$GEN" -F "$APK" "${EXTRA[@]}"
cat > "$CFG/test_config.properties" <<EOP
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
EOP
echo "android-prep: $(ls "$T"/aar-files/*.aar 2>/dev/null | wc -l) main AARs, $(ls "$T"/aar-files-test/*.aar 2>/dev/null | wc -l) test AARs, R.java for $APP_PACKAGE + ${#PKGS[@]} library packages, $APK"
