#!/bin/bash
# Puts the AAR libraries' classes on the class paths and links the resources with Debian's aapt:
# R.java for com.liquid.box, com.belvalix.answer and every library package, and the resources apk
# that Robolectric reads.  Usage: android.sh <target dir> <R.java dir>
set -euo pipefail
target="$1"; gen="$2"; base="$(cd "$(dirname "$0")/.." && pwd)"
work="$target/aar"; classes="$target/classes"; testclasses="$target/test-aar-classes"
mkdir -p "$work" "$classes" "$testclasses" "$gen"

main_aars=$(tr ':' '\n' < "$target/aar-main.txt")
test_aars=$(tr ':' '\n' < "$target/aar-test.txt")
res_args=(); packages="com.belvalix.answer"

for aar in $test_aars; do
  name=$(basename "$aar" .aar); dir="$work/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    # aapt 10 reads neither <id name=".."/> nor the API 31 attribute android:lStar
    [ -d "$dir/res" ] && find "$dir/res" -path '*/values*' -name '*.xml' | xargs -r sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr format="float" name="android_lStar"/>#g'
    true
  fi
  dest="$testclasses"
  if grep -qxF "$aar" <<< "$main_aars"; then dest="$classes"; fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest" -x "META-INF/*" 2>/dev/null || [ $? -eq 11 ]; fi
  done
  case "$aar" in */com/android/support/*|*/android/arch/*) continue ;; esac  # classes only
  if [ "$dest" = "$classes" ]; then
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
  fi
done

assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -S "$base/src/main/res" "${res_args[@]}" \
  -M "$base/src/main/AndroidManifest.xml" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_" --extra-packages "$packages"

printf '%s\n' "${res_args[@]}" > "$target/aapt-res.txt"; echo "$packages" > "$target/aapt-packages.txt"
mkdir -p "$testclasses/com/android/tools"
cat > "$testclasses/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.liquid.box
EOF
