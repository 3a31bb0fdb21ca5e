#!/usr/bin/env bash
# Runs in `mvn generate-sources`, after maven-dependency-plugin copied every AAR to
# target/aars/<scope>/.  Needs Debian's aapt, android-framework-res and unzip packages.
set -euo pipefail
command -v aapt >/dev/null || { echo "needs: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
T=target
GEN=$T/generated-sources/r
RES=$T/app-res
rm -rf "$GEN" "$T/aar" "$RES" && mkdir -p "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

res=() pkgs=()
for a in "$T"/aars/*/*.aar; do
  scope=$(basename "$(dirname "$a")")
  d=$T/aar/$(basename "$a" .aar)
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  # Maven puts no AAR on a class path: unpack its classes into the output folder instead
  out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  [ "$scope" = test ] && continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  # an R class only for libraries whose R.txt lists symbols
  if [ -s "$d/R.txt" ] || [ ! -e "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

# the app's res, with every resource that exists pinned to its id in the committed R.java
cp -r src/main/res "$RES"
mkdir -p "$RES/values"
python3 build/pin_ids.py src/main/java/com/calbenor/R.java "$RES"

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
# app res first (it wins), then every library res as an overlay
aapt package -f --auto-add-overlay --no-crunch \
  -M src/main/AndroidManifest.xml -S "$RES" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -m -J "$GEN" --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -F "$T/resources.ap_"

# the app keeps its committed R.java (ids pinned by res/values/public.xml): drop aapt's copy
rm "$GEN/com/calbenor/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.calbenor
PROPS
