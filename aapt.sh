#!/bin/bash
# Run by Maven (generate-sources) after maven-dependency-plugin wrote the resolved AARs to target/aars.txt.
# Puts every AAR's classes into target/classes, packages src/main/res + every AAR's res with Debian's aapt
# into target/resources.ap_ (read by Robolectric), and writes R.java for every library package into
# target/generated-sources/r. The app's own R.java (hand-kept, fixed ids) is not generated.
set -euo pipefail
cd "$(dirname "$0")"
T=target X=target/aar G=target/generated-sources/r
# second run without clean: nothing to do if neither the AAR list nor our res changed
if cmp -s $T/aars.txt $X/aars.txt && [ -z "$(find src/main/res src/main/AndroidManifest.xml aapt.sh -newer $T/resources.ap_)" ]; then exit 0; fi
rm -rf $X $G && mkdir -p $X $G $T/classes
S=() P=()
IFS=: read -ra AARS < $T/aars.txt || true  # (the file has no final newline)
for aar in "${AARS[@]}"; do
  d=$X/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi; done
  if [ -d "$d/res" ]; then
    rm -rf "$d"/res/*-v3[0-9]  # API 30+ resources (system colors...): the API 29 framework-res can't resolve them
    # AAPT2-only syntax that aapt v1 rejects: <id .../>, a format on an android: attr, a fraction <dimen>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's#<id \([^>]*\)/>#<item type="id" \1/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%p\{0,1\}\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    # ... and an @id/ used before its @+id/ (forward reference) in a layout
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    S+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
# leftmost -S wins: the app's res first
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${S[@]}" -J $G --extra-packages "$(IFS=:; echo "${P[*]}")" -F $T/resources.ap_
rm $G/com/belnelin/moimomentapp/R.java
cp $T/aars.txt $X/aars.txt
