#!/usr/bin/env bash
# Puts the AndroidX AARs on the class path and makes R with Debian's aapt (Maven knows neither).
# Usage: prepare.sh <build directory>
set -euo pipefail
T="$1"
B="$(cd "$(dirname "$0")/.." && pwd)"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-x"
res_args=() extra=()
for aar in "$T"/aars/*.aar; do
  name="$(basename "$aar" .aar)"
  d="$T/aar-x/$name"
  if [ ! -d "$d" ]; then
    unzip -q -o "$aar" -d "$d"
    # aapt1 reads neither <id name="x"/> nor the API 31 attribute android:lStar.
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"\s*\/>/d' {} +
    fi
  fi
  if [ ! -f "$T/classes/.unpacked-$name" ]; then
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF'
    done
    touch "$T/classes/.unpacked-$name"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
pkgs="$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)"
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res_args[@]}" \
  --extra-packages "$pkgs" -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_"
# ColorStateListInflaterCompat reads android:lStar's index, which aapt1 could not declare: give it lStar's.
corer="$T/generated-sources/r/androidx/core/R.java"
if [ -f "$corer" ] && ! grep -q ColorStateListItem_android_lStar "$corer"; then
  sed -i -E 's#^(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);#&\n\1public static \2int ColorStateListItem_android_lStar=\3;#' "$corer"
fi
# Robolectric finds the app's manifest and resources through this file.
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.telrivex.jarvis
PROPS
