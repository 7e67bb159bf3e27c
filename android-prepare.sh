#!/usr/bin/env bash
# Build step (generate-sources): puts the AARs that Maven copied into target/aars on the class paths,
# links every res/ with Debian's aapt into R classes and the resource APK Robolectric reads,
# and lays the compiled sources (src/main/java less the pom's build.excluded list) into target/app-src.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/aar-res $T/generated-sources/r

unpack() { # $1 aar dir, $2 classes dir
  for aar in "$T/aars/$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    out=$T/aar-res/$name
    [ -e "$out/.done" ] && continue
    rm -rf "$out"; mkdir -p "$out/jars"
    unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'R.txt' 'AndroidManifest.xml' -d "$out" 2>/dev/null || true
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      [ -e "$jar" ] || continue
      tmp=$(mktemp -d)
      unzip -qo "$jar" -d "$tmp"
      rm -rf "$tmp/META-INF/MANIFEST.MF" "$tmp/META-INF/versions" "$tmp/module-info.class"
      for m in "$tmp"/META-INF/*.kotlin_module; do [ -e "$m" ] && mv "$m" "$tmp/META-INF/${name}-$(basename "$m")"; done
      cp -r "$tmp"/. "$2"/; rm -rf "$tmp"
    done
    if [ -d "$out/res" ]; then
      find "$out/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
        -e 's#<item name="android:lStar">#<item name="android_lStar">#g'
    fi
    touch "$out/.done"
  done
}
unpack main $T/classes
unpack test $T/test-classes

# Sources in the build: everything under src/main/java but the excluded globs ($1, whitespace-separated).
rm -rf $T/app-src; mkdir -p $T/app-src
set -f; excluded=(${1:-}); set +f
( cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##' ) | while read -r f; do
  for pat in "${excluded[@]}"; do [[ "$f" == $pat ]] && continue 2; done
  mkdir -p "$T/app-src/$(dirname "$f")"; ln -s "$PWD/src/main/java/$f" "$T/app-src/$f"
done

# The manifest aapt links: the app's, plus the activities of the test-only AARs (compose ui-test, androidx.test core).
sed 's#</application>#<activity android:name="androidx.activity.ComponentActivity" android:exported="true"/>\
<activity android:name="androidx.test.core.app.InstrumentationActivityInvoker$BootstrapActivity" android:exported="true"/>\
<activity android:name="androidx.test.core.app.InstrumentationActivityInvoker$EmptyActivity" android:exported="true"/>\
<activity android:name="androidx.test.core.app.InstrumentationActivityInvoker$EmptyFloatingActivity" android:exported="true"/>\
</application>#' src/main/AndroidManifest.xml > $T/AndroidManifest.xml

resargs=(-S src/main/res); pkgs=()
for d in $T/aar-res/*/; do
  [ -d "$d/res" ] && resargs+=(-S "$d/res")
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^com.norlelio.mall.trx$' | paste -sd: -)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M $T/AndroidManifest.xml -I $FW \
  "${resargs[@]}" "${assets[@]}" --custom-package com.norlelio.mall.trx --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.norlelio.mall.trx
P
