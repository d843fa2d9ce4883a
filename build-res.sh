#!/usr/bin/env bash
# Unpack the AARs Maven copied to target/aar-files, put their classes on the class path,
# compile all resources with Debian's aapt (v1) and write Robolectric's test_config.properties.
# Usage: build-res.sh <project.basedir> <project.build.directory> <android-all.jar>
set -euo pipefail
BASE=${1:-$(cd "$(dirname "$0")" && pwd)}
T=${2:-$BASE/target}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
ANDROID_ALL=${3:?path of the android-all jar}
APP_PKG=com.obritra.qrscanner
EXTRA_APP_PKGS=app.scanner            # more packages of our own that get an identical R

command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$T/aars" "$T/generated-sources/r" "$T/generated-test-config"
mkdir -p "$T/aars" "$T/generated-sources/r" "$T/generated-test-config/com/android/tools" "$T/classes" "$T/test-classes"

# Rewrite aapt2-only syntax in library resources into what aapt v1 understands.
fix_res() {
  local res=$1
  # 1. <macro name="n">v</macro> (aapt2, material >= 1.7): inline every @macro/n, drop the definitions
  if grep -rqs '<macro ' "$res"/values*/; then
    RES="$res" perl -0777 -i -pe '
      BEGIN { our %m; for my $f (glob($ENV{RES}."/values*/*.xml")) { open my $h, "<", $f; local $/; my $t = <$h>;
              while ($t =~ m{<macro name="([^"]+)">([^<]*)</macro>}g) { $m{$1} = $2 } } }
      our %m; for my $i (1..5) { s{\@macro/([A-Za-z0-9_.]+)}{exists $m{$1} ? $m{$1} : "\@macro/$1"}ge }
      s{\s*<macro name="[^"]+">[^<]*</macro>}{}g;' $(grep -rls 'macro' "$res")
  fi
  find "$res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r perl -0777 -i -pe '
    # 2. <id name="x"/> shorthand (aapt2) -> <item type="id" name="x"/>
    s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<id name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
    # 3. a format on a reference to a framework attr inside declare-styleable: aapt v1 calls it a redefinition
    s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g;
    s{<attr name="(android:[^"]+)" format="[^"]*"}{<attr name="$1"}g;
    # 4. <dimen>30%</dimen> is a fraction, which aapt v1 only takes as <item type="dimen">
    s{<dimen name="([^"]+)">\s*([0-9.]+%p?)\s*</dimen>}{<item name="$1" type="dimen">$2</item>}g;'
}

# The framework-res.apk Debian ships is API 29; newer libraries name API 30-35 framework resources
# (android:lStar, @android:color/system_neutral1_600, ...). Build a small extra "android" package (aapt -x gives
# it package id 0x01) holding every public resource of android.R in android-all (API 35) that framework-res lacks,
# under its real id, and link against both. aapt warns ("entry count inconsistent") but resolves the names.
make_framework_extras() {
  local out=$T/framework-extras
  mkdir -p "$out/res/values"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$out/AndroidManifest.xml"
  aapt d resources "$FW" | sed -n 's/^ *resource 0x[0-9a-f]* android:\([a-z]*\/[^:]*\):.*/\1/p' | sort -u > "$out/have.txt"
  local classes=() t
  for t in attr color dimen string style drawable integer bool id; do classes+=("android.R\$$t"); done
  javap -constants -cp "$ANDROID_ALL" "${classes[@]}" | HAVE="$out/have.txt" OUT="$out/res/values/values.xml" perl -ne '
    BEGIN { open my $h, "<", $ENV{HAVE}; while (<$h>) { chomp; $have{$_} = 1 } }
    if (/^public final class android\.R\$(\w+)/) { $type = $1; next }
    next unless /public static final int (\w+) = (-?\d+);/;
    my ($name, $id) = ($1, $2); $name =~ tr/_/./ if $type eq "style";
    next if $have{"$type/$name"};
    my %v = (attr => qq{<attr name="$name"/>}, color => qq{<color name="$name">#00000000</color>},
             dimen => qq{<dimen name="$name">0dp</dimen>}, string => qq{<string name="$name"></string>},
             style => qq{<style name="$name"/>}, drawable => qq{<drawable name="$name">#00000000</drawable>},
             integer => qq{<integer name="$name">0</integer>}, bool => qq{<bool name="$name">false</bool>},
             id => qq{<item type="id" name="$name"/>});
    push @val, "  $v{$type}\n";
    push @pub, sprintf(qq{  <public type="%s" name="%s" id="0x%08x"/>\n}, $type, $name, $id);
    END { open my $o, ">", $ENV{OUT}; print $o "<resources>\n", @val, @pub, "</resources>\n"; }'
  aapt package -f -x -M "$out/AndroidManifest.xml" -S "$out/res" -F "$out/framework-extras.apk"
  echo "$out/framework-extras.apk"
}
FW_EXTRAS=$(make_framework_extras)

res_args=(-S "$BASE/src/main/res")
pkgs=("$EXTRA_APP_PKGS")
for f in "$T"/aar-files/all/*.aar; do
  n=$(basename "$f" .aar)
  d="$T/aars/$n"
  mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  if [ -f "$T/aar-files/main/$n.aar" ]; then dest="$T/classes"; main=1; else dest="$T/test-classes"; main=0; fi
  # AAR code: classes.jar and libs/*.jar go straight into the class output dirs
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$dest"; done
  if [ $main = 1 ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    fix_res "$d/res"
    res_args+=(-S "$d/res")
  fi
done
# R classes are needed for every library package whose R some library class reads (androidx.core.R$styleable, ...):
# scan the class files' constant pools for "pkg/R$type" and keep the names that are some AAR's manifest package.
sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T"/aars/*/AndroidManifest.xml | sort -u > "$T/aar-packages.txt"
for j in "$T"/aars/*/classes.jar; do unzip -p "$j" 2>/dev/null | grep -aoE '[a-z][a-z0-9_]*(/[a-z][a-z0-9_]*)+/R\$[a-z]+' || true; done \
  | sed 's#/R\$.*##; s#/#.#g' | sort -u | comm -12 - "$T/aar-packages.txt" > "$T/r-packages.txt"
pkgs+=($(cat "$T/r-packages.txt"))
extra=$(IFS=:; echo "${pkgs[*]}")

# aapt v1 rejects @id/x used before (or without) an @+id/x in the same pass: pre-declare every @+id as an id resource
mkdir -p "$T/generated-res/values"
{ echo '<resources>'
  for r in "${res_args[@]}"; do [ "$r" = -S ] || grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$r" || true; done \
    | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$T/generated-res/values/aapt1_ids.xml"
res_args+=(-S "$T/generated-res")

# aapt prints thousands of harmless warnings about the two-part "android" package: filter them out
if ! aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" -I "$FW_EXTRAS" \
  "${res_args[@]}" \
  -J "$T/generated-sources/r" \
  --custom-package "$APP_PKG" --extra-packages "$extra" \
  -F "$T/resources.ap_" 2>&1 | { grep -vE 'ResourceType W .*(beyond type entryCount|entry count inconsistent|larger than entry count)|Package not found for resource #0101|^$' || true; }
then echo "aapt failed" >&2; exit 1; fi

cat > "$T/generated-test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$BASE/src/main/assets
android_custom_package=$APP_PKG
PROPS
