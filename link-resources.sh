#!/usr/bin/env bash
# Run by the pom in generate-sources, after the AARs of the dependency tree are copied to target/aar.
# Puts each AAR's classes on the class path (target/classes), links src/main/res with every AAR's
# res/ in one aapt call, which writes com.privara.R and the libraries' R classes, and points
# Robolectric at the resources apk and the manifest.
set -euo pipefail
cd "$(dirname "$0")"
out=$PWD/target
res=(-S src/main/res)
packages=()
mkdir -p "$out/classes/com/android/tools" "$out/generated-sources/r"
for aar in "$out"/aar/*.aar; do
    dir=${aar%.aar}
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$out/classes" && jar xf "$dir/classes.jar"); fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -F "$out/resources.apk" -J "$out/generated-sources/r"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$out/resources.apk" \
    "$PWD/src/main/AndroidManifest.xml" > "$out/classes/com/android/tools/test_config.properties"
