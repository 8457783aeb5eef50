#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes), adds React
# Native's bridge classes from the npm package react-native@0.63.4, and runs Debian's aapt over
# the app's res and the AARs' res: R classes into target/generated-sources/r, resources.ap_ for
# Robolectric. Called by the pom (maven-antrun-plugin) with the target folder as its argument.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"

res_args=() packages=tw.com.velmedor.sdk
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 does not know aapt2's <id name="x"/> shorthand
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res_args+=(-S "$dir/res")
    packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done

# React Native's Android bridge: only the classes of the AAR inside the npm tarball
rn_cache=${RN_CACHE:-$HOME/.cache/react-native-0.63.4}
if [ ! -f "$rn_cache/classes.jar" ]; then
  mkdir -p "$rn_cache"
  (cd "$rn_cache" && { [ -f react-native-0.63.4.tgz ] || npm pack --silent react-native@0.63.4 >/dev/null; } \
    && tar -xzf react-native-0.63.4.tgz package/android/com/facebook/react/react-native/0.63.4/react-native-0.63.4.aar \
    && unzip -qo package/android/com/facebook/react/react-native/0.63.4/react-native-0.63.4.aar classes.jar \
    && rm -rf package react-native-0.63.4.tgz)
fi
unzip -qo "$rn_cache/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
  --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
