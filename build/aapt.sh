#!/bin/sh
# Unpacks the support-library AARs (classes onto target/classes, res for aapt) and lets Debian's aapt
# make R for the app and each library package, and the resource package Robolectric reads.
set -e
T=$1
FRAMEWORK=$2
mkdir -p "$T/classes" "$T/generated-sources/r"
RES=''
if [ -d src/main/res ]; then RES='-S src/main/res'; fi
ASSETS=''
if [ -d src/main/assets ]; then ASSETS='-A src/main/assets'; fi
PKGS=''
for a in "$T"/aar/*.aar; do
  d=${a%.aar}
  unzip -oq "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -oq "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' || [ $? = 11 ]; fi
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then RES="$RES -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  PKGS="$PKGS:$p"
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  $RES $ASSETS -I "$FRAMEWORK" -F "$T/resources.ap_" --extra-packages "${PKGS#:}"
