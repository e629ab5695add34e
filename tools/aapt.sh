#!/usr/bin/env bash
# Builds the app's resources the way the Android build would, with Debian's aapt: unpacks the AARs
# that Maven copied to target/aar (their classes onto the class paths, their res/ into the table),
# writes the libraries' R classes and target/resources.ap_, which Robolectric reads.
# The app's own R.java is the checked-in one; this checks that aapt gave the same ids.
set -euo pipefail
export LC_ALL=C
T=target; A=$T/aar; GEN=$T/generated-sources/aapt
rm -rf "$A/x" "$GEN"; mkdir -p "$A/x" "$GEN" "$T/classes" "$T/test-classes"
res=(); pkgs=()
for f in "$A"/all/*.aar; do
  n=$(basename "$f" .aar); d=$A/x/$n
  unzip -qo "$f" -d "$d"
  if [ -f "$A/main/$n.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  [ "$out" = "$T/classes" ] || continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    # aapt 1 knows neither the <id name="x"/> shorthand nor android:lStar (API 31).
    find "$d/res" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' -e '/android:lStar/d' {} +
    res+=(-S "$d/res")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
ids() { awk '/static final class|public static final class/ {c=$5} /int [a-zA-Z_0-9]+ *= *0x/ {gsub(/[=;]/," "); print c"."$(NF-1)"="$NF}' "$1" | sort -t= -k1,1; }
app=$GEN/com/torlaza/brandish/R.java
mismatch=$(join -t= -o 1.1,1.2,2.2 <(ids src/main/java/com/torlaza/brandish/R.java) <(ids "$app") | awk -F= '$2 != $3')
[ -z "$mismatch" ] || { echo "R.java and res/values/public.xml disagree: $mismatch" >&2; exit 1; }
rm "$app"
