#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to BUILD/aars, puts their classes on the class path
# (BUILD/classes), makes their res/ readable for aapt 1 and runs aapt over the app's res/,
# stubs/res and theirs: R.java to BUILD/generated-sources/aapt, resources to BUILD/resources.ap_.
# Usage: tools/prepare-resources.sh PROJECT_DIR BUILD_DIR
set -euo pipefail
P=$1; B=$2
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/aar" "$B/classes" "$B/generated-sources/aapt"
stamp="$B/aar/.done"
if [ ! -f "$stamp" ]; then
  pkgs=(); resdirs=()
  for f in "$B"/aars/*.aar; do
    n=$(basename "$f" .aar); d="$B/aar/$n"
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qqo "$j" -d "$B/classes"
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ] && [ -f "$d/classes.jar" ] && [ "$(unzip -p "$d/classes.jar" | grep -ac "${pkg//.//}/R\\\$")" != 0 ]; then
      pkgs+=("$pkg")
    fi
    if [ -d "$d/res" ]; then
      find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
      find "$d/res" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
        s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;
        s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
        s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g;
        s/<attr format="[^"]*"\s+(name="android:[^"]+")/<attr $1/g;
        s/<dimen name="([^"]+)">(-?[0-9.]+%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;'
      # material's macros: expand in place, then drop them
      macros=$(find "$d/res" -name '*.xml' -print0 | xargs -0 -r grep -ho '<macro name="[^"]*">[^<]*</macro>' || true)
      if [ -n "$macros" ]; then
        while IFS= read -r m; do
          name=$(sed 's/<macro name="\([^"]*\)">.*/\1/' <<< "$m"); val=$(sed 's/.*">\([^<]*\)<.*/\1/' <<< "$m")
          find "$d/res" -name '*.xml' -print0 | xargs -0 perl -pi -e "s|\@macro/\Q$name\E\b|$val|g"
        done <<< "$macros"
        find "$d/res" -name '*.xml' -print0 | xargs -0 perl -pi -e 's/\s*<macro name="[^"]*">[^<]*<\/macro>//g'
      fi
      find "$d/res" -path '*/values*' -prune -o -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
      resdirs+=("$d/res")
    fi
  done
  printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: > "$B/aar/packages"
  printf '%s\n' "${resdirs[@]}" > "$B/aar/resdirs"
  touch "$stamp"
fi
args=(-S "$P/src/main/res")
[ -d "$P/stubs/res" ] && args+=(-S "$P/stubs/res")
while IFS= read -r r; do [ -n "$r" ] && args+=(-S "$r"); done < "$B/aar/resdirs"
rm -rf "$B/generated-sources/aapt"; mkdir -p "$B/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -M "$P/src/main/AndroidManifest.xml" -I "$FW" "${args[@]}" \
  $( [ -d "$P/src/main/assets" ] && echo -A "$P/src/main/assets" ) --extra-packages "$(cat "$B/aar/packages")" \
  -J "$B/generated-sources/aapt" -F "$B/resources.ap_"
find "$B/generated-sources/aapt" -name R.java -print0 | xargs -0 perl -0pi -e 's{/\*\*.*?\*/}{}gs'
