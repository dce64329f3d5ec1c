#!/usr/bin/env bash
# Unpacks the AARs that Maven listed in target/aars.txt: their classes go to target/classes, their
# res to Debian's aapt, which writes R for the app and each library package ($1) and the resources
# apk that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
t=$PWD/target; out=$t/aar; rm -rf "$out"; mkdir -p "$out/ids/values" "$t/classes/com/android/tools"
res=(-S src/main/res); pkgs=()
for aar in $(tr ':' ' ' < "$t/aars.txt"); do
    d=$out/$(basename "$aar" .aar); unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d "$t/classes" -x 'META-INF/*'
    done
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
    [ -d "$d/res" ] || continue
    # aapt v1 reads neither <id name=…/> nor format= on android: attrs in a declare-styleable
    find "$d/res" -name '*.xml' -exec sed -i -E -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' \
        -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
    res+=(-S "$d/res")
done
# aapt v1 rejects a forward @id/x: declare every @+id up front
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "$out" | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
  echo '</resources>'; } > "$out/ids/values/ids.xml"
mkdir -p "$1"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -S "$out/ids" \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -J "$1" -F "$t/resources.apk"
cat > "$t/classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.apk
android_custom_package=ir.solvevel.app
END
