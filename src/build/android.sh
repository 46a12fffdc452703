#!/bin/bash
# Run by Maven before compiling: unpacks the AARs (classes into target/classes), links all resources with aapt
# into R and target/app.ap_ for Robolectric, and makes the live site's key and hosts entry for the tests.
# $1: the project's artifacts ([group:name:type:version:scope, ...]), $2: the local Maven repository.
set -e
t=target
mkdir -p $t/aar $t/r $t/classes/com/android/tools
res=() packages=()
a=${1//[\[\]]/}
for a in ${a//,/ }; do
  IFS=: read -r group name type version scope <<< "$a"
  [ "$type" = aar ] || continue
  d=$t/aar/$name
  if [ ! -d $d ]; then
    unzip -qo "$2/${group//.//}/$name/$version/$name-$version.aar" -d $d
    unzip -qo $d/classes.jar -d $t/classes
    # aapt takes ids in values only as <item type="id">
    [ -d $d/res ] && grep -rl '<id name=' $d/res | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
  fi
  [ -d $d/res ] && res+=(-S $d/res)
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
extra=${packages[*]}
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/app.ap_ --extra-packages ${extra// /:}
printf 'android_resource_apk=%s\nandroid_merged_manifest=src/main/AndroidManifest.xml\n' $t/app.ap_ \
  > $t/classes/com/android/tools/test_config.properties
[ -f $t/site.p12 ] || keytool -genkeypair -keystore $t/site.p12 -storepass livesite -keyalg RSA -alias site \
  -dname CN=www.live-site.example -ext SAN=dns:www.live-site.example -validity 9999 2>/dev/null
echo '127.0.0.1 www.live-site.example' > $t/hosts
