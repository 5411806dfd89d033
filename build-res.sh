#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes (the class
# path), their res dirs to Debian's aapt, which makes R for the app and each library, and the
# resource apk that Robolectric reads through com/android/tools/test_config.properties.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
res=(-S src/main/res)
packages=()
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -q "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d target/classes
  done
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1))
  [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] || continue
  # Syntax that Debian's old aapt refuses
  find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g;
    s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
  find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/app.ap_
# Robolectric's own AAR: classes only, for the tests
for aar in target/test-aar/*.aar; do
  unzip -p "$aar" classes.jar > target/test-aar/classes.jar && unzip -q -o target/test-aar/classes.jar -d target/test-classes
done
cat > target/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/app.ap_
android_custom_package=com.bridalia.manualnudosamarres
END
