#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars/<scope>/ (Maven puts no AAR on a class path),
# puts their classes on the compile (or test) class path, and runs aapt over the app's res/ and
# theirs: R classes for the app and for every library package with resources, and the resource
# table (target/resources.ap_) that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

res_args=(-S src/main/res)
packages=()
for scope_dir in "$T"/aars/*/; do
  scope=$(basename "$scope_dir")
  out="$T/classes"; [ "$scope" = test ] && out="$T/test-classes"
  for aar in "$scope_dir"*.aar "$scope_dir"*.apklib; do
    [ -e "$aar" ] || continue
    dir="$T/aar/$(basename "${aar%.*}")"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    fi
    # An apklib holds sources, not classes: they go to a generated source root.
    # (ViewPagerIndicator's IcsLinearLayout hides a method that the platform has as protected since
    # API 14: it is widened so the file compiles.)
    if [ -d "$dir/src" ]; then
      mkdir -p "$T/generated-sources/apklib"; cp -r "$dir/src/." "$T/generated-sources/apklib/"
      sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' \
        "$T"/generated-sources/apklib/com/viewpagerindicator/IcsLinearLayout.java 2>/dev/null || true
    fi
    # (An apklib's libs/ holds its own copy of the support library: the AARs supply that.)
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && [ ! -d "$dir/src" ] && unzip -q -o "$jar" -d "$out"
    done
    [ "$scope" = test ] && continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ] || [ -d "$dir/src" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

extra=()
if [ ${#packages[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")"); fi
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${res_args[@]}" "${assets[@]}" "${extra[@]}" -J "$T/generated-sources/r" -F "$T/resources.ap_"
