#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that copy-dependencies put in
# target/aars, patches the resources Debian's aapt v1 can't read, fetches the OTP plugin's Java
# source from npm and generates R classes and target/resources.ap_ with aapt.
# Argument: the colon-separated --extra-packages list.
set -euo pipefail
t=target
if [ ! -f $t/aar/.done ]; then
  rm -rf $t/aar; mkdir -p $t/aar $t/classes
  for f in $t/aars/*.aar; do
    d=$t/aar/$(basename "$f" .aar)
    python3 -m zipfile -e "$f" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && python3 -m zipfile -e "$j" $t/classes
    done
    [ -d "$d/res" ] || continue
    find "$d/res" -name '*.xml' -exec sed -i -E -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
  done
  rm -rf $t/aar/core-splashscreen/res/values-v31
  rm -rf $t/classes/META-INF
  touch $t/aar/.done
fi
if [ ! -d $t/otp/package ]; then
  mkdir -p $t/otp
  (cd $t/otp && npm pack --silent cordova-plugin-otp-auto-verification@1.0.2 >/dev/null && tar xzf cordova-plugin-otp-auto-verification-1.0.2.tgz)
fi
res=()
for d in $t/aar/*/res; do res+=(-S "$d"); done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$1"
