#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks every AAR dependency, puts its classes.jar on the
# class path (target/classes), runs one aapt package over src/main/res and every AAR's res/ to write R.java
# for the app and each library package, and the resource APK that Robolectric loads through
# com/android/tools/test_config.properties.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
aars=$target/aars
gen=$target/generated-sources/r
classes=$target/classes
mkdir -p "$aars" "$gen" "$classes/com/android/tools"
res_args=()
packages=com.gallerio.rewardsmodule:in.gallerio.contactus
for aar in "$target"/aar-files/*.aar; do
  dir=$aars/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # an archive of META-INF alone leaves unzip nothing to extract (exit 11)
      [ ! -f "$jar" ] || unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' || [ $? = 11 ]
    done
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$package" ] && packages=$packages:$package
done
aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  --auto-add-overlay --extra-packages "$packages" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=in.cynezo.sharvani
PROPS
