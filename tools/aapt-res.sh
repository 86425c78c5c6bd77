#!/bin/bash
# Compile app + AAR resources with Debian's aapt (v1):
#  - target/generated-sources/r : R.java for the app package and every AAR package (same ids)
#  - target/resources.ap_       : packaged resources (resources.arsc + compiled xml) for Robolectric
#  - target/generated-test-resources/robolectric/com/android/tools/test_config.properties
set -euo pipefail
FW=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
# unpack AARs: target/aar-files/{main,test}/X.aar -> target/aar/{main,test}/X/
for kind in main test; do
  for f in $T/aar-files/$kind/*.aar; do
    [ -e "$f" ] || continue
    d=$T/aar/$kind/$(basename "$f" .aar)
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"; fi
  done
done
GEN=$T/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
# app first (highest priority); then libraries, dependents before their dependencies
# (AAR dirs are named groupId.artifactId; anything not listed follows in name order)
ORDER="com.android.support.design com.android.support.appcompat-v7 com.android.support.recyclerview-v7 com.android.support.cardview-v7 com.android.support.support-v4 com.android.support.transition com.android.support.support-core-ui com.android.support.support-core-utils com.android.support.support-fragment com.android.support.support-media-compat com.android.support.swiperefreshlayout com.android.support.coordinatorlayout com.android.support.drawerlayout com.android.support.viewpager com.android.support.slidingpanelayout com.android.support.customview com.android.support.asynclayoutinflater com.android.support.interpolator com.android.support.loader com.android.support.localbroadcastmanager com.android.support.print com.android.support.documentfile com.android.support.cursoradapter com.android.support.support-vector-drawable com.android.support.animated-vector-drawable com.android.support.support-compat com.android.support.versionedparcelable"
RES=(-S src/main/res)
PKGS=()
seen=" "
add_lib() {
  local d=$T/aar/main/$1
  [ -f "$d/AndroidManifest.xml" ] || return 0
  case "$seen" in *" $1 "*) return 0;; esac
  seen="$seen$1 "
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  local pkg; pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case " ${PKGS[*]-} " in *" $pkg "*) ;; *) PKGS+=("$pkg");; esac
}
for a in $ORDER; do add_lib "$a"; done
for d in $T/aar/main/*/; do add_lib "$(basename "$d")"; done   # any AAR not in ORDER
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FW" \
  -J "$GEN" --extra-packages "$EXTRA" -A src/main/assets \
  -F $T/resources.ap_ "${RES[@]}"
CFG=$T/generated-test-resources/robolectric/com/android/tools
mkdir -p "$CFG"
ABS=$(pwd)
cat > "$CFG/test_config.properties" <<P
android_merged_manifest=$ABS/src/main/AndroidManifest.xml
android_merged_resources=$ABS/src/main/res
android_merged_assets=$ABS/src/main/assets
android_resource_apk=$ABS/$T/resources.ap_
P
echo "aapt: $(( ${#RES[@]} / 2 )) res dirs, R for com.brivalin + $EXTRA"
