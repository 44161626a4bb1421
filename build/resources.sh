#!/usr/bin/env bash
# Runs in generate-sources (maven-antrun): unpacks the AARs Maven resolved into target/aar-files,
# puts their classes into target/classes, links the app's and the libraries' resources with aapt
# (R for the app, com.tallevo.tradehawk and each library package), and prepares the stand-in server's
# key, trust store and hosts file.
set -eu
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r" "$T/r-all"
mkdir -p "$T/aar" "$T/classes" "$T/r-all" "$T/test-classes/com/android/tools"
res_args=()
packages=com.tallevo.tradehawk
for aar in "$T"/aar-files/*.aar; do
  dir="$T/aar/$(basename "$aar" .aar)"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$(realpath "../../../$aar")")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$T/classes" && jar xf "$(realpath "../../$jar")" && rm -rf META-INF/MANIFEST.MF)
  done
  # the old support library's resources repeat androidx core's under other formats: its classes read them from R
  case "$dir" in *support-compat-*|*support-core-utils-*) ;; *)
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res") ;; esac
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$T/r-all" -F "$T/resources.ap_" --extra-packages "$packages"
# the libraries' R classes are compiled here once; the app's two stay sources for kotlinc and javac
javac -nowarn -encoding UTF-8 -d "$T/classes" $(find "$T/r-all" -name R.java | grep -v /com/tallevo/)
mkdir -p "$T/generated-sources/r/com"
mv "$T/r-all/com/tallevo" "$T/generated-sources/r/com/"
echo "android_resource_apk=$(realpath "$T/resources.ap_")" > "$T/test-classes/com/android/tools/test_config.properties"

# The stand-in server answers for the hosts the app names; the JVM that runs the app maps them here.
printf '127.0.0.1 localhost\n%s api.tradier.com cloud.iexapis.com api.iextrading.com\n' "${STANDIN_ADDRESS:-127.0.0.1}" > "$T/hosts"
if [ ! -f "$T/stand-in.p12" ]; then
  keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.tradier.com \
    -ext SAN=dns:api.tradier.com,dns:cloud.iexapis.com,dns:api.iextrading.com \
    -storetype PKCS12 -keystore "$T/stand-in.p12" -storepass stand-in -keypass stand-in >/dev/null 2>&1
  keytool -exportcert -alias stand-in -keystore "$T/stand-in.p12" -storepass stand-in -file "$T/stand-in.cer" >/dev/null 2>&1
  rm -f "$T/trust.p12"
  keytool -importcert -noprompt -alias stand-in -file "$T/stand-in.cer" -storetype PKCS12 -keystore "$T/trust.p12" \
    -storepass stand-in >/dev/null 2>&1
fi
