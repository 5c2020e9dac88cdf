#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, test AARs into target/test-classes),
# runs aapt to make R for the app and every library package, and tells Robolectric where the
# manifest and the resources apk are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
TARGET=${TARGET:-$base/target}

extract() { # archive, destination
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

res_args=(); packages=()
for kind in main test; do
  dest=$TARGET/classes; [ "$kind" = test ] && dest=$TARGET/test-classes
  for aar in "$TARGET"/aar-files/$kind/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir=$TARGET/aars/$kind/$name
    rm -rf "$dir"; extract "$aar" "$dir"
    [ -f "$dir/classes.jar" ] && extract "$dir/classes.jar" "$dest"
    for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && extract "$jar" "$dest"; done
    if [ "$kind" = main ]; then
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && packages+=("$pkg")
    fi
  done
done
rm -rf "$TARGET/classes/META-INF/"*.kotlin_module 2>/dev/null || true

packages+=(com.zero.xbzx.parent com.transitionseverywhere)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
mkdir -p "$TARGET/generated-sources/r"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$FRAMEWORK_RES" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -J "$TARGET/generated-sources/r" -F "$TARGET/resources.ap_"

cfg=$TARGET/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_custom_package=com.zero.xbzx
CFG
