#!/usr/bin/env bash
# Android resources with Debian's aapt2, run by the pom (generate-sources) as: bash aapt.sh <build dir>.
# Unpacks the AARs that Maven copied into <build dir>/aar (their classes into <build dir>/classes, the
# test AARs' into <build dir>/test-classes), compiles their res/ and src/main/res, links them against the
# framework into <build dir>/resources.apk (read by Robolectric) and writes R for the app and for each
# library whose code reads its own R. androidx.recyclerview keeps src/main/java/androidx/recyclerview/R.java,
# whose ids are pinned here. Skipped when nothing changed since the last link.
set -euo pipefail
cd "$(dirname "$0")"
B=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
APK=$B/resources.apk
if [ -f "$APK" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml aapt.sh "$B/aar" "$B/aar-test" -newer "$APK" | head -1)" ]; then
  exit 0
fi
X=$B/aar-x
rm -rf "$X" "$B/res-flat" "$B/generated-sources/r"
mkdir -p "$X" "$B/classes" "$B/test-classes" "$B/res-flat" "$B/generated-sources/r"

for aar in "$B"/aar-test/*.aar; do
  unzip -qo "$aar" classes.jar -d "$X/test" && unzip -qo "$X/test/classes.jar" -d "$B/test-classes"
done

packages=() overlays=()
for aar in "$B"/aar/*.aar; do
  n=$(basename "$aar" .aar) && d=$X/$n
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$B/classes"
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ "$pkg" != androidx.recyclerview ] && [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -ac "${pkg//.//}/R\\$" > /dev/null; then
    packages+=("$pkg")
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # Debian's aapt2 knows the framework of API 29: drop the resources of API 30 and later.
    find "$d/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v([3-9][0-9]|[1-9][0-9]{2})' -exec rm -rf {} +
    overlays+=(-R "$B/res-flat/$n.zip")
  fi
done

# Forms this aapt2 rejects: material's <macro> values (inlined where used), and androidx.core's
# android:lStar (API 31) in a styleable, made a local attr whose R field keeps the name core reads.
python3 - "$X" <<'EOF'
import glob, re, sys
files = glob.glob(sys.argv[1] + '/*/res/**/*.xml', recursive=True)
macros = {}
for f in files:
    for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
        macros[name] = value
for f in files:
    text = open(f, encoding='utf-8').read()
    new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    new = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], new)
    new = new.replace('<attr name="android:lStar"/>', '<attr format="float" name="android_lStar"/>')
    if new != text:
        open(f, 'w', encoding='utf-8').write(new)
EOF

for r in "${overlays[@]}"; do
  [ "$r" = -R ] || aapt2 compile --dir "$X/$(basename "$r" .zip)/res" -o "$r"
done
aapt2 compile --dir src/main/res -o "$B/res-flat/app.zip"

sed -n '/class \(attr\|dimen\|id\) /,/^    }/p' src/main/java/androidx/recyclerview/R.java | awk '
  /class / { type = $5 }
  /static final int/ { sub(";", "", $7); print "com.dorvatix.facebook:" type "/" $5 " = " $7 }' > "$B/stable-ids.txt"

aapt2 link -o "$APK.tmp" -I "$FW" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  --java "$B/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  --stable-ids "$B/stable-ids.txt" "${overlays[@]}" -R "$B/res-flat/app.zip"
mv "$APK.tmp" "$APK"
