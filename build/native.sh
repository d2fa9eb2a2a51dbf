#!/usr/bin/env bash
# Build step run by Maven (generate-sources): builds the stand-in of the Hercules native library
# (stubs/com/galvivo/hercules/Hercules.c) with the machine's gcc into target/native, the folder
# the tests' java.library.path names.
set -euo pipefail
cd "$(dirname "$0")/.."
src=stubs/com/galvivo/hercules/Hercules.c
out=target/native/libHercules.so
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p target/native
[ "$out" -nt "$src" ] || gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out" "$src"
