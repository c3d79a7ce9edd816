#!/usr/bin/env bash
# Unpacks the AndroidX AARs that Maven copied to target/aar (classes onto the class path,
# resources to target/aar-res), then runs Debian's aapt to make R and the resource package
# that Robolectric loads, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
pkg=com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar-unpacked" "$t/aar-res" "$t/generated-sources/r"
mkdir -p "$t/aar-unpacked" "$t/aar-res" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"

unpack() { # aar, folder its classes go to
    local name dir
    name=$(basename "$1" .aar)
    dir=$t/aar-unpacked/$name
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$1")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$2" && jar xf "$jar" && rm -rf META-INF)
    done
    if [ -d "$dir/res" ]; then
        cp -r "$dir/res" "$t/aar-res/$name"
        # aapt 1 reads neither <id name=".."/> nor the API 31 attr android:lStar.
        find "$t/aar-res/$name" -name '*.xml' -exec sed -i \
            -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
            -e 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|g' {} +
    fi
}

extra=()
res=(-S "$base/src/main/res")
for aar in "$t"/aar/*.aar; do
    unpack "$aar" "$t/classes"
    name=$(basename "$aar" .aar)
    dir=$t/aar-unpacked/$name
    [ -d "$t/aar-res/$name" ] && res+=(-S "$t/aar-res/$name")
    lib=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.recyclerview keeps the R.java in src/main/java.
    if [ -s "$dir/R.txt" ] && [ "$lib" != androidx.recyclerview ]; then
        extra+=("$lib")
    fi
done
for aar in "$t"/test-aar/*.aar; do
    [ -f "$t/aar/$(basename "$aar")" ] || unpack "$aar" "$t/test-classes"
done

extras=$(IFS=:; echo "${extra[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -A "$base/src/main/assets" -0 mp3 \
    -I "$framework" \
    --custom-package "$pkg" --extra-packages "$extras" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=$pkg
PROPS
