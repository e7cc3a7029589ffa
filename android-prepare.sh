#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs copied into target/aar (classes into
# target/classes) and the test-only ones of target/aar-test (into target/test-classes), then has
# Debian's aapt make R and target/resources.ap_ from the app's resources and the main AARs' ones.
set -e
cd "$(dirname "$0")"
t=target
res=()
pkgs=()
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
for a in $t/aar/*.aar; do
  d=${a%.aar}
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
for a in $t/aar-test/*.aar; do
  if [ ! -f "$t/aar/$(basename "$a")" ]; then
    d=${a%.aar}
    unzip -qo "$a" classes.jar -d "$d"
    unzip -qo "$d/classes.jar" -d $t/test-classes
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
