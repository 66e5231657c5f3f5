/*
 * Turns a queued transfer file into the command that performs it.
 */
package com.pelsavio.safesync.core.provider;

interface CommandFactory {
    AbstractCommand createCommand(TransferFile file);
}
