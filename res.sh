#!/bin/bash
# Run by Maven at generate-sources, after copy-dependencies has put the AARs in target/aar. Puts
# their classes on the class path (Maven puts no AAR there), compiles the app's resources with
# theirs by Debian's aapt into target/resources.ap_ and R, and tells Robolectric where they are.
set -e
cd target
rm -rf aars && mv aar aars
for aar in $(find aars -name '*.aar'); do
  dir=${aar%.aar}
  unzip -qo "$aar" -d "$dir"
  case $aar in
    aars/androidx/test/*) classes=test-classes ;;
    *) classes=classes
       if [ -d "$dir/res" ]; then
         res="$res -S $dir/res"
         packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
       fi ;;
  esac
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$classes"; fi
done
# aapt v1 knows no <id name="x"/> of aapt2
grep -rl '<id name=' aars --include='*.xml' | xargs -r sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g'
mkdir -p gen assets test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --non-constant-id -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res \
  --extra-packages "${packages#:}" -J gen -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
android_merged_assets=$PWD/assets
android_resource_apk=$PWD/resources.ap_
android_custom_package=de.dalrator.appindenop
END
