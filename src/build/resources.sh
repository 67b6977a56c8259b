#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AAR libraries onto the class path, makes the database
# asset from src/main/sql, then R classes and the resource apk with Debian's aapt, and the
# Robolectric test configuration that points at them. Argument: framework-res.apk.
set -euo pipefail
FRAMEWORK=$1
cd "$(dirname "$0")/../.."
T=target
rm -rf $T/aar/unpacked $T/assets $T/generated-sources/aapt
mkdir -p $T/aar/unpacked $T/classes $T/test-classes/com/android/tools $T/assets $T/generated-sources/aapt

res_dirs=()
packages=()
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    [ $scope = test ] && [ -e $T/aar/main/$(basename "$aar") ] && continue
    dir=$T/aar/unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d $dest
    done
    [ $scope = test ] && continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt v1 rejects the short form <id name="x"/>
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
      res_dirs+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      # androidx.cardview's R is part of the sources
      [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
    fi
  done
done

cp -r src/main/assets/. $T/assets/
rm -f $T/assets/spectrum.sqlite
sqlite3 $T/assets/spectrum.sqlite < src/main/sql/spectrum.sql

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_dirs[@]}" -A $T/assets -J $T/generated-sources/aapt \
  --extra-packages "$extra" -F $T/spectrum.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/spectrum.ap_
android_custom_package=fusion.spectrum.com
EOF
