#!/usr/bin/env bash
# Unpacks the support AARs' classes into target/classes and links the app's resources with theirs (Debian's aapt).
set -e
t=${1:-target}; mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=""; pkgs=""
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a 'classes.jar' 'res/*' AndroidManifest.xml -d $d 2>/dev/null || true
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -x 'META-INF/*' -d $t/classes
  if [ -d $d/res ]; then res="$res -S $d/res"; pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; fi
done
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" -M src/main/AndroidManifest.xml -S src/main/res $res \
  $([ -d src/main/assets ] && echo "-A src/main/assets") -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.altero.www\n' \
  "$(realpath $t)/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
