#!/usr/bin/env bash
# generate-sources: R from the resources (Debian aapt), binder Java from the .aidl files (Debian aidl),
# and the JNI stand-ins of stubs/native into target/native. $1: the JDK's home.
set -e
cd "$(dirname "$0")"
m=001_cell/src/main
mkdir -p target/generated-sources/r target/generated-sources/aidl target/classes/com/android/tools target/native
aapt package -f -m -J target/generated-sources/r -M $m/AndroidManifest.xml -S $m/res \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
# com.quanotra.cell.Manifest (the permission names) is a source class of the 001 part
rm -f target/generated-sources/r/com/quanotra/cell/Manifest.java
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/target/resources.ap_" "$PWD/$m/AndroidManifest.xml" \
  > target/classes/com/android/tools/test_config.properties
for f in $(find $m/aidl -name '*.aidl'); do aidl --lang=java -I$m/aidl -o target/generated-sources/aidl "$f"; done
for f in stubs/native/*.c; do
  [ -e "$f" ] || continue
  n=$(basename "$f" .c)
  gcc -shared -fPIC -O2 -I"$1/include" -I"$1/include/linux" -o target/native/lib$n.so "$f" $(sed -n 's|^// link: ||p' "$f")
done
