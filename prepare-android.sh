#!/usr/bin/env bash
# Build step that Maven runs before compiling (generate-sources): unpacks the AARs that Maven
# copied to target/aars and puts their classes on the class path, makes R.java and the resource
# apk with Debian's aapt, writes Robolectric's test_config.properties, and makes the TLS key of
# the stand-in server (stubs/server) once.
set -euo pipefail
cd "$(dirname "$0")"
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar-files
mkdir -p $t/aar-files $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res_dirs=()
packages=()
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-files/$name
  unzip -qo "$aar" -d "$dir"
  # Robolectric's own AARs serve the tests only.
  case $name in
    monitor-*|espresso-*) classes=$t/test-classes ;;
    *) classes=$t/classes ;;
  esac
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$classes"; fi
  [ "$classes" = "$t/classes" ] || continue
  if [ -d "$dir/res" ]; then
    # aapt rejects <id name="..."/> in values files; <item type="id"/> is the same resource.
    find "$dir/res" -path '*/values*' -name '*.xml' \
      -exec sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
    res_dirs+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
extra_packages=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" -A src/main/assets \
  -I "$framework" --extra-packages "$extra_packages" \
  -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.renrenix.listaseventossucesos
PROPS
if [ ! -f $t/stub-server.jks ]; then
  keytool -genkeypair -keystore $t/stub-server.jks -storepass changeit -keypass changeit \
    -alias api.example -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=api.example -ext SAN=dns:api.example
fi
