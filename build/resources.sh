#!/bin/bash
# Unpacks each AAR (classes onto the class path, res/ to aapt) and builds R and the resources .ap_ with aapt.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=(-S src/main/res)
PKGS=com.garbenor.library
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar)
  if [ ! -d $T/aar/$n ]; then
    unzip -q -o "$a" -d $T/aar/$n
    unzip -qq -o $T/aar/$n/classes.jar -d $T/classes -x 'META-INF/*' || [ $? = 11 ]
  fi
  [ -d $T/aar/$n/res ] && [ -n "$(ls -A $T/aar/$n/res)" ] && RES+=(-S $T/aar/$n/res)
  if [ -s $T/aar/$n/R.txt ]; then
    PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$n/AndroidManifest.xml | head -1)
  fi
done
aapt package -f -m -M src/main/AndroidManifest.xml "${RES[@]}" -A src/main/assets --auto-add-overlay \
  --extra-packages $PKGS -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.rensatro.took
P
