#!/usr/bin/env bash
# Run by the build (pom.xml, generate-sources) after the AARs are copied into target/aar:
# - puts each AAR's classes (classes.jar, libs/*.jar) on the compile and test class paths
#   (target/classes);
# - runs Debian's aapt over the app's resources and those of the AARs: R classes of the app and
#   of each library package into target/generated-sources/r, the compiled resources into
#   target/crtdrd.ap_;
# - writes com/android/tools/test_config.properties, through which Robolectric finds the
#   manifest, the compiled resources and the assets.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
base=$(pwd)
out=target
mkdir -p $out/classes $out/generated-sources/r $out/classes/com/android/tools
aapt dump resources "$framework" | sed -n 's/.*android:attr\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u > $out/framework-attrs.txt
res=()
packages=()
for file in $out/aar/*.aar; do
  aar=${file%.aar}/
  rm -rf "$aar" && mkdir -p "$aar" && unzip -qo "$file" -d "$aar"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $out/classes -x 'META-INF/*' 2>/dev/null || true
  done
  if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
    python3 build/aar_res.py "$aar"res $out/framework-attrs.txt
    res+=(-S "$aar"res)
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -J $out/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I "$framework" -F $out/crtdrd.ap_
cat > $out/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$base/$out/crtdrd.ap_
android_custom_package=es.vellanor.ita.crtdrd
PROPS
