#!/usr/bin/env bash
# Unpacks the AAR dependencies (copied to target/aar by maven-dependency-plugin) into target/classes,
# links the app's and the AARs' resources with Debian's aapt into R classes and target/resources.ap_,
# and writes Robolectric's test_config.properties. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
APP=com.qihoo.iotmall
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# AARs taken for their classes only: their resources clash with androidx's attributes.
CLASSES_ONLY="com.android.support.support-compat com.android.support.support-fragment"

rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$OLDPWD/$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$T/classes" && jar xf "$OLDPWD/$jar")
  done
  case " $CLASSES_ONLY " in *" $name "*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -rf "$T/classes/META-INF"

# Every package of the app whose code reads an R: imported as X.R, used unqualified in its own package,
# or named in full (com.x.R.id.y).
own_r=$(grep -rlE '^(public )?(final )?(class|object) R\b' src/main/java 2>/dev/null | xargs -r grep -h '^package ' | sed "s/package \([^; ]*\).*/\1/" | sort -u || true)
imported=$(grep -rhoE '^import [a-zA-Z0-9_.]+\.R;?$' src/main/java stubs/java 2>/dev/null | sed -E 's/import (.*)\.R;?/\1/' || true)
bare=$(grep -rlE '(^|[^.a-zA-Z0-9_])R\.(layout|id|string|color|drawable|dimen|style|styleable|mipmap|raw|array|anim|attr|integer|bool|xml|font)\b' src/main/java 2>/dev/null \
  | xargs -r grep -L '^import .*\.R;\?$' | xargs -r grep -h '^package ' | sed 's/package \([^; ]*\).*/\1/' || true)
qualified=$(grep -rhoE '\b[a-z][a-zA-Z0-9_]*(\.[a-z][a-zA-Z0-9_]*)+\.R\.[a-z]+\.' src/main/java 2>/dev/null | sed -E 's/\.R\..*//' | grep -v '^android$' || true)
for p in $imported $bare $qualified; do
  [ "$p" = "$APP" ] && continue
  echo "$own_r" | grep -qx "$p" && continue
  packages+=("$p")
done
extra=$(printf '%s\n' "${packages[@]}" | grep -v "^$APP\$" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$extra"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$APP
PROPS
