#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the unpacked AARs' classes on the class path,
# builds one resource table from src/main/res and the AARs' res with Debian's aapt, writes R
# for the packages whose R the sources do not hold, and tells Robolectric where the table is.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# Packages of this project whose R aapt writes (those with an R.java in src/main/java are skipped).
OWN_PACKAGES="com.galvivo.ui com.galvivo.promotion com.galvivo.service com.galvivo.authv4.devicemanagement"

mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
for a in $T/aar-files/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  [ -d "$d" ] && [ "$d" -nt "$a" ] || { rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"; }
done
res_args=(-S src/main/res)
packages=()
for d in $T/aar/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # Debian's aapt refuses <id/> tags, an android: attribute given a format, and an android:
    # attribute named twice in one styleable (constraintlayout does both): write those its way.
    python3 - "$d/res/values/values.xml" <<'PY'
import os, re, sys
p = sys.argv[1]
if not os.path.exists(p): sys.exit()
s = open(p, encoding="utf-8").read()
n = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
n = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', n)
def dedup(m):
    seen = set(); out = []
    for line in m.group(0).split("\n"):
        a = re.search(r'<attr name="(android:[^"]+)"', line)
        if a and a.group(1) in seen: continue
        if a: seen.add(a.group(1))
        out.append(line)
    return "\n".join(out)
n = re.sub(r"<declare-styleable.*?</declare-styleable>", dedup, n, flags=re.S)
if n != s: open(p, "w", encoding="utf-8").write(n)
PY
    res_args+=(-S "$d/res")
  fi
  [ -f "$d/AndroidManifest.xml" ] && pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "${pkg:-}" ] && packages+=("$pkg"); pkg=
done
for p in $OWN_PACKAGES; do packages+=("$p"); done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"

# The R classes the sources hold keep their own numbers (res/values/public.xml pins them).
for r in $(cd src/main/java && find . -name R.java); do rm -f "$T/generated-sources/r/$r"; done

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.sg.talroro
PROPS
