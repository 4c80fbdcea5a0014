#!/usr/bin/env bash
# Unpacks the AARs (classes into target/classes, res/ to aapt), jetifies the support-library ones,
# and makes R classes and the resources package with Debian's aapt.
set -euo pipefail; B=$1; T=$2
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
A=$T/aar; X=$A/x; GEN=$T/generated-sources/r
rm -rf "$X" "$GEN" "$A/jetified"; mkdir -p "$X" "$GEN" "$T/classes" "$A/jetified"; res=(); pkgs=()
for f in "$A"/jetify/*.aar; do
  [ -e "$f" ] || continue
  java -cp "$T/jetifier/*" "$B/build-tools/Jetify.java" "$f" "$A/jetified/$(basename "$f")"
done
for f in "$A"/main/*.aar "$A"/jetified/*.aar; do
  [ -e "$f" ] || continue
  n=$(basename "$f" .aar); d=$X/$n; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d "$T/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pkgs+=("$p")
done
mkdir -p "$T/test-classes"
for f in "$A"/test/*.aar; do
  [ -e "$f" ] || continue
  d=$X/test-$(basename "$f" .aar); mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/test-classes"
done
rm -rf "$T/classes/META-INF/"*.SF "$T/classes/META-INF/"*.RSA "$T/classes/META-INF/"*.DSA
resdirs=(); for ((i=1; i<${#res[@]}; i+=2)); do resdirs+=("${res[i]}"); done
aapt dump resources "$FW" | sed -n 's|.*spec resource 0x0101[0-9a-f]* android:attr/\([A-Za-z0-9_]*\): flags=0x40000000.*|\1|p' > "$A/fw-attrs.txt"
python3 "$B/build-tools/aapt1_compat.py" "$A/fw-attrs.txt" "${resdirs[@]}"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx com.app.conversation | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" "${res[@]}" $([ -d "$B/src/main/assets" ] && echo -A "$B/src/main/assets") -I "$FW" -J "$GEN" -F "$T/resources.ap_" --extra-packages "$extra"
