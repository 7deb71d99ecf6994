#!/usr/bin/env bash
# Unpacks the AAR libraries' classes and links all resources with Debian's aapt: R classes and the resource apk.
set -euo pipefail
t=target
mkdir -p $t/aapt $t/classes $t/generated-sources/r $t/test-classes/com/android/tools src/main/assets
res=(-S src/main/res); pkgs=()
for a in $t/aar/*.aar; do
  d=$t/aar/$(basename "$a" .aar); rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "../$(basename "$a")")
  [ -f "$d/classes.jar" ] && (cd $t/classes && unzip -qo "$OLDPWD/$d/classes.jar")
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
rm -rf $t/classes/META-INF
extra=$(IFS=:; echo "${pkgs[*]}")
# aapt refuses '-' in action names, which the code starts (main-page, ad-page); it only links against
# a copy without them, and Robolectric reads the real manifest.
sed '/<action /s/-/_/g' src/main/AndroidManifest.xml > $t/aapt/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --non-constant-id -M $t/aapt/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$extra" -F $t/resources.ap_
# Robolectric reads the linked manifest: put the actions' '-' back into its string pool, same length.
mkdir -p $t/aapt/bin && (cd $t/aapt/bin && unzip -qo ../../resources.ap_ AndroidManifest.xml)
for a in $(sed -n 's/.*<action android:name="\([^"]*-[^"]*\)".*/\1/p' src/main/AndroidManifest.xml); do
  A="$a" perl -0777 -pi -e 'for my $w ($ENV{A}, join("\0", split //, $ENV{A})) { (my $s = $w) =~ s/-/_/g; s/\Q$s\E/$w/g }' $t/aapt/bin/AndroidManifest.xml
done
(cd $t/aapt/bin && jar uMf ../../resources.ap_ AndroidManifest.xml)
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.veltelor.lightingsimulation
P
