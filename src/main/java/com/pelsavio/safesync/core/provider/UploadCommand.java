/*
 * Uploads one transfer file in three numbered stages. First, optional compression and encryption
 * write temporary files. Next, HEAD requests pick a free destination URL. Last, a PUT sends the
 * file, with progress reported through UploadProgressCallback. The stage field records how far the
 * upload got, so onCancelled knows whether a remote file may exist and must be deleted. The
 * cancelled flag is checked between stages, and temporary files made by compression or encryption
 * are deleted after the PUT or on cancel.
 */
package com.pelsavio.safesync.core.provider;

import android.annotation.SuppressLint;
import android.net.Uri;

import com.pelsavio.safesync.core.exception.SboxException;
import com.pelsavio.safesync.core.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;


@SuppressLint({"DefaultLocale"})
final class UploadCommand extends AbstractCommand {
    private TransferProvider.PictureQuality quality;
    private boolean compressed;
    // 0 before performTransfer starts, 1 while compressing, 2 while encrypting and probing, and 3
    // while uploading. Only values above 2 make onCancelled send a delete.
    private int stage;
    private String encryptSuffix;
    private String uploadUrl;
    private String sourcePath;
    TransferProgressListener progressListener;
    TransferFile uploadFile;

    UploadCommand(final TransferFile transferFile,
                  final TransferProvider.PictureQuality quality,
                  final TransferListener transferListener,
                  final TransferProgressListener progressListener) {
        super(transferListener, transferFile);

        this.quality = null;
        this.compressed = false;
        this.stage = 0;
        this.encryptSuffix = null;
        this.uploadUrl = null;
        this.uploadFile = transferFile;
        this.quality = quality;
        this.sourcePath = transferFile.getSourceUrl();
        this.progressListener = progressListener;
        this.encryptSuffix = CoreFacade.getInstance().getFileSuffix();
        // The first URL uses the unnumbered name, and the HEAD loop may replace it later.
        this.uploadUrl = this.buildUploadUrl(this.getUploadFileName());
    }

