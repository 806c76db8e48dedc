#!/usr/bin/env bash
# Compiles the whole tree (all of src/main/java and stubs/java, without the include list) into a
# scratch folder and prints how many errors each folder still has. Usage: build/whole-tree.sh [-v]
# (-v also prints the full javac output). Needs the AARs and R classes: runs `mvn generate-sources`.
set -uo pipefail
cd "$(dirname "$0")/.."
out=$(mktemp -d)
mvn -q generate-sources dependency:build-classpath -Dmdep.includeScope=compile \
  -Dmdep.outputFile=target/compile-classpath.txt >/dev/null || { echo "generate-sources failed"; exit 1; }
find src/main/java stubs/java target/generated-sources/r -name '*.java' 2>/dev/null > "$out/files"
javac -d "$out/classes" -cp "target/classes:$(cat target/compile-classpath.txt)" -source 8 -target 8 \
  -encoding UTF-8 -proc:none -nowarn -Xlint:-options -Xmaxerrs 100000 @"$out/files" > "$out/log" 2>&1
[ "${1:-}" = -v ] && cat "$out/log"
grep -oE '^[^ :]+\.java:[0-9]+: error' "$out/log" | sed -E 's|/[^/]+\.java:.*||' | sort | uniq -c | sort -k2
echo "total: $(grep -cE '^[^ :]+\.java:[0-9]+: error' "$out/log") errors in $(grep -oE '^[^ :]+\.java' "$out/log" | sort -u | wc -l) files"
rm -rf "$out"
