#!/usr/bin/env bash
# Unpacks the AAR dependencies into target/ (classes into the class folders, res beside them),
# then runs aapt over the app's res and each AAR's res: R classes for the app and every AAR
# package, the resource apk, and Robolectric's test_config.properties.
# Arguments: target folder, R package, framework-res.apk, compile AARs, test AARs.
set -euo pipefail
target=$1 package=$2 framework=$3
read -ra aars <<< "${4:-}"
read -ra testaars <<< "${5:-}"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/tmp"
res=(-S src/main/res) extra=()
unpack() {
  local aar=$1 classes=$2 dir pkg
  dir="$target/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'; fi
  fi
  [ "$classes" = "$target/classes" ] || return 0
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ] && [ "$pkg" != "$package" ] && [ "$pkg" != com.google.android.gms.measurement ]; then extra+=("$pkg"); fi
}
for aar in "${aars[@]}"; do unpack "$aar" "$target/classes"; done
for aar in "${testaars[@]}"; do unpack "$aar" "$target/test-classes"; done
extra+=(com.lanriria.neochart)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" -J "$target/generated-sources/r" -F "$target/resources.ap_"
config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$package
PROPS
