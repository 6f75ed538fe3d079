#!/usr/bin/env bash
# Run by Maven (generate-sources): fetches Capacitor from npm, puts the AARs' classes on the class
# paths, links the resources with aapt into target/app.apk and points Robolectric at it.
set -euo pipefail
cap_version=$1
T=target
C=$T/capacitor/package/capacitor/src/main
if [ ! -d $C ]; then
  mkdir -p $T/capacitor
  (cd $T/capacitor && npm pack --silent "@capacitor/android@$cap_version" >/dev/null && tar xzf ./*.tgz)
fi

res=(-S src/main/res -S $C/res)
packages=com.getcapacitor.android
unpack() { # AAR, directory its classes go to
  local d=${1%.aar}
  rm -rf "$d" && unzip -q "$1" -d "$d"
  unzip -qo "$d/classes.jar" -d "$2"
  if [ -d "$d/res" ]; then
    # aapt wants <item type="id"> and lacks android:lStar, which the API 29 framework-res has not.
    find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/name="android:lStar"/d' {} +
    res+=(-S "$d/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  fi
}
for aar in $T/aar/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/test-aar/*.aar; do unpack "$aar" $T/test-classes; done

rm -rf $T/gen && mkdir -p $T/gen
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -A $C/assets \
  -F $T/app.apk -J $T/gen --extra-packages "$packages"
# The app's R is src/main/java/cn/garmevex/app/R.java.
rm $T/gen/cn/garmevex/app/R.java

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.apk
android_custom_package=cn.garmevex.app
EOF
