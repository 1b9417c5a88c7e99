#!/usr/bin/env bash
# Android part of the Maven build (called by maven-antrun-plugin at process-sources):
# unzips the AARs that maven-dependency-plugin copied, puts their classes on the class path,
# runs aapt for R and the resource package, and writes the test config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
target=$1
framework=$2
aars=$target/aars

for aar in "$aars"/*/*/*.aar; do
  unzip -qo "$aar" -d "$(dirname "$aar")/x"
done

# An AAR that the test scope has and the compile scope has not goes to the test classes.
unpack_classes() {
  local dir=$1 out=$2 jar
  for jar in "$dir"/x/classes.jar "$dir"/x/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out"
    # Service registrations stay: slf4j finds logback-android's provider through one.
    [ -f "$jar" ] && { unzip -qo "$jar" 'META-INF/services/*' -d "$out" 2>/dev/null || true; }
  done
  return 0
}
mkdir -p "$target/classes" "$target/test-classes/com/android/tools"
res_args=() packages=()
for dir in "$aars"/compile/*; do
  unpack_classes "$dir" "$target/classes"
  [ -d "$dir/x/res" ] && res_args+=(-S "$dir/x/res")
  if [ -s "$dir/x/R.txt" ]; then
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/x/AndroidManifest.xml" | head -n 1)
    [ "$package" != com.microsoft.azure.android ] && packages+=("$package")
  fi
done
for dir in "$aars"/test/*; do
  [ -d "$aars/compile/$(basename "$dir")" ] || unpack_classes "$dir" "$target/test-classes"
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" "${assets[@]}" \
  --custom-package com.dallezo.androidvideocalling --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.dallezo.androidvideocalling
PROPS
