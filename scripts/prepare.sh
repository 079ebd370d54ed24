#!/usr/bin/env bash
# Run by the Maven build at generate-sources: unpacks the support-library AARs (their classes into
# target/classes), makes R and target/resources.ap_ with aapt, and builds libEditFilters.so.
# Argument: the running JDK's home (for the JNI headers).
set -euo pipefail
JDK=${1:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
T=${2:-target}
mkdir -p $T/classes $T/generated-sources/r $T/native $T/aar-res
res_args=()
packages=()
for aar in $T/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d $T/classes
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=()
[ ${#packages[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" "${extra[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk "${assets[@]}" -F $T/resources.ap_
g++ -O2 -ffp-contract=off -shared -fPIC -I"$JDK/include" -I"$JDK/include/linux" -I/usr/include/opencv4 \
  src/main/cpp/*.cpp -o $T/native/libEditFilters.so
