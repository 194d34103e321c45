#!/usr/bin/env bash
# Runs in generate-sources: unpacks the AARs that Maven copied to target/aar, puts their classes on
# the class path, compiles the resources with aapt into the package that Robolectric loads, and writes
# the R classes of the app and of each library package.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
X=$T/aar-x
rm -rf "$X" "$T/generated-sources/r" "$T/r"
mkdir -p "$X" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/r"

unpack() { # aar, folder for its classes
  local d=$X/$(basename "$1" .aar)
  unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2"
  done
  # aapt1 does not know the <id name="x"/> shorthand
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"[ ]*\/>/<item type="id" name="\1"\/>/g' {} +
  fi
  return 0
}
for a in "$T"/aar/main/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aar/test/*.aar; do unpack "$a" "$T/test-classes"; done
# keep META-INF/*.kotlin_module; leave out the jars' manifests and signatures
rm -f "$T"/classes/META-INF/{MANIFEST.MF,*.SF,*.RSA,*.DSA} "$T"/test-classes/META-INF/{MANIFEST.MF,*.SF,*.RSA,*.DSA}

# the first -S wins: the app's own, then material, appcompat-resources, appcompat, then the rest
res=(-S "$B/src/main/res")
for n in material appcompat-resources appcompat; do
  res+=(-S "$(ls -d "$X"/$n-[0-9]*/res)")
done
for d in "$X"/*/res; do
  case "$d" in */material-[0-9]*|*/appcompat-resources-[0-9]*|*/appcompat-[0-9]*) continue;; esac
  [ -n "$(ls -A "$d")" ] && res+=(-S "$d")
done
aapt package -f -m -M "$B/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" -A "$B/src/main/assets" --auto-add-overlay --output-text-symbols "$T/r" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
python3 "$B/build/rclasses.py" "$T/r/R.txt" "$X" "$T/generated-sources/r"
