package com.minezo.strongbox;

/**
 * The header of a .spt file: the raw header bytes and the fields read from or written to them.
 * Building it also sets CryptoProfile's header layout for the profile's format version (the field
 * offsets, headerSize and footerEntrySize), so the profile's version, ownerFieldSize, userNameSize and
 * secondNameSize must be set before.
 *
 * Layout: magic "SBOX" (4), version major and minor (2), [0.4: salt (8)], footer offset (ownerFieldSize,
 * little-endian), flag (1), [0.4: HMAC (64)], owner entry: user name (userNameSize), key id (65),
 * encrypted session key (256), [0.3 and later: second entry: user name (secondNameSize), key id (65),
 * encrypted session key (256)]. Each footer entry is laid out like the owner entry.
 */
class ProfileBuffers {
    /** The whole header, headerSize bytes. */
    byte[] message;
    /** The magic "SBOX". */
    byte[] lengthPrefix;
    /** The footer offset, little-endian. */
    byte[] counter;
    byte[] flag;
    /** The salt of the mask (0.4). */
    byte[] extendedCounter;
    /** The HMAC of the encrypted data (0.4). */
    byte[] extendedKey;
    /** Owner entry: user name, key id and encrypted session key. */
    byte[] encryptedKey;
    byte[] peerPublicKey;
    byte[] sharedSecret;
    /** Second entry (0.3 and later, else null): user name, key id and encrypted session key. */
    byte[] salt;
    byte[] publicKey;
    byte[] secretKey;
    /** Format version, major and minor. */
    int sessionIndex;
    int sequence;
    /** Owner's user name and key id. */
    String clientId;
    String serverId;
    /** Second entry's user name and key id. */
    String userName;
    String password;

    ProfileBuffers(CryptoProfile profile) {
        boolean hasSaltAndHmac = profile.versionMajor > 0 || profile.versionMinor >= 4;
        boolean hasSecondEntry = profile.versionMajor > 0 || profile.versionMinor >= 3;

        profile.computeOffsets();
        CryptoProfile.footerEntrySize = CryptoProfile.userNameSize + 65 + 256;
        int size = 4 + 2 + CryptoProfile.ownerFieldSize + 1 + CryptoProfile.footerEntrySize;
        if (hasSaltAndHmac) {
            size += 8 + 64;
        }
        if (hasSecondEntry) {
            size += CryptoProfile.secondNameSize + 65 + 256;
        }
        CryptoProfile.headerSize = size;

        message = new byte[size];
        lengthPrefix = new byte[4];
        counter = new byte[CryptoProfile.ownerFieldSize];
        flag = new byte[1];
        extendedCounter = new byte[8];
        extendedKey = new byte[64];
        encryptedKey = new byte[CryptoProfile.userNameSize];
        peerPublicKey = new byte[65];
        sharedSecret = new byte[256];
        if (hasSecondEntry) {
            salt = new byte[CryptoProfile.secondNameSize];
            publicKey = new byte[65];
            secretKey = new byte[256];
        }
    }

    /**
     * Store the footer offset in counter, little-endian.
     */
    void writeCounter(long value) {
        for (int i = 0; i < counter.length; i++) {
            counter[i] = (byte) (value >>> (8 * i));
        }
    }
}
