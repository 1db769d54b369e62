#!/usr/bin/env bash
# Stand-in for kotlinx.android.synthetic (kotlin-android-extensions, gone since Kotlin 1.8):
# for every layout in src/main/res/layout*/ writes extension properties, one per android:id, into
#   kotlinx.android.synthetic.main.<layout>       on Activity, Dialog, androidx Fragment
#   kotlinx.android.synthetic.main.<layout>.view  on View
# so that `import kotlinx.android.synthetic.main.activity_main.*` keeps compiling under Kotlin 2.x.
# Differences from the plugin: no view cache (each access calls findViewById), a Fragment without
# a view throws IllegalStateException (requireView) instead of returning null.
# Usage: synthetic.sh <res dir> <R package> <output source dir>
set -euo pipefail
RES=$1; RPKG=$2; OUT=$3
rm -rf "$OUT/kotlinx/android/synthetic"
for f in "$RES"/layout*/*.xml; do
  [ -f "$f" ] || continue
  echo "$(basename "$f" .xml) $f"
done | sort -k1,1 | awk -v out="$OUT" -v rpkg="$RPKG" '
  function cls(tag, attrs,   c) {
    if (tag == "view") { if (match(attrs, /[ \t\n]class="[^"]+"/)) { c = substr(attrs, RSTART, RLENGTH); sub(/.*class="/, "", c); sub(/"$/, "", c); return c } return "android.view.View" }
    if (tag == "include" || tag == "merge") return "android.view.View"
    if (index(tag, ".")) return tag
    if (tag ~ /^(View|ViewGroup|ViewStub|SurfaceView|TextureView)$/) return "android.view." tag
    if (tag == "WebView") return "android.webkit.WebView"
    return "android.widget." tag
  }
  function flush(   id, d, p, t) {
    if (layout == "") return
    d = out "/kotlinx/android/synthetic/main/" layout
    system("mkdir -p \"" d "/view\"")
    p = "kotlinx.android.synthetic.main." layout
    print "@file:Suppress(\"unused\", \"NOTHING_TO_INLINE\", \"NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS\")\npackage " p "\n\nimport " rpkg ".R\n" > (d "/" layout ".kt")
    print "@file:Suppress(\"unused\", \"NOTHING_TO_INLINE\", \"NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS\")\npackage " p ".view\n\nimport " rpkg ".R\n" > (d "/view/" layout ".kt")
    for (id in type) {
      t = type[id]
      printf "inline val android.app.Activity.%s: %s get() = findViewById<%s>(R.id.%s)\n", id, t, t, id >> (d "/" layout ".kt")
      printf "inline val android.app.Dialog.%s: %s get() = findViewById<%s>(R.id.%s)\n", id, t, t, id >> (d "/" layout ".kt")
      printf "inline val androidx.fragment.app.Fragment.%s: %s get() = requireView().findViewById<%s>(R.id.%s)\n", id, t, t, id >> (d "/" layout ".kt")
      printf "inline val android.view.View.%s: %s get() = findViewById<%s>(R.id.%s)\n", id, t, t, id >> (d "/view/" layout ".kt")
    }
    close(d "/" layout ".kt"); close(d "/view/" layout ".kt")
    delete type
  }
  {
    if ($1 != layout) { flush(); layout = $1 }
    RS_SAVE = RS; RS = "^$"; getline xml < $2; close($2); RS = RS_SAVE
    gsub(/<!--([^-]|-[^-])*-->/, "", xml)
    while (match(xml, /<[A-Za-z][A-Za-z0-9_.]*[^>]*>/)) {
      el = substr(xml, RSTART, RLENGTH); xml = substr(xml, RSTART + RLENGTH)
      tag = el; sub(/^</, "", tag); sub(/[ \t\r\n\/>].*/, "", tag)
      if (!match(el, /android:id="@\+?id\/[A-Za-z0-9_]+"/)) continue
      id = substr(el, RSTART, RLENGTH); sub(/.*id\//, "", id); sub(/"$/, "", id)
      t = cls(tag, el)
      if ((id in type) && type[id] != t) type[id] = "android.view.View"; else type[id] = t
    }
  }
  END { flush() }'
echo "[synthetic] $(find "$OUT/kotlinx" -name '*.kt' 2>/dev/null | wc -l) files for $(ls "$OUT/kotlinx/android/synthetic/main" 2>/dev/null | wc -l) layouts"
