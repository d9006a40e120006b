#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies put in target/aars: their classes go to target/classes,
# their resources are made readable for Debian's aapt (v1), which then makes R for the app and
# every library package and the resource table that Robolectric reads.
set -euo pipefail
target=$1
repo=$2
base=$(cd "$target/.." && pwd)
classes=$target/classes
res=$target/aar-res
gen=$target/generated-sources/r
mkdir -p "$classes" "$gen" "$target/monitor"
rm -rf "$res"
mkdir -p "$res"
dirs=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  work=$res/$name
  mkdir -p "$work"
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$work" 2>/dev/null || true
  for jar in "$work"/classes.jar "$work"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$classes" 2>/dev/null || true
  done
  if [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ]; then
    find "$work/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v([3-9][0-9]|[1-9][0-9]{2})(-.*)?$' -exec rm -rf {} +
    find "$work/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$work/res" -name '*.xml' -path '*/layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    dirs+=(-S "$work/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${dirs[@]}" \
  --auto-add-overlay --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
# R is compiled here, not as a source root: the compiler's excludes (which leave out the first-commit
# copies of two library R classes) would drop the generated ones too.
find "$gen" -name R.java > "$target/r-sources.txt"
javac --release 17 -nowarn -d "$classes" @"$target/r-sources.txt"
config=$target/generated-test-config/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=mic.app.gastosdiarios
PROPS
(cd "$target/monitor" && unzip -q -o "$repo/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" classes.jar)
