#!/bin/sh
# Unpacks the AARs that Maven copied to target/aars, takes their classes out and makes R and the resource package with
# Debian's aapt, from src/main/res first and then each library's res/. Called by the pom.
set -e
target="$1"; base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
libs=""; pkgs=""
for file in "$target"/aars/*.aar; do
    aar="${file%.aar}"
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    case "$(basename "$aar")" in
        androidx.test*) out="$target/test-classes" ;;
        *) out="$target/classes" ;;
    esac
    [ -f "$aar/classes.jar" ] && (cd "$out" && unzip -qo "$aar/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
    if [ -d "$aar/res" ] && [ -n "$(ls "$aar/res")" ]; then
        libs="$libs -S $aar/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
        pkgs="$pkgs:$pkg"
    fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $libs \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages "${pkgs#:}"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=vk.sova
PROPS
