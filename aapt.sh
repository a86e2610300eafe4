#!/usr/bin/env bash
# Run by the pom (generate-sources) once the AARs are in target/aar/{main,test}: classes.jar -> target/classes
# (test AARs: target/test-classes); src/main/res + AAR res/ -> aapt -> target/app.ap_ + R.java (app + one per
# AAR package); com/android/tools/test_config.properties tells Robolectric to load app.ap_.
set -euo pipefail
B=$(cd "${1:-.}" && pwd); T="$B/target"; M="$B/src/main/AndroidManifest.xml"
APP_PKG=$(grep -o 'package="[^"]*"' "$M" | head -1 | cut -d'"' -f2)
FW=/usr/share/android-framework-res/framework-res.apk   # API 29
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  if [ "$(id -u)" != 0 ]; then echo "aapt.sh: run: sudo apt-get install -y aapt android-framework-res" >&2; exit 1; fi
  echo "aapt.sh: installing aapt android-framework-res" >&2
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi
GEN="$T/generated-sources/aapt"; X="$T/aar/x"
rm -rf "$GEN" "$X"; mkdir -p "$GEN" "$X" "$T/classes" "$T/test-classes"

# aapt2-only syntax in AAR res/ that aapt (v1) rejects: <id> -> <item type="id">; % in <dimen> -> <item
# type="dimen">; no format= on android: attrs; @id/ -> @+id/ (forward refs); <macro> expanded.
FIX='use strict; use File::Find; my (%m, @f);
find(sub { push @f, $File::Find::name if /\.xml$/ }, $ARGV[0]);
for my $f (@f) { open my $h, "<", $f; local $/; my $t = <$h>; $m{$1} = $2 while $t =~ m{<macro name="([^"]+)">([^<]*)</macro>}g }
for my $f (@f) {
  open my $h, "<", $f; local $/; my $t = <$h>; close $h; my $o = $t;
  $t =~ s{<macro name="[^"]+">[^<]*</macro>\s*}{}g;
  for (1..5) { $t =~ s{\@macro/(\w+)}{$m{$1} // "\@macro/$1"}ge }
  $t =~ s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
  $t =~ s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item name="$1" type="dimen">$2</item>}g;
  $t =~ s{(<attr\b[^>]*>)}{my $a = $1; $a =~ s/\s+format="[^"]*"// if $a =~ /name="android:/; $a}ge;
  $t =~ s{="\@id/}{="\@+id/}g unless $f =~ m{/values[^/]*/};
  if ($t ne $o) { open my $w, ">", $f; print $w $t; close $w }
}'

res=(); pkgs=(); rfiles=(); assets=(); [ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")
for scope in main test; do
  out="$T/classes"; [ "$scope" = test ] && out="$T/test-classes"
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    [ "$scope" = test ] && [ -e "$T/aar/main/$(basename "$aar")" ] && continue
    d="$X/$(basename "$aar" .aar)"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi; done
    [ "$scope" = main ] || continue
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    rfiles+=("$d/R.txt"); [ -f "$d/R.txt" ] || : > "$d/R.txt"
    if [ -d "$d/res" ]; then   # API 31+ resources need a newer framework-res than API 29: drop them
      find "$d/res" -mindepth 1 -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[1-9]|[4-9][0-9])' -exec rm -rf {} +
      perl -e "$FIX" "$d/res"; res+=(-S "$d/res")
    fi
    if [ -n "$(ls -A "$d/assets" 2>/dev/null)" ]; then assets+=(-A "$d/assets"); fi
  done
done

# androidx.core >= 1.7 declares android:lStar (API 31) in a styleable: a second -I, a tiny "android"
# package holding just that attribute at its real public id (android.R.attr.lStar = 0x01010647).
C="$T/aar/android-compat"; mkdir -p "$C/res/values"
echo '<manifest package="android"/>' > "$C/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
  > "$C/res/values/values.xml"
aapt package -f -x -M "$C/AndroidManifest.xml" -S "$C/res" -F "$C.apk"

if ! aapt package -f -m --auto-add-overlay -I "$FW" -I "$C.apk" -M "$M" -S "$B/src/main/res" "${res[@]}" \
    "${assets[@]}" --extra-packages com.ellaren -J "$GEN" -F "$T/app.ap_" --output-text-symbols "$T" > "$T/aapt.log" 2>&1; then
  grep -v '^ResourceType W' "$T/aapt.log" >&2; exit 1
fi
# One R class per AAR package: the symbols of its R.txt, with the app's final ids (like AGP; unlike
# --extra-packages, which writes ~80 full copies of the app's R: 20x the javac work, +40 s here).
declare -A rtxt
for i in "${!pkgs[@]}"; do [ "${pkgs[$i]}" != "$APP_PKG" ] && rtxt[${pkgs[$i]}]+=" ${rfiles[$i]}"; done
for pkg in "${!rtxt[@]}"; do
  mkdir -p "$GEN/${pkg//.//}"
  awk -v pkg="$pkg" 'FNR == NR { line[$2 " " $3] = $0; next }
    { k = $2 " " $3; if (!(k in line) || seen[k]++) next; split(line[k], f, " ")
      if (!(f[2] in body)) order[++n] = f[2]
      body[f[2]] = body[f[2]] "    public static final " f[1] " " f[3] " = " (f[1] == "int" ? f[4] : substr(line[k], index(line[k], "{"))) ";\n" }
    END { print "package " pkg ";\n\npublic final class R {"
          for (i = 1; i <= n; i++) print "  public static final class " order[i] " {\n" body[order[i]] "  }"; print "}" }' \
    "$T/R.txt" ${rtxt[$pkg]} > "$GEN/${pkg//.//}/R.java"
done

mkdir -p "$T/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' "$T/app.ap_" "$M" "$APP_PKG" \
  > "$T/test-classes/com/android/tools/test_config.properties"
echo "aapt.sh: $(ls "$T/aar/main" | wc -l) app AARs, $(ls "$T/aar/test" 2>/dev/null | wc -l) test AARs, R.java for ${#rtxt[@]} AAR packages"
