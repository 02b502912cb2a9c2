#!/usr/bin/env bash
# Unpacks the aar and apklib dependencies that copy-dependencies left in target/aars: their classes
# go into target/classes, apklib sources into target/generated-sources/apklib, and every res/ goes
# to aapt, which makes R for the app and the libraries and target/resources.ap_ for Robolectric.
set -euo pipefail
target=target
mkdir -p "$target/classes" "$target/unpacked" "$target/generated-sources/r" "$target/generated-sources/apklib"
res_args=(-S src/main/res)
for lib in "$target"/aars/*.aar "$target"/aars/*.apklib; do
  [ -e "$lib" ] || continue
  dir="$target/unpacked/$(basename "$lib")"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$lib" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    [ -d "$dir/src" ] && cp -r "$dir/src/." "$target/generated-sources/apklib/"
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:android.support.fragment:android.support.coreui:android.support.coreutils:android.support.v7.recyclerview:android.support.transition:android.support.graphics.drawable:android.support.mediacompat:com.edmodo.cropper:com.handmark.pulltorefresh.library
