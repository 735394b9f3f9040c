#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class paths and
# runs Debian's aapt once, so that the app's R, the libraries' R and the resource apk agree.
# Args: basedir target aars-dir r-dir res-apk test-aar-classes
set -euo pipefail
base=$1 target=$2 aars=$3 rdir=$4 apk=$5 testclasses=$6
mkdir -p "$target/classes" "$testclasses" "$rdir" "$target/aar"
res=() pkgs=()
for aar in "$aars"/*.aar; do
	name=$(basename "$aar" .aar)
	dir="$target/aar/$name"
	rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
	case "$name" in
		androidx.test*) dest=$testclasses ;;
		*) dest="$target/classes"
			[ -d "$dir/res" ] && res+=(-S "$dir/res")
			pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
			[ -n "$pkg" ] && pkgs+=("$pkg") ;;
	esac
	for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
		[ -f "$jar" ] && { unzip -q -o "$jar" -d "$dest" -x "META-INF/*" || [ $? -eq 11 ]; }
	done
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -J "$rdir" -F "$apk" "${assets[@]}"
conf="$target/test-classes/com/android/tools"
mkdir -p "$conf"
cat > "$conf/test_config.properties" <<CONF
android_resource_apk=$apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.norrorix.ly.store
CONF
