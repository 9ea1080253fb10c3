#!/bin/sh
# Build step run by Maven at generate-sources: AAR classes, R and resources (aapt), native engine.
# $1 = target folder, $2 = compile class path file, $3 = test class path file, $4 = java.home
set -e
target=$1
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/native" "$target/aar"
unpack() { # aar, destination
  work="$target/aar/$(basename "$1" .aar)"
  mkdir -p "$work"
  (cd "$work" && jar xf "$1" classes.jar && cd "$2" && jar xf "$work/classes.jar")
}
for aar in $(tr ':' '\n' < "$2" | grep '\.aar$'); do
  unpack "$aar" "$(cd "$target/classes" && pwd)"
done
for aar in $(tr ':' '\n' < "$3" | grep '\.aar$'); do
  tr ':' '\n' < "$2" | grep -qx "$aar" || unpack "$aar" "$(cd "$target/test-classes" && pwd)"
done
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  -M src/main/AndroidManifest.xml -S src/main/res $assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages com.QuanoTra.MNStd
if ls src/main/jni/*.c >/dev/null 2>&1; then
  gcc -shared -fPIC -O2 -I"$4/include" -I"$4/include/linux" \
    -o "$target/native/libMNLogInKeyboardEngine.so" src/main/jni/*.c
fi
mkdir -p "$target/native/addon"
for lib in MNDictionaryEngineChKr MNDictionaryEngineKor; do
  gcc -shared -fPIC -O2 -I"$4/include" -I"$4/include/linux" \
    -o "$target/native/addon/lib$lib.so" stubs/native/MNDictionaryEngine.c
done
