#!/bin/bash
# Unpacks each AAR dependency (target/deps.properties) into target/classes and makes R and the
# resource apk (target/app.apk) with Debian's aapt. Run by Maven's generate-sources.
set -e
rm -rf target/classes target/test-classes target/aar target/gen
mkdir -p target/classes target/gen target/aar
res=() pkgs=()
for aar in $(sed -n 's/.*aar=//p' target/deps.properties); do
  d=target/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J target/gen -F target/app.apk
javac -nowarn -d target/classes $(find target/gen -name R.java)
