package com.minezo.strongbox;

/**
 * One footer entry of a .spt file: a user the file is shared with, that user's key id and the session
 * key encrypted with that user's public key. The profile that reads or writes the entry fills it in.
 */
class ProfileState {
    /** User name, userNameSize bytes. */
    byte[] profileBuffer;
    /** Key id, 65 bytes. */
    byte[] publicKeyBuffer;
    /** Encrypted session key, 256 bytes. */
    byte[] sharedSecretBuffer;
    String username;
    /** The key id as text. */
    String token;

    ProfileState(CryptoProfile profile) {
    }
}
