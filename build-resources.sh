#!/usr/bin/env bash
# Called by pom.xml in generate-sources: unpacks the AARs that Maven copied to $OUT/aars, puts their
# classes where javac and surefire see them, and makes R and resources.ap_ with Debian's aapt.
set -e
OUT=$1 FRAMEWORK=$2
mkdir -p "$OUT/classes" "$OUT/test-classes" "$OUT/generated-sources/r" src/main/assets
res=() pkgs=""
for aar in "$OUT"/aars/main/*.aar "$OUT"/aars/test/*.aar; do
    [ -f "$aar" ] || continue
    dir=$OUT/aar/$(basename "$aar" .aar) classes=$OUT/classes
    case $aar in */aars/test/*) classes=$OUT/test-classes ;; esac
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*' || [ $? = 11 ]; }
    case $aar in */aars/main/*)
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        pkgs="$pkgs${pkgs:+:}$pkg" ;;
    esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I "$FRAMEWORK" --extra-packages "$pkgs" \
    -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_"
