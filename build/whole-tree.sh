#!/usr/bin/env bash
# Compiles the whole tree (all of src/main/java and stubs/java, without the include list) into a
# scratch folder and prints how many errors each folder still has. Usage: build/whole-tree.sh [-v]
# (-v also prints the full javac output). Runs `mvn generate-sources` first (AARs, R classes); a lock
# keeps several runs in one checkout from regenerating target/ under each other.
set -uo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
out=$(mktemp -d)
(
  flock -x 9
  mvn -q generate-sources dependency:build-classpath -Dmdep.includeScope=compile \
    -Dmdep.outputFile=target/compile-classpath.txt > "$out/mvn.log" 2>&1 \
    || { echo "generate-sources failed (the R classes may be stale):"; grep -E 'ERROR|error' "$out/mvn.log" | head -20; }
) 9> target/.whole-tree.lock
find src/main/java stubs/java target/generated-sources/r target/generated-sources/apklib -name '*.java' 2>/dev/null > "$out/files"
(
  flock -s 9
  javac -d "$out/classes" -cp "target/classes:$(cat target/compile-classpath.txt)" -source 8 -target 8 \
    -encoding UTF-8 -proc:none -nowarn -Xlint:-options -Xmaxerrs 100000 @"$out/files" > "$out/log" 2>&1
) 9> target/.whole-tree.lock
[ "${1:-}" = -v ] && cat "$out/log"
grep -oE '^[^ :]+\.java:[0-9]+: error' "$out/log" | sed -E 's|/[^/]+\.java:.*||' | sort | uniq -c | sort -k2
echo "total: $(grep -cE '^[^ :]+\.java:[0-9]+: error' "$out/log") errors in $(grep -oE '^[^ :]+\.java' "$out/log" | sort -u | wc -l) files"
rm -rf "$out"
