/* Stand-in for the product's libcryptox and libsslx, which CryptoProfile loads before libstrongbox: empty, as libstrongbox links the system libcrypto. */
int strongbox_placeholder;
