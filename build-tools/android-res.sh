#!/usr/bin/env bash
# Android part of the Maven build, run by maven-antrun-plugin in generate-sources:
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aars/{main,test}-aar
#  2. puts their classes.jar (+ libs/*.jar) on the class path by extracting them into
#     target/classes (main) or target/test-classes (test-only AARs such as androidx.test:monitor)
#  3. builds a small "android" stub package holding the public framework resources that
#     android-all (API 35) has and Debian's framework-res.apk (API 29) lacks (android:lStar,
#     @android:color/system_accent1_100, ...), with their real ids, so aapt can link
#     current AARs against API 29 + stub
#  4. runs Debian's aapt (v1): src/main/res + every AAR res/ (--auto-add-overlay) -> the app's
#     R.java, R.txt and the binary resources APK that Robolectric loads; then an R.java for each
#     AAR package holding the symbols of the AAR's R.txt with the app's final ids
#  5. writes com/android/tools/test_config.properties pointing Robolectric at it
# Usage: android-res.sh <basedir> <build dir> <R package> <classes dir> <test classes dir> <android-all jar>
set -euo pipefail
BASE=$1; OUT=$2; RPKG=$3; CLASSES=$4; TCLASSES=$5; ANDROID_ALL=$6
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$OUT/generated-sources/r
APKDIR=$OUT/robolectric
STUB=$OUT/android-stub
CFG=$OUT/generated-test-resources/robolectric/com/android/tools

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
[ -f "$ANDROID_ALL" ] || { echo "android-all jar not found: $ANDROID_ALL" >&2; exit 1; }

x() { # extract zip $1 into dir $2
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

# 1+2: unpack AARs, extract their classes
for kind in main test; do
  dest=$CLASSES; [ $kind = test ] && dest=$TCLASSES
  rm -rf "$OUT/aars/$kind"; mkdir -p "$OUT/aars/$kind" "$dest"
  for aar in "$OUT/aars/$kind-aar"/*.aar; do
    [ -e "$aar" ] || continue
    d="$OUT/aars/$kind/$(basename "$aar" .aar)"
    x "$aar" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do if [ -f "$j" ]; then x "$j" "$dest"; fi; done
  done
done
rm -f "$CLASSES/META-INF/MANIFEST.MF" "$TCLASSES/META-INF/MANIFEST.MF"

# aapt v1 predates some aapt2-only syntax found in current AARs:
#  - <id name="x"/>                     -> <item type="id" name="x"/>
#  - <attr name="android:x" format=".."/> (re-declaring a framework attr) -> drop the format
#  - <macro name="m">body</macro> + @macro/m uses (material 1.6+) -> inline the body, drop the macro
#  - "@id/x" in layouts etc. -> "@+id/x"
#  - <dimen name="x">30%</dimen>          -> <item name="x" type="dimen" format="fraction">30%</item>
for d in "$OUT/aars/main"/*/; do
  [ -d "$d/res" ] || continue
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)"[[:space:]]*></id>#<item type="id" name="\1"/>#g' \
    -e '/<attr [^>]*name="android:/s# format="[^"]*"##' \
    -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  # aapt2 accepts @id/x before the @+id/x that creates it (even in another file); aapt v1 does not
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  if grep -rqs '<macro ' "$d/res"; then
    grep -rhs '<macro ' "$d/res" \
      | sed -nE 's#.*<macro name="([^"]*)">(.*)</macro>.*#\1 \2#p' \
      | awk '{ b=$2; gsub(/[&#\\]/, "\\\\&", b); printf "s#@macro/%s([^A-Za-z0-9_.]|$)#%s\\1#g\n", $1, b }' > "$d/macros.sed"
    find "$d/res" -name '*.xml' -exec sed -i -E -f "$d/macros.sed" -e '/<macro /d' {} +
  fi
done

# 3: stub for framework resources newer than API 29
rm -rf "$STUB"; mkdir -p "$STUB/res/values"
aapt dump resources "$FRAMEWORK" 2>/dev/null \
  | sed -n 's#^ *spec resource 0x[0-9a-f]* android:\([a-z]*\)/\([^:]*\):.*#\1 \2#p' | sort -u > "$STUB/known.txt"
javap -constants -cp "$ANDROID_ALL" 'android.R$attr' 'android.R$bool' 'android.R$color' 'android.R$dimen' \
    'android.R$drawable' 'android.R$id' 'android.R$integer' 'android.R$string' 'android.R$style' \
  | awk '/class android\.R\$/ { t=$0; sub(/.*android\.R\$/,"",t); sub(/ .*/,"",t) }
         /public static final int/ { v=$7; sub(/;/,"",v); printf "%s %s %08x\n", t, $5, v }' \
  | awk 'NR==FNR { k[$1" "$2]=1; next }
         substr($3,1,2)=="01" { n=$2; if ($1=="style") gsub(/_/,".",n); if (!(($1" "n) in k)) print $1, n, $3 }' \
    "$STUB/known.txt" - > "$STUB/new.txt"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$STUB/AndroidManifest.xml"
