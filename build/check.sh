#!/usr/bin/env bash
# Developer check: compiles every source (src/main/java, stubs, generated R) with javac into a private folder,
# without touching target/classes, and prints the errors; an optional grep pattern keeps only matching files' errors.
# Usage: bash build/check.sh [path-pattern]      (run `mvn -q generate-sources` once first)
cd "$(dirname "$0")/.."
[ -f target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >/dev/null
out=$(mktemp -d)
find src/main/java stubs target/generated-sources/r -name '*.java' > "$out/files"
[ -d src/test/java ] && find src/test/java -name '*.java' >> "$out/files"
javac -nowarn -XDshould-stop.ifError=FLOW -Xmaxerrs 100000 -encoding UTF-8 --release 17 -d "$out/classes" \
  -cp "$(cat target/cp.txt):target/aar/classes:target/aar/test-classes" @"$out/files" > "$out/log" 2>&1
if [ -n "${1:-}" ]; then
  awk -v p="$1" '/^[^ ].*\.java:[0-9]+: (error|warning)/{keep = ($0 ~ p)} keep' "$out/log"
  echo "errors matching: $(grep -E '\.java:[0-9]+: error' "$out/log" | grep -cE "$1")   total: $(grep -cE '\.java:[0-9]+: error' "$out/log")"
else
  cat "$out/log"
fi
rm -rf "$out"