    @Override
    protected void performTransfer() throws Exception {
        SyncLog.info("UploadCommand", String.format("(%s) run upload url(%s)", this.name, this.uploadUrl));

        this.stage = 1;

        // compress.
        if (this.quality != null && !this.quality.equals(TransferProvider.PictureQuality.Original)) {
            final String compressedPath = new ImageCompressor(this.quality).compress(this.sourcePath);
            if (compressedPath == null) {
                SyncLog.error("UploadCommand", String.format("(%s) compress file fail", this.name));

                throw new ErrorException("compress file fail", 11110);
            }
            this.sourcePath = compressedPath;
            this.compressed = true;
        }

        File file = new File(sourcePath);
        if (this.cancelled) {
            throw new ErrorException("interrupt by cancel", 11090);
        }

        this.stage = 2;

        // encrypt.
        if (this.uploadFile.isEncrypt() && !FileUtils.isSboxFile(this.sourcePath)) {
            try {
                final String encryptPath = this.localStore.encryptFile(this.sourcePath);
                if (this.compressed && file.exists()) {
                    file.delete();
                }
                file = new File(encryptPath);
                this.sourcePath = encryptPath;
                this.compressed = true;
            } catch (SboxException e) {
                e.printStackTrace();
                SyncLog.error("UploadCommand", String.format("(%s) encrypt file fail", this.name));
                throw new ErrorException("encrypt file fail", 10196);
            }
        }
        if (this.cancelled) {
            throw new ErrorException("interrupt by cancel", 11090);
        }

        // check & get available upload url; on conflict a numbered name is tried.
        for (int retryCount = 1; retryCount <= 501; ++retryCount) {
            try {
                final HttpResponse response = this.httpManager.request(HttpManager.METHOD.HEAD, this.name, this.uploadUrl);

                ErrorException err;
                // A 200 reply whose Last-Modified is the epoch time counts as a partial file, code
                // 11112, which the catch below accepts as a usable URL.
                if (response.getStatusCode() == 200 && FileUtils.isEpochTime((String) response.getHeaders().get("Last-Modified"))) {
                    err = new ErrorException("partial file", 11112);
                } else {
                    err = this.toHttpError(response.getStatusCode());
                }
                if (err != null) {
                    throw err;
                }

                // generate a new url
                if (retryCount != 501) {
                    this.uploadUrl = this.buildUploadUrl(FileUtils.buildNumberedName(this.getUploadFileName(), String.valueOf(retryCount)));
                    SyncLog.warn("UploadCommand", String.format("(%s) conflict to gen new mUploadUrl(%s)", this.name, this.uploadUrl));
                    continue;
                } else {
                    // After the last try the plain name is restored and the code falls through to
                    // break, so the PUT goes to the unnumbered URL.
                    this.uploadUrl = this.buildUploadUrl(this.getUploadFileName());
                    SyncLog.error("UploadCommand", String.format("(%s) conflict and over max retry to gen mUploadUrl(%s)", this.name, this.uploadUrl));
                }
            } catch (ErrorException e) {
                if (e.getCode() == 11112 || e.getCode() == 11108) {
                    SyncLog.info("UploadCommand", String.format("(%s) run new mUploadUrl(%s)", this.name, this.uploadUrl));
                } else {
                    SyncLog.error("UploadCommand", String.format("(%s) HEAD ErrorException(%d)", this.name, e.getCode()));
                    throw e;
                }
            } catch (Exception ex) {
                SyncLog.error("UploadCommand", String.format("(%s) HEAD Exception(%s)", this.name, ex.toString()));
                throw ex;
            }
            // Reached only after an accepted error or the final try, because a name found taken
            // continues the loop instead.
            break;
        }
        if (this.cancelled) {
            throw new ErrorException("interrupt by cancel", 11090);
        }

        this.stage = 3;

        // http: file put upload.
        try {
            final UploadProgressCallback callback = new UploadProgressCallback(this);
            final HttpResponse response = this.httpManager.requestWithFile(HttpManager.METHOD.PUT, this.name, this.uploadUrl, null, file, callback);
            final ErrorException err = this.toHttpError(response.getStatusCode());
            if (err != null) {
                throw err;
            }
            // Temporary files are deleted both after a successful PUT and in the catch, so neither
            // path leaves them on disk.
            if (this.compressed) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SyncLog.error("UploadCommand", String.format("(%s) PUT Exception(%s)", this.name, e.toString()));

            if (this.compressed) {
                file.delete();
            }

            if (e instanceof IOException) {
                // A missing local file becomes code 11108, and all other exceptions are rethrown
                // unchanged.
                if (e instanceof FileNotFoundException) {
                    throw new ErrorException("file not found", 11108);
                }
                throw e;
            }

            throw e;
        }
    }

    @Override
    protected void onCancelled() {
        if (this.compressed) {
            final File file = new File(this.sourcePath);
            if (file.exists()) {
                file.delete();
            }
        }
        // remove what may already have been uploaded
        if (this.stage > 2) {
            DeleteCommand cmd = new DeleteCommand(null, this.uploadUrl);
            cmd.setMaxRetries(1);

            final Thread t = new Thread(new CommandRunner(this, cmd));
            try {
                t.start();
                t.join(10000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private String getUploadFileName() {
        // The suffix is added only when the lower-cased name does not already end with it. For
        // example, with suffix .enc, a.txt becomes a.txt.enc and A.ENC is left as is.
        if (this.uploadFile.isEncrypt() && !this.uploadFile.getFullName().toLowerCase().endsWith(this.encryptSuffix)) {
            return this.uploadFile.getFullName() + this.encryptSuffix;
        }
        return this.uploadFile.getFullName();
    }

    private String buildUploadUrl(final String fileName) {
        // Only the file name is URI-encoded; the folder URL is used as given, so it must already
        // end with a separator.
        return this.uploadFile.getDestinedFolderUrl() + Uri.encode(fileName);
    }
}
