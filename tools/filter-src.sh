#!/usr/bin/env bash
# filter-src.sh SRC EXCLUDE_LIST OUT
# Copies the source tree SRC into OUT, leaving out the files that EXCLUDE_LIST names (one path under SRC
# a line; '#' starts a comment). The build compiles OUT: a file joins the build once it leaves the list.
set -euo pipefail
src=$1 list=$2 out=$3
rm -rf "$out" && mkdir -p "$out"
(cd "$src" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort) > "$out.all"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$list" | { grep -v '^$' || true; } | sort -u > "$out.excluded"
comm -23 "$out.all" "$out.excluded" | (cd "$src" && xargs -r cp --parents -t "$out")
echo "filter-src: $(comm -23 "$out.all" "$out.excluded" | wc -l) files compiled, $(wc -l < "$out.excluded") excluded"
