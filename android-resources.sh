#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the support-library AARs that
# maven-dependency-plugin copied to target/aar, puts their classes on the class path,
# runs aapt over the app's and the AARs' resources to make the R classes and
# target/resources.ap_, tells Robolectric where they are, and makes the https key that
# the stand-in server (stubs/server) uses and the tests trust.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/aar-unpacked $t/classes $t/test-classes/com/android/tools $t/generated-sources/r

res_args=()
packages=()
for aar in $t/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar-unpacked/$name
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
    fi
    # Robolectric's androidx.test AARs serve the tests only.
    case $name in androidx.test.*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    unzip -qq -o "$dir/classes.jar" -x 'META-INF/*' -d $out 2>/dev/null || true
    [ $out = $t/classes ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=videomaker.livetrainstatus
EOF

if [ ! -f $t/railway.p12 ]; then
    keytool -genkeypair -alias railway -keyalg RSA -keysize 2048 -validity 3650 -dname CN=railway \
        -storetype PKCS12 -keystore $t/railway.p12 -storepass changeit -keypass changeit \
        -ext SAN=dns:api.confirmtkt.com,dns:api.indianrails.in,dns:enquiry.indianrail.gov.in,dns:backup.example,dns:www.irctc.co.in \
        >/dev/null 2>&1
fi
