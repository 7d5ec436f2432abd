#!/bin/bash
# Called by Maven (exec-maven-plugin, phase generate-sources):
#   aar.sh <basedir> <applicationId> <framework-res.apk>
# Needs target/aar-test.txt (dependency:build-classpath, includeTypes=aar, all scopes, Maven's order)
# and target/manifest/AndroidManifest.xml (the manifest with ${applicationId} filtered in).
# 1. unzips every AAR to target/aar/<file name>/ and patches its res for aapt v1
# 2. unzips each classes.jar (+ libs/*.jar) into target/classes
# 3. aapt v1: target/resources.ap_ + the app's R.java (all resources);
#    every AAR package gets a small R whose nested classes extend the app's
# 4. writes com/android/tools/test_config.properties for Robolectric (binary resources)
set -euo pipefail
BASE=$1; APP_PKG=$2; FRAMEWORK=$3
T=$BASE/target
command -v aapt >/dev/null || { echo "aar.sh: aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "aar.sh: $FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

mapfile -t AARS < <(tr ':' '\n' < "$T/aar-test.txt" | sed '/^$/d')
mkdir -p "$T/aar" "$T/classes"

unpack() {  # $1 = .aar path -> echoes unpacked dir
  local d="$T/aar/$(basename "$1" .aar)"
  if [ ! -f "$d/.unpacked" ] || [ "$1" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
    if [ -d "$d/res" ]; then
      # aapt v1: <id name=".."/> -> <item type="id" .../>; no format= on android: attrs in styleables
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      # aapt v1 rejects forward references (@id/x above the view that declares @+id/x)
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    touch "$d/.unpacked"
  fi
  echo "$d"
}

RES=(-S "$BASE/src/main/res" -S "$BASE/stubs/res")   # first -S wins: app, stand-ins, then AARs in Maven's order
PKGS=()
for aar in "${AARS[@]}"; do
  d=$(unpack "$aar")
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    # skip missing and empty jars (sdp-android's classes.jar is an empty zip: unzip -Z1 fails)
    if [ -f "$j" ] && unzip -Z1 "$j" >/dev/null 2>&1; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
done

ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
GEN=$T/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$T/manifest/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$GEN" -F "$T/resources.ap_"

# R for AAR packages: subclasses of the app's R types (static fields resolve through the superclass),
# instead of aapt --extra-packages, which copies the whole 2 MB R into every package.
APP_R=$GEN/${APP_PKG//.//}/R.java
sed -i 's/^    public static final class \([A-Za-z_]*\) {/    public static class \1 {/' "$APP_R"
TYPES=$(sed -n 's/^    public static class \([A-Za-z_]*\) {.*/\1/p' "$APP_R")
for p in $(printf '%s\n' "${PKGS[@]}" | sort -u); do
  mkdir -p "$GEN/${p//.//}"
  {
    echo "package $p;"
    echo "public final class R {"
    for t in $TYPES; do echo "    public static final class $t extends $APP_PKG.R.$t {}"; done
    echo "}"
  } > "$GEN/${p//.//}/R.java"
done

cfg="$T/test-classes/com/android/tools/test_config.properties"
mkdir -p "$(dirname "$cfg")"
{
  echo "android_merged_manifest=$T/manifest/AndroidManifest.xml"
  echo "android_merged_resources=$BASE/src/main/res"
  echo "android_merged_assets=$BASE/src/main/assets"
  echo "android_resource_apk=$T/resources.ap_"
  echo "android_custom_package=$APP_PKG"
} > "$cfg"
