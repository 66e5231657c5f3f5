#!/bin/sh
# Builds the stand-in for the product's native crypto libraries into the directory given:
# libstrongbox.so (the CryptoProfile natives, on OpenSSL's libcrypto) and the empty libcryptox.so
# and libsslx.so that CryptoProfile also loads. jni.h comes from JAVA_HOME, else from javac's JDK.
set -e
OUT=$1
SRC=$(dirname "$0")
if [ ! -f "$JAVA_HOME/include/jni.h" ]; then
  JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
fi
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o "$OUT/libstrongbox.so" "$SRC/strongbox.c" -lcrypto
gcc -shared -fPIC -o "$OUT/libcryptox.so" "$SRC/placeholder.c"
gcc -shared -fPIC -o "$OUT/libsslx.so" "$SRC/placeholder.c"
