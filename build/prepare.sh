#!/usr/bin/env bash
# Unpacks the served aars/apklib and runs aapt; Maven runs it (generate-sources).
#   prepare.sh <project dir> <dir holding *.aar and *.apklib> <out dir>
# Gives <out>/jars/*.jar (each aar's classes.jar and libs/*.jar), <out>/apklib/src, <out>/r (R.java files)
# and <out>/resources.ap_ (the resource apk Robolectric loads).
set -euo pipefail
proj=$1 in=$2 out=$3
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/jars" "$out/res" "$out/apklib" "$out/r"
mkdir -p "$out/jars" "$out/res" "$out/apklib" "$out/r"
for f in "$in"/*.aar; do
  n=$(basename "$f" .aar)
  mkdir -p "$out/x/$n" && unzip -qo "$f" -d "$out/x/$n"
  cp "$out/x/$n/classes.jar" "$out/jars/$n.jar"
  for j in "$out/x/$n"/libs/*.jar; do if [ -f "$j" ]; then cp "$j" "$out/jars/"; fi; done
  if [ -n "$(ls -A "$out/x/$n/res" 2>/dev/null)" ]; then mv "$out/x/$n/res" "$out/res/$n"; fi
done
for f in "$in"/*.apklib; do unzip -qo "$f" 'src/*' 'res/*' -d "$out/apklib"; done
rm -rf "$out/x"
[ -d "$proj/src/main/res" ] || { echo "prepare: no src/main/res yet, aapt skipped"; exit 0; }
libres=(); if [ -d "$proj/src/main/assets" ]; then libres=(-A "$proj/src/main/assets"); fi
for d in "$out"/res/* "$out/apklib/res"; do libres+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -J "$out/r" -M "$proj/src/main/AndroidManifest.xml" \
  -S "$proj/src/main/res" "${libres[@]}" -I "$fw" -F "$out/resources.ap_" \
  --extra-packages cn.pedant.SweetAlert:com.pnikosis.materialishprogress:com.handmark.pulltorefresh.library:android.support.v7.appcompat:android.support.v7.recyclerview
# the app has its own com.ixsatia.community.Manifest: keep only the R classes
find "$out/r" -name Manifest.java -delete
