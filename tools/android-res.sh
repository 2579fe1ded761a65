#!/usr/bin/env bash
# android-res.sh ANDROID_JAR AAR_DIR SRC_MAIN OUT PACKAGES
#   aapt2       Debian's /usr/bin/aapt2 (package aapt; runs on x86 and Arm)
#   ANDROID_JAR android.jar-like zip with resources.arsc (org.robolectric:android-all 14; Debian's aapt2 can't read 15)
#   AAR_DIR     unpacked AARs (android-deps/target/aar/*/{res,R.txt,AndroidManifest.xml})
#   SRC_MAIN    folder with AndroidManifest.xml, res/ and optionally assets/
#   OUT         output folder: r/ (R.java sources), resources.ap_ (resources + assets), R.txt, test-config/
#   PACKAGES    app R packages, ':'-separated; the first is given to Robolectric as android_custom_package
set -euo pipefail
android_jar=$1 aars=$2 src=$3 out=$4 pkgs=$5
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out/compiled" "$out/test-config/com/android/tools"
aapt2=${AAPT2:-aapt2}
# compile: one flat zip per AAR with resources, then the app's own
libs=() assets=()
[ -d "$src/assets" ] && assets+=(-A "$src/assets")
for d in "$aars"/*/; do
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
  [ -d "$d/res" ] || continue
  # Debian's aapt2 2.19 crashes linking androidx.media's notification layouts beside androidx.core 1.13;
  # nothing here uses them, so that AAR's resources are left out
  case $(basename "$d") in androidx.media.media-*) continue ;; esac
  z=$out/compiled/$(basename "$d").zip
  [ -f "$z" ] && [ "$z" -nt "$d/res" ] || "$aapt2" compile --dir "$d/res" -o "$z"
  libs+=(-R "$z")
done
rm -f "$out/compiled/app.zip"
"$aapt2" compile --dir "$src/res" -o "$out/compiled/app.zip"
# link: AAR resources as overlays first, the app's last (the last one wins)
rm -rf "$out/r" && mkdir -p "$out/r"
custom=${pkgs%%:*}
"$aapt2" link -I "$android_jar" --manifest "$src/AndroidManifest.xml" --auto-add-overlay \
  "${libs[@]}" -R "$out/compiled/app.zip" ${assets[@]+"${assets[@]}"} \
  --output-text-symbols "$out/R.txt" -o "$out/resources.ap_"
# R classes: every symbol for the app packages, each AAR's own symbols for its package (final ids)
python3 "$here/gen-r.py" "$out/R.txt" "$aars" "$out/r" "$pkgs"
# Robolectric: the file AGP writes for unit tests (4.18.1 reads these three keys)
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$src/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$custom
PROPS
echo "android-res: $(find "$out/r" -name R.java | wc -l) R classes, $out/resources.ap_"
