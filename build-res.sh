#!/bin/bash
# Android build steps Maven has no plugin for here: puts the support AARs' classes on the class path,
# makes R (and the resource package Robolectric reads) with Debian's aapt, builds the native stand-in
# library, and tells Robolectric where the manifest and resources are.
# Usage: build-res.sh BUILD_DIR   (run by exec-maven-plugin in generate-sources)
set -euo pipefail
ROOT="$(cd "$(dirname "$0")" && pwd)"
B="$1"
mkdir -p "$B/classes" "$B/aar-x" "$B/generated-sources/r" "$B/native"

res_args=()
packages=()
for aar in "$B"/aar/*.aar; do
  name="$(basename "$aar" .aar)"
  x="$B/aar-x/$name"
  if [ ! -e "$x/.done" ] || [ "$aar" -nt "$x/.done" ]; then
    rm -rf "$x" && mkdir -p "$x"
    unzip -qo "$aar" -d "$x"
    # unzip exits 11 for a jar that holds nothing but META-INF
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qo "$jar" -d "$B/classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    touch "$x/.done"
  fi
  [ -d "$x/res" ] && res_args+=(-S "$x/res")
  if [ -f "$x/R.txt" ] && [ -s "$x/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done

assets=()
[ -d "$ROOT/src/main/assets" ] && assets=(-A "$ROOT/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$B/generated-sources/r" && mkdir -p "$B/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$B/generated-sources/r" --extra-packages "$extra" -F "$B/resources.ap_"
# The checked-in Manifest.java is the one compiled.
rm -f "$B/generated-sources/r/com/solrorel/live/yese/Manifest.java"

if [ -f "$ROOT/stubs/native/anim.c" ]; then
  JH="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
  gcc -shared -fPIC -O1 -I"$JH/include" -I"$JH/include/linux" \
    -o "$B/native/libanim.so" "$ROOT/stubs/native/anim.c"
fi

mkdir -p "$B/classes/com/android/tools"
cat > "$B/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=com.solrorel.live.yese
PROPS
