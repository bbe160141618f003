#!/usr/bin/env bash
# Run by Maven at generate-sources. Unpacks each AAR that copy-dependencies put in target/aar:
# its classes (and libs/*.jar) go into target/classes, or target/test-classes for androidx.test.
# Then Debian's aapt runs once over the app's res and every AAR's res: it writes R for the app's
# three packages and each AAR's package, and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(-S src/main/res)
packages=com.dalmeren.ui
for aar in "$t"/aar/*.aar; do
    dir=${aar%.aar}
    out=$t/classes
    case $(basename "$aar") in androidx.test.*) out=$t/test-classes ;; esac
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true; fi
    done
    [ "$out" = "$t/classes" ] || continue
    # androidx.core repeats support-compat's resources: its R comes from theirs
    case $(basename "$aar") in androidx.*) ;; *) if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi ;; esac
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    --extra-packages "$packages" -F "$t/shouhui.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/shouhui.ap_
android_custom_package=com.dorteto.shouhui
PROPS
