#!/usr/bin/env bash
# Build step called by pom.xml: unpacks each AAR, puts its classes into target/classes, and has
# aapt make R (the app's and each AAR's) and the resource package that Robolectric loads.
# Arguments: target dir, framework-res.apk, R source dir, resource package, then the AAR files.
set -eu
target=$1 framework=$2 rdir=$3 apk=$4
shift 4
mkdir -p "$target/aar" "$target/classes" "$rdir"
res_args=() packages=()
for aar in "$@"; do
    dir="$target/aar/$(basename "$aar" .aar)"
    rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I "$framework" -J "$rdir" --extra-packages "$extra" -F "$apk"