awk 'BEGIN { print "<resources>" }
  { t=$1; n=$2; printf "  <public type=\"%s\" name=\"%s\" id=\"0x%s\"/>\n", t, n, $3
    if (t=="attr") printf "  <attr name=\"%s\"/>\n", n
    else if (t=="color" || t=="drawable") printf "  <%s name=\"%s\">#00000000</%s>\n", t, n, t
    else if (t=="dimen") printf "  <dimen name=\"%s\">0dp</dimen>\n", n
    else if (t=="bool") printf "  <bool name=\"%s\">false</bool>\n", n
    else if (t=="integer") printf "  <integer name=\"%s\">0</integer>\n", n
    else if (t=="string") printf "  <string name=\"%s\">%s</string>\n", n, n
    else if (t=="id") printf "  <item type=\"id\" name=\"%s\"/>\n", n
    else if (t=="style") printf "  <style name=\"%s\"/>\n", n }
  END { print "</resources>" }' "$STUB/new.txt" > "$STUB/res/values/values.xml"
aapt package -f -x -M "$STUB/AndroidManifest.xml" -S "$STUB/res" -F "$STUB/android-stub.apk"

# 4: resources
rm -rf "$GEN" "$APKDIR"; mkdir -p "$GEN" "$APKDIR/assets" "$CFG"
res=(-S "$BASE/src/main/res")          # the first -S wins over later ones
declare -A rtxt=()                     # AAR package -> its R.txt files
extra=()                               # AAR packages without R.txt: full R via --extra-packages
if [ -d "$BASE/src/main/assets" ]; then cp -r "$BASE/src/main/assets/." "$APKDIR/assets/"; fi
for d in "$OUT/aars/main"/*/; do
  [ -d "$d" ] || continue
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then cp -rn "$d/assets/." "$APKDIR/assets/"; fi
  p=""
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  fi
  if [ -z "$p" ] || [ "$p" = "$RPKG" ]; then continue; fi
  if [ -f "$d/R.txt" ]; then rtxt[$p]="${rtxt[$p]:-} $d/R.txt"; else extra+=("$p"); fi
done
extra_arg=$(printf '%s\n' "${extra[@]:-}" | sed '/^$/d' | sort -u | paste -sd: -)

# the stub must come before framework-res (aapt keeps the first package's entry count);
# aapt then warns once per lookup of a stub id ("beyond type entryCount"): filtered out
set +e
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res[@]}" \
  -A "$APKDIR/assets" \
  -I "$STUB/android-stub.apk" -I "$FRAMEWORK" \
  -J "$GEN" --output-text-symbols "$APKDIR" \
  ${extra_arg:+--extra-packages "$extra_arg"} \
  -F "$APKDIR/resources.ap_" 2>&1 | grep -vE "beyond type entryCount|ResTable_typeSpec entry count inconsistent" >&2
rc=${PIPESTATUS[0]}
set -e
[ "$rc" -eq 0 ] || { echo "aapt failed ($rc)" >&2; exit "$rc"; }

# Each AAR's R class, as AGP makes it: only the symbols in the AAR's R.txt, with the app's final
# ids from aapt's R.txt (aapt's own --extra-packages would copy the whole app R into every package)
missing=0
for p in "${!rtxt[@]}"; do
  mkdir -p "$GEN/${p//.//}"
  # shellcheck disable=SC2086
  awk -v pkg="$p" '
    FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; next }
    { k = $2 " " $3; if (seen[k]++) next
      if (!(k in val)) { miss++; next }
      decl = ($1 == "int[]") ? "int[]" : "int"
      body[$2] = body[$2] "    public static final " decl " " $3 " = " val[k] ";\n" }
    END { print "/* generated from R.txt by android-res.sh */"
          print "package " pkg ";"
          print "public final class R {"
          for (t in body) { print "  public static final class " t " {"; printf "%s", body[t]; print "  }" }
          print "}"
          print miss + 0 > "/dev/stderr" }' "$APKDIR/R.txt" ${rtxt[$p]} > "$GEN/${p//.//}/R.java" 2> "$APKDIR/missing.tmp"
  missing=$(( missing + $(cat "$APKDIR/missing.tmp") ))
done
rm -f "$APKDIR/missing.tmp"
[ "$missing" -eq 0 ] || echo "[android-res] warning: $missing AAR R.txt symbols not in the merged resources (left out of their R)" >&2

# 5: Robolectric's pointer to the binary resources
cp "$BASE/src/main/AndroidManifest.xml" "$APKDIR/AndroidManifest.xml"
# (Robolectric 4.18.1 DefaultManifestFactory reads exactly these three keys; assets come from the APK)
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$APKDIR/AndroidManifest.xml
android_resource_apk=$APKDIR/resources.ap_
android_custom_package=$RPKG
PROPS
echo "[android-res] $(ls "$OUT/aars/main" | wc -l) main AARs, $(ls "$OUT/aars/test" | wc -l) test AARs, $(wc -l < "$STUB/new.txt") stub ids, $(find "$GEN" -name R.java | wc -l) R.java, $(( ${#res[@]} / 2 )) res dirs, $(du -sh "$GEN" | cut -f1) of R.java -> $APKDIR/resources.ap_"
