#!/bin/bash
# Build step run by Maven (exec-maven-plugin, phase initialize). Unpacks the androidx AARs and jars
# that maven-dependency-plugin copied to target/libs onto the class path (target/classes and
# target/test-classes), runs Debian's aapt over the app's and the libraries' res (R classes into
# target/generated-sources/aapt, resource APK into target/resources.ap_), and writes Robolectric's
# test_config.properties.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t="$root/target"
if [ ! -f "$t/libs/unpacked" ]; then
  for scope in main test; do
    out="$t/classes"; [ "$scope" = test ] && out="$t/test-classes"
    mkdir -p "$out"
    for f in "$t"/libs/$scope/*; do
      case "$f" in
        *.jar) unzip -qo "$f" -d "$out" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' 'META-INF/versions/*' 2>/dev/null || true ;;
        *.aar)
          d="$t/aar/$(basename "$f" .aar)"; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
          for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' 'META-INF/versions/*' 2>/dev/null || true
          done ;;
      esac
    done
  done
  touch "$t/libs/unpacked"
fi
gen="$t/generated-sources/aapt"; res="$t/aar-res"
rm -rf "$gen" "$res"; mkdir -p "$gen" "$res"
overlays=(); packages=()
for d in "$t"/aar/*/; do
  n=$(basename "$d")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] || continue
  cp -r "$d/res" "$res/$n"
  # aapt 10 reads neither <id name=".."/> nor the API 31 attribute android:lStar.
  find "$res/$n" -name '*.xml' -path '*values*' -exec sed -i \
    -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"/d' {} +
  overlays+=(-S "$res/$n")
done
# Robolectric reads the manifest of the resource APK, which only tests use: it also declares
# ComponentActivity for the Compose tests.
mkdir -p "$t/test-manifest" "$t/test-classes/com/android/tools"
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" />\n    </application>#' \
  "$root/src/main/AndroidManifest.xml" > "$t/test-manifest/AndroidManifest.xml"
aapt package -f --auto-add-overlay -m -J "$gen" -F "$t/resources.ap_" \
  -M "$t/test-manifest/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -A "$root/src/main/assets" -S "$root/src/main/res" "${overlays[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The app's own R.java is committed.
rm -f "$gen/ru/sytanex/styleguide/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$t/test-manifest/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=ru.sytanex.styleguide
PROPS
