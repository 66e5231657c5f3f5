package com.pelsavio.safesync4biz.base;

public enum BaseViewerLoader$ViewerLoaderState {
    INIT, // initial
    LOADING,
    SUCC,
    FILE_NOT_FOUND, // file not found
    NO_NETWORK, // no network
    SBOX_DISABLE,
    DECRYPTED_FAIL,
    DECODE_FAIL
}
