/*
 * Reads, writes and shares ".spt" containers: a fixed-size header (magic, version, salt, footer
 * offset, flag, HMAC, an owner slot and a second user slot), an AES-CTR encrypted data section,
 * and then one footer entry per user the file is shared with. The constructor parses an existing
 * container into a ProfileBuffers header and a list of ProfileState footers, or sets up default
 * 0.4 sizes when it is given a plain file to encrypt. encryptFile, decryptFile and shareWithUser
 * then call the native crypto functions, while applyMask XOR-masks header and footer fields with a
 * keystream derived from the salt. Layout sizes and offsets are static, so opening any file resets
 * them for every instance.
 */
package com.minezo.strongbox;

import com.minezo.strongbox.exception.StrongboxException;
import com.minezo.strongbox.exception.StrongboxFileCorruptedException;
import com.minezo.strongbox.exception.StrongboxFileFormatNotSupportedException;
import com.minezo.strongbox.exception.StrongboxUserNotAuthorizedException;
import com.minezo.strongbox.path.PathSplitter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;
import java.util.UUID;

/**
 * Each instance is bound to one file path. The header object and the footer list it builds are
 * read by every crypto method, so release must only be called once the instance is no longer used.
 */
public class CryptoProfile {
    /**
     * For a ".spt" path this is the container that decryptFile and shareWithUser read; for any
     * other path it is the plaintext source that encryptFile reads.
     */
    private String filePath;
    /**
     * Holds one ProfileState per footer entry, in file order; findUserIndex returns positions in
     * this list and decryptFile indexes into it.
     */
    private ArrayList footers;
    /**
     * Total size of the container, used only to work out how many bytes lie after footerOffset.
     */
    private long fileLength;
    /**
     * Number of encrypted data bytes between the header and footerOffset; decryptFile reads
     * exactly this many.
     */
    private long dataLength;
    /**
     * Count of footer entries found while parsing; addUserEntry grows the footers list but does
     * not change this count.
     */
    private int footerCount;
    /**
     * The owner's name first, then each footer username in file order; the second header slot is
     * not included.
     */
    private ArrayList userNames;
    /**
     * The 4-byte magic starts at 0 and the two version bytes follow at 4 and 5; these two offsets
     * never change.
     */
    private static int magicOffset = 0;
    private static int versionOffset = 4;
    /**
     * All of these are set only by computeOffsets and are shared by every instance, so they always
     * describe the most recently configured layout.
     */
    private static int saltOffset;
    private static int ownerFieldOffset;
    private static int flagOffset;
    private static int hmacOffset;
    private static int userNameOffset;
    private static int userPubKeyOffset;
    private static int ownerKeyOffset;
    private static int secondNameOffset;
    private static int secondPubKeyOffset;
    private static int secondKeyOffset;


    /**
     * The constructor reads exactly headerSize bytes as the header and requires the footer area to
     * be a whole multiple of footerEntrySize, which it also uses as the stride between entries.
     */
    static int headerSize;
    static int footerEntrySize;
    /**
     * Per-instance format version, read from bytes 4 and 5 or set to 0.4 for new files; it decides
     * masking, HMAC checking and whether the second slot exists.
     */
    int versionMajor, versionMinor;
    /**
     * Width in bytes of the stored footer offset: 4 in format 0.1, 8 in every other version.
     */
    static int ownerFieldSize = 8;
    /**
     * Width of the zero-padded name fields: 63 bytes up to version 0.3 and 65 bytes from 0.4.
     */
    static int userNameSize = 65;
    protected static int secondNameSize = 65;
    protected ProfileBuffers header;
    /**
     * Absolute file position where footer entries begin, which equals headerSize plus the length
     * of the encrypted data.
     */
    protected long footerOffset;
    /**
     * Version stamped into new headers by encryptFile; setVersion changes it for all instances,
     * independently of versionMajor and versionMinor.
     */
    protected static int majorVersion = 0;
    protected static int minorVersion = 4;
    /**
     * The bytes of this string are both the XOR source for applyMask and, through their first 56
     * bytes, part of its SHA-256 seed. Changing any character makes existing 0.4 containers
     * unreadable.
     */
    protected static String maskKeyTable = "B*TNmut@cn3)Q6]~[xZb@JnR2OHgc!U!^juTTf}UphccSse3t]f!uBN3~=eC@x3=3Sqo9N-U25JtWy4D3ac{A_X/0ON7xb]#6N0L2h|ix#A^IeigqW/g&JL&R<3mdW5dyGT)m{ywg=nbpB~i4{>uY@GG(I>Qf-5dJ-YZedouhreA=}t2JB_+#[U*^sccd_KWLiZq6Jd[0lne2Sd]0L[XSf)bOyut~2RF?N@uU|iD3DbDiJ8V)V*h-r38Od_TF7~f7@^NRd&Tf7~=h](B$+ff8D1DHkjo(FfZQ%Jd5$D3gyrhe)!Hlc+}n@1X#RtES]S!Sz%3&Q@jF2pth{DWQgEXr641G~fRd2jkjAn6Jv+uzGY|db~(P)lB/@1&6+jBU9~#t]jc=qu<c#p@vV$@_(DwBngNAQl1}/hOktAb)<1-J-BtFw2((V}}Pmr3+IGA3OQsKiDnsWUw6Y}PS?Pvmwm$|n|W)e&mto<4i&$us(Fuibu>P~Dv36IlQy!{Zovm?G}yhP6rlzv94d5/-NuQ5BQxhwgA6r_/l}yX|lW_MRwT@C}#]!P/[y59h!lst)|3-s@&x6qAq$xzj/lQRf=WtQRhk2n$R*gbgk=T|9tFilI-61b7*9(EKPXvrC%ron]?/|iMLjE%MN9Dzv8<3@TQ]ndiLS2#0jv@G1iuR+&k*AcxKXM{vr@$&Ip#8WQGwEk?eNr=nULm8F-!OP/^4MBjI11*o|ioG/aXIef4qA?ieGir-|M7wZxfS8zzd$XGcXLAB$JPFy9jfrw}BboT3v@rY@eCTc/00efN|k-eEngsVT_S/6Bd#q~rNh)R{iX5WTWTUNo$O[)CGELDPE)<V(<SLXi!qM-JM=+{6O+#+TcR/At$&BY}s95c1?D0g5I])7hp0|A6oYS[jX-q6%LaC~F{!8sY7n>8Y&r#^m/XNNB6etOLlH([T+JzUwvT}F(f)P{azJN>U6>na8p}kaU5(1KM*%91~<sx_ngRvEmYcE?h&3oIc?2Ag!SR(6^oS}p_w+A+]ZaM";

    static {
        // These load once, in this order, during class initialisation; if any library is missing,
        // initialisation fails with UnsatisfiedLinkError and no instance can be created.
        System.loadLibrary("cryptox");
        System.loadLibrary("sslx");
        System.loadLibrary("strongbox");
    }

    /**
     * Validates the path, then branches on its extension: a ".spt" file is parsed as an existing
     * container, and anything else gets the default 0.4 layout for later encryption. Every
     * failure, checked exceptions included, leaves through sneakyThrow, so the constructor
     * declares nothing.
     */
    protected CryptoProfile(String _filePath) {
        try {
            // A null or whitespace-only path is rejected before the disk is touched.
            if (_filePath == null || _filePath.trim().equals("")) {
                throw new NullPointerException("The filepath cannot be null or empty");
            }
            File file = new File(_filePath);
            if (!file.exists()) {
                throw new FileNotFoundException("The specified file does not exist.");
            }
            this.filePath = _filePath;
            if (_filePath.toLowerCase().endsWith(".spt")) {   // 当后缀不为 spt 时, 进else
                byte[] bVersion = new byte[2];
                RandomAccessFile rafVersion = null;
                try {
                    rafVersion = new RandomAccessFile(_filePath, "r");     // 只读数据
                    // Only the two version bytes are read at first, because the field sizes, and
                    // through them the offsets and header buffers, depend on the version.
                    rafVersion.seek(versionOffset);                                                       // 游标位于 magicOffset + versionOffset (4)
                    rafVersion.read(bVersion, 0, 2);                                                      // 读取两个字节

                    this.versionMajor = bVersion[0];
                    this.versionMinor = bVersion[1];
                    // Format 0.1 stores the footer offset in 4 bytes; versions 0.0, 0.2, 0.3 and
                    // 0.4 use 8.
                    if (this.versionMajor == 0 && this.versionMinor == 1) {
                        ownerFieldSize = 4;
                    } else {
                        ownerFieldSize = 8;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new StrongboxException(e);
                } finally {
                    if (rafVersion != null) {
                        try {
                            rafVersion.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Anything newer than 0.4 is refused; for example 0.5 and 1.0 both throw. Versions
                // 0.0 to 0.3 switch both name fields to 63 bytes.
                if ((this.versionMajor > 0) || (this.versionMajor == 0 && this.versionMinor > 4)) {
                    throw new StrongboxFileFormatNotSupportedException("File format version " + this.versionMajor + "." + this.versionMinor + " not supported, only version " + 0 + "." + 4 + " is supported.");
                } else if (this.versionMinor <= 3) {            // 用于文件格式兼容
                    userNameSize = 63;
                    secondNameSize = 63;
                } else {
                    userNameSize = 65;
                    secondNameSize = 65;
                }

                // Built only after the static sizes above have been set for this file's version.
                header = new ProfileBuffers(this);
                this.footers = new ArrayList();
                RandomAccessFile raf = null;
                FileInputStream fis = null;
                try {
                    File nrmFile = new File(_filePath);                         // 读取文件内容
                    fis = new FileInputStream(nrmFile);
                    // TODO 这里强转可能超出最大值, 需要转型
                    this.fileLength = (int) nrmFile.length();
                    int offset = 0;

                    // read may return fewer bytes than asked for, so the loop keeps filling the
                    // buffer until headerSize bytes have arrived or EOF is reached; at EOF the
                    // rest of the buffer keeps its previous contents.
                    while (offset < this.headerSize) {
                        // This does not block until the entire buffer is filled.
                        int readBytes = fis.read(this.header.message, offset, headerSize - offset);
                        // If end of stream detected then stop
                        if (readBytes < 0) {
                            break;
                        }
                        offset += readBytes;
                    }

                    if (this.versionMinor >= 4) {               // 文件版本为 0.4 时解密数据
                        // The salt has to be copied first, because applyMask seeds its keystream
                        // from header.extendedCounter and every unmasking step below depends on
                        // it.
                        System.arraycopy(this.header.message, saltOffset, this.header.extendedCounter, 0, 8);
                        // Each block holds a name, a 65-byte key id and a 256-byte wrapped key; at
                        // 0.4 that is 65 + 65 + 256 = 386 bytes.
                        int len1 = userNameSize + 65 + 256;
                        int len2 = secondNameSize + 65 + 256;
                        // The owner field, the flag byte and the 64-byte HMAC lie next to each
                        // other from ownerFieldOffset; at 0.4 that is 8 + 1 + 64 = 73 bytes.
                        int len3 = ownerFieldSize + 1 + 64;
                        byte[] mixBuf1 = new byte[len1];
                        byte[] mixBuf2 = new byte[len2];
                        byte[] mixBuf3 = new byte[len3];
                        System.arraycopy(this.header.message, userNameOffset, mixBuf1, 0, len1);
                        System.arraycopy(this.header.message, secondNameOffset, mixBuf2, 0, len2);
                        System.arraycopy(this.header.message, ownerFieldOffset, mixBuf3, 0, len3);
                        mixBuf1 = this.maskBlock(mixBuf1);
                        mixBuf2 = this.maskBlock(mixBuf2);
                        System.arraycopy(mixBuf1, 0, this.header.message, userNameOffset, len1);
                        System.arraycopy(mixBuf2, 0, this.header.message, secondNameOffset, len2);
                        // This region is unmasked in one pass with rotation ownerFieldOffset.
                        // Because the keystream position for byte k depends only on k + rotation,
                        // this gives the same result as encryptFile masking the counter at
                        // ownerFieldOffset, the flag at flagOffset and the HMAC at hmacOffset
                        // separately.
                        mixBuf3 = this.applyMaskRounds(mixBuf3, ownerFieldOffset);
                        System.arraycopy(mixBuf3, 0, this.header.message, ownerFieldOffset, len3);
                        // extendedKey receives the plain HMAC that verifyHmac compares against.
                        // The plain flag and HMAC are also copied back into message so that the
                        // field split below reads unmasked values.
                        System.arraycopy(mixBuf3, ownerFieldSize + 1, this.header.extendedKey, 0, 64);
                        System.arraycopy(mixBuf3, ownerFieldSize, this.header.flag, 0, 1);
                        System.arraycopy(this.header.extendedKey, 0, this.header.message, hmacOffset, 64);
                        System.arraycopy(mixBuf3, ownerFieldSize, this.header.flag, 0, 1);
                        System.arraycopy(this.header.flag, 0, this.header.message, flagOffset, 1);
                    }

                    // 向所有头属性赋值
                    System.arraycopy(this.header.message, magicOffset, this.header.lengthPrefix, 0, 4);
                    this.header.sessionIndex = this.header.message[versionOffset];
                    this.header.sequence = this.header.message[versionOffset + 1];
                    System.arraycopy(this.header.message, ownerFieldOffset, this.header.counter, 0, ownerFieldSize);
                    System.arraycopy(this.header.message, flagOffset, this.header.flag, 0, 1);
                    System.arraycopy(this.header.message, userNameOffset, this.header.encryptedKey, 0, userNameSize);
                    System.arraycopy(this.header.message, userPubKeyOffset, this.header.peerPublicKey, 0, 65);
                    System.arraycopy(this.header.message, ownerKeyOffset, this.header.sharedSecret, 0, 256);
                    // trim removes all leading and trailing chars up to U+0020, NUL included, so
                    // the zero padding of the fixed-width fields disappears from the names and key
                    // ids.
                    this.header.clientId = new String(this.header.encryptedKey, "UTF-8").trim();
                    this.header.serverId = new String(this.header.peerPublicKey, "UTF-8").trim();
                    // The second slot exists only from version 0.3, and it is filled only where
                    // ProfileBuffers has allocated its buffers.
                    if (this.versionMinor >= 3) {
                        if (this.header.salt != null) {
                            System.arraycopy(this.header.message, secondNameOffset, this.header.salt, 0, secondNameSize);
                            this.header.userName = new String(this.header.salt, "UTF-8").trim();
                        }
                        if (this.header.publicKey != null) {
                            System.arraycopy(this.header.message, secondPubKeyOffset, this.header.publicKey, 0, 65);
                            this.header.password = new String(this.header.publicKey, "UTF-8").trim();
                        }
                        if (this.header.secretKey != null) {
                            System.arraycopy(this.header.message, secondKeyOffset, this.header.secretKey, 0, 256);
                        }
                    }
                    // Type 2 selects the little-endian path of bytesToInt, which is how the footer
                    // offset is stored in the owner field.
                    this.footerOffset = bytesToInt(this.header.counter, 2, ownerFieldSize);   // 计算得到 FooterOffset
                    this.dataLength = this.footerOffset - headerSize;
                    // For example, a 10000-byte file with footer offset 9228 leaves 772 bytes;
                    // with a 386-byte entry size that gives two footers, while 773 bytes would
                    // throw as corrupted.
                    int footersLength = (int) (this.fileLength - this.footerOffset);
                    if (footersLength % footerEntrySize != 0) {
                        throw new StrongboxFileCorruptedException("Footer not well-formed. File may be corrupted.");
                    }
                    this.footerCount = footersLength / footerEntrySize;
                    if (this.footerCount > 0) {

                        byte[] footerBytes = new byte[footersLength];  //总体大小
                        raf = new RandomAccessFile(nrmFile, "r");
                        raf.seek(this.footerOffset);
                        raf.read(footerBytes, 0, footersLength);

                        ProfileState footerState;
                        // A single scratch array serves every entry; this works because each
                        // iteration overwrites all of its bytes before unmasking them and then
                        // copies them out.
                        byte[] fbytes = new byte[userNameSize + 65 + 256];

                        for (int i = 0; i < this.footerCount; ++i) {
                            footerState = new ProfileState(this);

                            footerState.profileBuffer = new byte[userNameSize];
                            footerState.publicKeyBuffer = new byte[65];
                            footerState.sharedSecretBuffer = new byte[256];

                            System.arraycopy(footerBytes, footerEntrySize * i, fbytes, 0, userNameSize);
                            System.arraycopy(footerBytes, footerEntrySize * i + userNameSize, fbytes, userNameSize, 65);
                            System.arraycopy(footerBytes, footerEntrySize * i + userNameSize + 65, fbytes, userNameSize + 65, 256);
                            // From 0.4 on, each footer entry is masked as one block with the
                            // default rotation, which matches the three split masks that
                            // addUserEntry applies.
                            if (this.versionMinor >= 4) {
                                fbytes = this.maskBlock(fbytes);
                            }
                            System.arraycopy(fbytes, 0, footerState.profileBuffer, 0, userNameSize);
                            System.arraycopy(fbytes, userNameSize, footerState.publicKeyBuffer, 0, 65);
                            System.arraycopy(fbytes, userNameSize + 65, footerState.sharedSecretBuffer, 0, 256);
                            footerState.username = new String(footerState.profileBuffer, "UTF-8").trim();
                            footerState.token = new String(footerState.publicKeyBuffer, "UTF-8").trim();
                            this.footers.add(footerState);
                        }
                    }

                    // The list is rebuilt on every parse, so it reflects only the owner and the
                    // footers present in the file.
                    this.userNames = new ArrayList();
                    this.userNames.add(this.header.clientId);
                    Iterator itr = this.footers.iterator();

                    while (itr.hasNext()) {
                        ProfileState footer = (ProfileState) itr.next();
                        this.userNames.add(footer.username);
                    }

                    fis.close();
                    if (raf != null) {
                        raf.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new StrongboxException(e);
                } finally {
                    if (fis != null)
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    if (raf != null)
                        try {
                            raf.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
            } else {
                // A non-".spt" path is treated as plaintext awaiting encryption: nothing is read
                // from it, the static sizes are reset to 0.4 values, and only the header buffers
                // are created.
                this.versionMajor = 0;
                this.versionMinor = 4;
                ownerFieldSize = 8;
                userNameSize = 65;
                secondNameSize = 65;
                this.header = new ProfileBuffers(this);
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, so callers see StrongboxException or the
            // underlying exception rather than a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * decryptFile uses this as the exact number of ciphertext bytes to read after the header.
     */
    private long getDataLength() {
        return this.dataLength;
    }

    /*
    type 为 1 时按大端序读取 size 个字节, 否则按小端序读取
     */
    private int bytesToInt(byte[] bytes, int type, int size) {
        // The result is a 32-bit int, so when size is 8 only the four lowest-addressed bytes
        // survive in the little-endian path; the earlier ones are shifted out.
        int value = 0;
        int offset;
        int i;
        if (type == 1) {
            for (offset = 0; offset < size; ++offset) {
                value = value << 8 | bytes[offset] & 255;
            }
        } else {
            // Little-endian assembly starts from the last byte; for example, size 2 with bytes
            // {0x10, 0x27} gives 0x2710 = 10000.
            for (i = size - 1; i >= 0; --i) {
                value = value << 8 | bytes[i] & 255;
            }
        }
        return value;
    }

    /**
     * Returns -1 for the owner, -2 for the second header slot, the footer index of a matching
     * username, or footers.size() when nobody matches, comparing without regard to case. With
     * footers [a, b], "B" gives 1 and "c" gives 2, which decryptFile treats as unauthorized.
     */
    private int findUserIndex(StrongboxUser currSboxUser) throws StrongboxException {
        if (currSboxUser == null) {
            throw new StrongboxException("StrongboxUser is null.");
        } else {
            String username = currSboxUser.getUsername();
            if (username.equalsIgnoreCase(this.header.clientId))  // 有加密方权限
                return -1;
            else if (username.equalsIgnoreCase(this.header.userName)) {
                return -2;
            } else {
                int pos = 0;
                Iterator itr = this.footers.iterator();

                // next() is called inside the condition, so pos is only incremented past
                // non-matching entries and ends at the index of the match.
                while (itr.hasNext() && !username.equalsIgnoreCase(((ProfileState) itr.next()).username)) {  // 有分享者权限
                    ++pos;
                }
                return pos;
            }
        }
    }

    /**
     * Wraps the session key under the user's public key through native code, builds the
     * zero-padded name and key-id fields, masks them for 0.4 and later, writes the entry into the
     * file, and records the plain copy in footers.
     */
    private void addUserEntry(StrongboxUser user, byte[] sessionKey) {
        String username = user.getUsername();
        int usrSize = this.footers.size();
        // New entries are appended after the existing ones; for example, footerOffset 9228 with
        // two 386-byte entries already present places the new one at 9228 + 772 = 10000.
        long footOff = this.footerOffset + (usrSize * footerEntrySize);

        byte[] pbProfile = new byte[userNameSize];
        byte[] pbPublicKey = new byte[65];
        byte[] pbSharedSecret = new byte[256];
        try {
            CryptoKey usrKey = user.getCryptoKey();
            String pubKeyStr = usrKey.getKeyId();
            jniGenUserPubKeyEnc(usrKey.getPubKey(), sessionKey, pbSharedSecret);
            // Names are encoded with the platform default charset; a name longer than userNameSize
            // bytes makes arraycopy throw, and that surfaces as StrongboxException.
            System.arraycopy(username.getBytes(), 0, pbProfile, 0, username.getBytes().length);
            System.arraycopy(pubKeyStr.getBytes(), 0, pbPublicKey, 0, pubKeyStr.length());
            // Plain copies are taken before masking because applyMask XORs the arrays in place,
            // while the in-memory footer must keep readable values.
            byte[] plainProfile = pbProfile.clone();
            byte[] plainPublicKey = pbPublicKey.clone();
            byte[] plainSharedSecret = pbSharedSecret.clone();

            // The local account named by StrongboxManager.safeLocalAccount is written into the
            // header's second slot instead of a new footer, yet it is still added to the in-memory
            // footers list below.
            if (username.equals(StrongboxManager.safeLocalAccount)) {
                footOff = secondNameOffset;
            }
            if (this.versionMajor > 0 || this.versionMinor >= 4) {
                // The rotations 512, secondNameSize + 512 and secondNameSize + 512 + 65 make these
                // three masks equal one pass over the joined 386-byte block at rotation 512, which
                // is how the constructor unmasks it. This holds because at 0.4 userNameSize and
                // secondNameSize are both 65.
                pbProfile = this.applyMask(pbProfile, 512);
                pbPublicKey = this.applyMask(pbPublicKey, secondNameSize + 512);
                pbSharedSecret = this.applyMask(pbSharedSecret, secondNameSize + 512 + 65);
            }

            RandomAccessFile usrRAFrfp = new RandomAccessFile(this.filePath, "rw");
            try {
                usrRAFrfp.seek(footOff);
                usrRAFrfp.write(pbProfile);
                usrRAFrfp.write(pbPublicKey);
                usrRAFrfp.write(pbSharedSecret);
            } finally {
                usrRAFrfp.close();
            }
            ProfileState footerState = new ProfileState(this);
            footerState.profileBuffer = plainProfile;
            footerState.publicKeyBuffer = plainPublicKey;
            footerState.sharedSecretBuffer = plainSharedSecret;
            footerState.username = username;
            footerState.token = pubKeyStr;
            this.footers.add(footerState);
        } catch (Exception e) {
            e.printStackTrace();
            throw sneakyThrow(new StrongboxException(e));
        }
    }

    /**
     * Returns the stored key-id string of the owner, the second-slot user or the first matching
     * footer user, compared without regard to case, and null if none match.
     */
    protected String getUserKeyString(StrongboxUser currSboxUser) throws StrongboxException {
        if (currSboxUser == null) {
            throw new StrongboxException("StrongboxUser is null.");
        } else {
            String username = currSboxUser.getUsername();
            if (this.header.clientId.equalsIgnoreCase(username)) {              // 该文件的加密方 , 不是分享方
                return this.header.serverId;
            } else if (this.header.userName.equalsIgnoreCase(username)) {
                return this.header.password;
            } else {
                Iterator itr = this.footers.iterator();                        // 该文件的被分享方 , 不是加密方
                ProfileState state;
                do {
                    if (!itr.hasNext()) {
                        return null;
                    }
                    state = (ProfileState) itr.next();
                } while (!state.username.equalsIgnoreCase(username));

                return state.token;
            }
        }
    }

    /*
    加密文件, 在输出目录中生成 .spt 文件并返回其路径
     */
    protected String encryptFile(StrongboxUser currSboxUser, String outputDir) {
        // Checks the user and key, writes the header with a placeholder footer offset, encrypts
        // the source in 4096-byte blocks after it, and then patches the masked footer offset and
        // HMAC into the header. The new container has no footers yet, so the footer offset equals
        // the end of the file.
        try {
            if (currSboxUser == null) {
                throw new StrongboxException("StrongboxUser is null.");
            } else if (currSboxUser.getCryptoKey() == null || currSboxUser.getCryptoKey().getPubKey() == null || currSboxUser.getCryptoKey().getPubKey().trim().equals("")) {
                throw new StrongboxException("User's crypto key or public key is null. Please assign or retrieve crypto key from server.");
            } else {
                CryptoKey.KeyStatus keyStatus = currSboxUser.getCryptoKey().getStatus();
                // Only keys whose status is Assigned may encrypt; every other status throws and
                // reports the status it found.
                if (keyStatus != CryptoKey.KeyStatus.Assigned) {
                    String msg = "User's crypto key is not valid for encryption, please get the latest one from server.\nKeyStatus = " + keyStatus;
                    throw new StrongboxException(msg);
                } else {
                    File folder = new File(outputDir);
                    if (!folder.exists()) {
                        throw new StrongboxException("Destination folder \"" + outputDir + "\" not exists.");
                    } else {
                        if (!outputDir.endsWith(File.separator)) {
                            outputDir = outputDir + File.separator;
                        }

                        // The output name is outputDir + baseName + extension + ".spt", taken from
                        // the source path split on '/' and '.'.
                        PathSplitter filePathParts = new PathSplitter(filePath, '/', '.');
                        String sptFilePath = outputDir + filePathParts.baseName() + filePathParts.extension() + ".spt";
                        Random rnd = new SecureRandom();
                        // A fresh random salt per file changes the whole mask keystream, and it
                        // has to be set before the first applyMask call below.
                        rnd.nextBytes(header.extendedCounter);
                        byte[] bUserName = currSboxUser.getUsername().getBytes();
                        byte[] bUserPubKey = currSboxUser.getCryptoKey().getKeyId().getBytes();
                        byte[] magicBytes = "SBOX".getBytes();
                        System.arraycopy(magicBytes, 0, header.lengthPrefix, 0, magicBytes.length);
                        // The version comes from the static majorVersion and minorVersion, not
                        // from this instance's versionMajor and versionMinor.
                        header.sessionIndex = majorVersion;
                        header.sequence = minorVersion;
                        byte[] sessionKeyEncBytes = new byte[256];
                        // The native call fills sessionKeyEncBytes from the owner's public key and
                        // header.sharedSecret. sessionKeyEncBytes then serves as the AES key and
                        // the HMAC key source, while header.sharedSecret is what gets stored in
                        // the owner slot.
                        jniGenOwnerPubKeyEnc(currSboxUser.getCryptoKey().getPubKey(), header.sharedSecret, sessionKeyEncBytes);
                        header.flag = this.applyMask(header.flag, flagOffset);
                        byte[] previousBlock = new byte[userNameSize + 65 + 256];
                        System.arraycopy(bUserName, 0, previousBlock, 0, bUserName.length);
                        System.arraycopy(bUserPubKey, 0, previousBlock, userNameSize, bUserPubKey.length);
                        System.arraycopy(header.sharedSecret, 0, previousBlock, userNameSize + 65, 256);
                        // Name, key id and wrapped key are masked as one block at the default
                        // rotation, mirroring the constructor's maskBlock call on the same region.
                        previousBlock = this.applyDefaultMask(previousBlock);
                        System.arraycopy(previousBlock, 0, header.encryptedKey, 0, userNameSize);
                        System.arraycopy(previousBlock, userNameSize, header.peerPublicKey, 0, 65);
                        System.arraycopy(previousBlock, userNameSize + 65, header.sharedSecret, 0, 256);
                        System.arraycopy(header.encryptedKey, 0, header.message, userNameOffset, userNameSize);
                        System.arraycopy(header.peerPublicKey, 0, header.message, userPubKeyOffset, 65);
                        System.arraycopy(header.sharedSecret, 0, header.message, ownerKeyOffset, 256);
                        System.arraycopy(header.lengthPrefix, 0, header.message, magicOffset, 4);
                        header.message[versionOffset] = (byte) header.sessionIndex;
                        header.message[versionOffset + 1] = (byte) header.sequence;
                        System.arraycopy(header.extendedCounter, 0, header.message, saltOffset, 8);
                        System.arraycopy(header.counter, 0, header.message, ownerFieldOffset, ownerFieldSize);
                        System.arraycopy(header.flag, 0, header.message, flagOffset, 1);

                        try {
                            boolean encStat = this.jniAESEncryptInit(sessionKeyEncBytes);
                            if (!encStat) {
                                throw new StrongboxException("Failed to initialize encryption.");
                            } else {
                                long encFileSize = 0L;
                                try {
                                    File outputFile = new File(sptFilePath);
                                    FileOutputStream secStream = new FileOutputStream(outputFile);
                                    // The output buffer is 16 bytes larger than a plaintext block,
                                    // which leaves room for native output longer than its input.
                                    byte[] encDataBuf = new byte[4112];
                                    byte[] plainDataBuf = new byte[4096];
                                    RandomAccessFile raf = null;

                                    try {
                                        raf = new RandomAccessFile(this.filePath, "r");
                                        int remaining = (int) raf.length();
                                        boolean isLastBlk = false;
                                        int offset = 0;
                                        byte cryptoBlkSize = 64;
                                        // 64 × 64 gives 4096-byte blocks; a 10000-byte source is
                                        // processed as 4096, 4096 and 1808 bytes, and only the
                                        // last block is flagged isLastBlk.
                                        int blkSize = cryptoBlkSize * 64;
                                        // The header goes out first with the footer offset and
                                        // HMAC not yet final; both are patched in the finally
                                        // block below.
                                        secStream.write(header.message, 0, headerSize);

                                        for (int processed = 0; remaining > 0; ++offset) {
                                            // Seeking to offset × 4096 assumes every block except
                                            // the last is full, which the loop guarantees by only
                                            // shrinking blkSize for the final one.
                                            raf.seek(offset * 4096);
                                            if (remaining < blkSize) {
                                                blkSize = remaining;
                                            }

                                            processed += blkSize;
                                            if (blkSize == remaining) {
                                                isLastBlk = true;
                                            }

                                            int bytesRd;
                                            for (int bytesToRd = 0; bytesToRd < blkSize; bytesToRd += bytesRd) {
                                                bytesRd = raf.read(plainDataBuf, bytesToRd, blkSize - bytesToRd);
                                                if (bytesRd < 0) {
                                                    break;
                                                }
                                            }

                                            int encDataLen = this.jniAES256CTREncrypt(plainDataBuf, encDataBuf, blkSize, isLastBlk);
                                            encFileSize += encDataLen;
                                            secStream.write(encDataBuf, 0, encDataLen);
                                            remaining -= blkSize;
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        throw new StrongboxException(e);
                                    } finally {
                                        // This runs even after a failure: footerOffset becomes
                                        // headerSize plus the total ciphertext length, for example
                                        // 118 + 10000 with a 118-byte header.
                                        this.footerOffset = encFileSize + headerSize;
                                        header.writeCounter(this.footerOffset);
                                        secStream.close();
                                        if (raf != null) {
                                            raf.close();
                                        }
                                        byte[] hmacKeyBuf = new byte[32];
                                        System.arraycopy(sessionKeyEncBytes, 48, hmacKeyBuf, 0, 32);
                                        // The HMAC key is bytes 48 to 79 of the session key, the
                                        // same slice that decryptFile passes to verifyHmac.
                                        jniCalcHMAC(sptFilePath, headerSize, this.footerOffset, hmacKeyBuf, 32, header.extendedKey);
                                        // The counter and HMAC are masked at their own file
                                        // offsets and then written over their placeholders in
                                        // place.
                                        header.counter = this.applyMask(header.counter, ownerFieldOffset);
                                        header.extendedKey = this.applyMask(header.extendedKey, hmacOffset);
                                        RandomAccessFile outRaf = new RandomAccessFile(sptFilePath, "rw");
                                        outRaf.seek(ownerFieldOffset);
                                        outRaf.write(header.counter);
                                        outRaf.seek(hmacOffset);
                                        outRaf.write(header.extendedKey);
                                        outRaf.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    throw new StrongboxException(e);
                                }

                                return sptFilePath;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new StrongboxException(e);
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Picks the wrapped session key that matches the user's slot, unwraps it with the user's
     * private key and passphrase, decrypts dataLength bytes into outDir, and for 0.4 and later
     * verifies the HMAC. It returns the path of the output file.
     */
    protected String decryptFile(StrongboxUser currSboxUser, String outDir, boolean keepOriName) {
        try {
            if (currSboxUser == null) {
                throw new StrongboxException("StrongboxUser is null.");
            } else {
                CryptoKey currKey = currSboxUser.getCryptoKey();
                if (currKey != null && currKey.getPrivateKey() != null && !currKey.getPrivateKey().trim().equals("")) {
                    int usrIdxInFooters = this.findUserIndex(currSboxUser);
                    byte[] sharedSecretBytes = new byte[256];
                    // findUserIndex returns footers.size() exactly when no owner, second-slot or
                    // footer name matches.
                    if (usrIdxInFooters == this.footers.size()) {
                        String msg = "Current user has no permission to access file \"" + this.filePath + "\".";
                        msg = msg + " currSboxUser.getUsername() = " + currSboxUser.getUsername() + " usrIdxInFooters = " + usrIdxInFooters;
                        throw new StrongboxUserNotAuthorizedException(msg);
                    } else {
                        // -1 reads the owner slot, -2 reads the second slot, and any other index
                        // reads that footer's wrapped key.
                        if (usrIdxInFooters == -1) {
                            System.arraycopy(this.header.sharedSecret, 0, sharedSecretBytes, 0, 256);
                        } else if (usrIdxInFooters == -2) {
                            System.arraycopy(this.header.secretKey, 0, sharedSecretBytes, 0, 256);
                        } else {
                            System.arraycopy(((ProfileState) this.footers.get(usrIdxInFooters)).sharedSecretBuffer, 0, sharedSecretBytes, 0, 256);
                        }
                        // Drops the 4-character ".spt" suffix; for example "/d/report.pdf.spt"
                        // becomes "/d/report.pdf" before it is split into base name and extension.
                        String outputFilePath = this.filePath.substring(0, this.filePath.length() - ".spt".length());
                        long origFileSize = 0L;
                        byte[] sessionKeyBytes = new byte[256];

                        try {
                            PathSplitter filePathParts = new PathSplitter(outputFilePath, '/', '.');
                            String origFileBase = filePathParts.baseName();
                            String origFileExt = filePathParts.extension();
                            // Without keepOriName the output is named with the first 8 characters
                            // of a random UUID plus the original extension, for example "3f2a9c1d"
                            // followed by the extension.
                            String origFileName = !keepOriName ? UUID.randomUUID().toString().substring(0, 8) + origFileExt : origFileBase + origFileExt;
                            String usrPass = currSboxUser.getPassphrase();
                            String usrPrvKey = currKey.getPrivateKey();
                            // If the private key or passphrase is missing, only the bare file name
                            // is returned and nothing is written.
                            if (sharedSecretBytes == null || usrPrvKey == null || usrPass == null) {
                                return origFileName;
                            }

                            if (!outDir.endsWith(File.separator)) {
                                outDir = outDir + File.separator;
                            }

                            String origFilePath = outDir + origFileName;
                            boolean decStat = jniRSAPrivKeyDecrypt(usrPrvKey, usrPass, sharedSecretBytes, sessionKeyBytes, true);
                            if (!decStat) {
                                throw new StrongboxException("Failed to decrypt file with user's private key.");
                            } else {
                                decStat = this.jniAESDecryptInit(sessionKeyBytes);
                                if (!decStat) {
                                    throw new StrongboxException("Failed to initialize decryption.");
                                } else {
                                    try {
                                        File outputDir = new File(outDir);
                                        if (!outputDir.exists()) {
                                            // If the output directory does not exist, the method
                                            // returns null after the key has been unwrapped and
                                            // without creating any file.
                                            return null;
                                        } else {
                                            if (!outDir.endsWith(File.separator)) {
                                                outDir = outDir + File.separator;
                                            }

                                            File origFile = new File(origFilePath);
                                            FileOutputStream fos = new FileOutputStream(origFile);
                                            byte[] dataEncBuf = new byte[4096];
                                            byte[] dataDecBuf = new byte[dataEncBuf.length];

                                            RandomAccessFile raf = null;
                                            try {
                                                raf = new RandomAccessFile(this.filePath, "r");
                                                // Exactly dataLength bytes are read starting at
                                                // headerSize, so the footer entries after
                                                // footerOffset are never fed into the decryption.
                                                long remaining = this.getDataLength();
                                                boolean isLastBlk = false;
                                                int offset = 0;
                                                long blkSize = dataEncBuf.length;

                                                for (int processed = 0; remaining > 0L; ++offset) {
                                                    raf.seek(headerSize + offset * 4096);
                                                    if (remaining < blkSize) {
                                                        blkSize = remaining;
                                                    }

                                                    processed = (int) ((long) processed + blkSize);
                                                    if (blkSize == remaining) {
                                                        isLastBlk = true;
                                                    }

                                                    int bytesRd;
                                                    for (int bytesToRd = 0; (long) bytesToRd < blkSize; bytesToRd = (int) ((long) bytesToRd + (long) bytesRd)) {
                                                        bytesRd = raf.read(dataEncBuf, bytesToRd, (int) (blkSize - (long) bytesToRd));
                                                        if (bytesRd < 0) {
                                                            break;
                                                        }
                                                    }

                                                    int decDataLen = this.jniAES256CTRDecrypt(dataEncBuf, dataDecBuf, (int) blkSize, isLastBlk);
                                                    origFileSize += (long) decDataLen;
                                                    fos.write(dataDecBuf, 0, (int) blkSize);
                                                    remaining -= blkSize;
                                                }

                                                // The integrity check runs only for 0.4 and later,
                                                // after all plaintext has been written; on a
                                                // mismatch the output file is deleted and
                                                // StrongboxFileCorruptedException is thrown.
                                                if (this.versionMajor > 0 || this.versionMinor >= 4) {
                                                    byte[] hmacKeyBytes = new byte[32];
                                                    System.arraycopy(sessionKeyBytes, 48, hmacKeyBytes, 0, 32);
                                                    if (!this.verifyHmac(this.filePath, hmacKeyBytes)) {
                                                        fos.close();
                                                        origFile.delete();
                                                        throw new StrongboxFileCorruptedException("File integrity checking failed.");
                                                    }
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                throw new StrongboxException(e);
                                            } finally {
                                                fos.close();
                                                if (raf != null) {
                                                    raf.close();
                                                }
                                            }

                                            return origFilePath;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        throw new StrongboxException(e);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new StrongboxException(e);
                        }
                    }
                } else {
                    throw new StrongboxException("User's crypto key or private key is null. Please assign or retrieve crypto key from server.");
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Unwraps the owner slot's session key with the current user's private key and rewraps it for
     * webSboxUser through addUserEntry. Because only the owner slot is used, only the owner's key
     * can unwrap it. If the passphrase or private key is missing, nothing is written.
     */
    protected void shareWithUser(StrongboxUser currSboxUser, StrongboxUser webSboxUser) throws StrongboxException {
        // Containers older than format 0.3 are refused.
        if (this.versionMajor == 0 && this.versionMinor < 3) {
            throw new StrongboxException("Only support supervisor in encrypted files whose file format version >= " + 0 + "." + 3);
        } else if (currSboxUser == null) {
            throw new StrongboxException("StrongboxUser is null.");
        } else if (currSboxUser.getCryptoKey() == null || currSboxUser.getCryptoKey().getPrivateKey() == null || currSboxUser.getCryptoKey().getPrivateKey().trim().equals("")) {
            throw new StrongboxException("User's crypto key or private key is null. Please assign or retrieve crypto key from server.");
        } else {
            byte[] encryptedSessinKey = this.header.sharedSecret;
            String usrPass = currSboxUser.getPassphrase();
            String usrPrvKey = currSboxUser.getCryptoKey().getPrivateKey();
            if (encryptedSessinKey != null && usrPrvKey != null && usrPass != null) {
                byte[] sessinKey = new byte[256];
                boolean decStat = jniRSAPrivKeyDecrypt(usrPrvKey, usrPass, encryptedSessinKey, sessinKey, true);
                if (!decStat) {
                    throw new StrongboxException("Failed to decrypt file with user's private key.");
                } else {
                    this.addUserEntry(webSboxUser, sessinKey);
                }
            }
        }
    }

    /**
     * Derives every static offset from ownerFieldSize, userNameSize and secondNameSize, so it must
     * run after those sizes have been set for the file's version.
     */
    final void computeOffsets() {
        // Before 0.4 there is no salt and no HMAC region. With an 8-byte owner field and 63-byte
        // names this gives userName 15, userPubKey 78, ownerKey 143, secondName 399, secondPubKey
        // 462 and secondKey 527.
        if (this.versionMajor <= 0 && this.versionMinor < 4) {
            ownerFieldOffset = versionOffset + 2;        // 6
            flagOffset = ownerFieldOffset + ownerFieldSize;      // 14
            userNameOffset = flagOffset + 1;              //15
        } else {
            saltOffset = versionOffset + 2;              // 6
            ownerFieldOffset = saltOffset + 8;           // 14     //8字节salt + 2 + 4
            flagOffset = ownerFieldOffset + ownerFieldSize;  //22   //加密标志为一个字节
            hmacOffset = flagOffset + 1;                 // 23     //64字节摘要哈希
            userNameOffset = hmacOffset + 64;            //87
        }
        // At 0.4 the user public key field starts at 87 + 65 = 152.
        userPubKeyOffset = userNameOffset + userNameSize;
        ownerKeyOffset = userPubKeyOffset + 65;             //217
        secondNameOffset = ownerKeyOffset + 256;            //473
        secondPubKeyOffset = secondNameOffset + secondNameSize;
        secondKeyOffset = secondPubKeyOffset + 65;          //603
    }

    /**
     * This writes the static fields, so it changes the version stamped by every later encryptFile
     * call on any instance.
     */
    protected void setVersion(byte[] version) {
        this.majorVersion = version[0];
        this.minorVersion = version[1];
    }

    /**
     * Returns this instance's parsed or default version, not the static one that setVersion
     * changes.
     */
    protected byte[] getVersion() {
        return new byte[]{(byte) this.versionMajor, (byte) this.versionMinor};
    }

    /**
     * Recomputes the HMAC into a fresh 64-byte buffer and compares it with header.extendedKey,
     * which the constructor has already unmasked; a different length or any differing byte returns
     * false.
     */
    protected Boolean verifyHmac(String encFilePath, byte[] keyBytes) {
        byte[] hmacBytes = new byte[64];
        jniCalcHMAC(encFilePath, headerSize, this.footerOffset, keyBytes, 32, hmacBytes);
        return Arrays.equals(this.header.extendedKey, hmacBytes);
    }

    protected static native boolean jniInitOpenSSL();

    /**
     * The matching init call must succeed before the CTR calls; each CTR call returns the number
     * of output bytes, and isLast marks the final block.
     */
    private native boolean jniAESEncryptInit(byte[] aesKey);

    private native int jniAES256CTREncrypt(byte[] inBuffer, byte[] outBuffer, int dataLen, boolean isLast);

    private native boolean jniAESDecryptInit(byte[] aesKey);

    private native int jniAES256CTRDecrypt(byte[] inBuffer, byte[] outBuffer, int dataLen, boolean isLast);

    private native boolean jniGenUserPubKeyEnc(String pubKey, byte[] seed, byte[] pkBytes);

    private native boolean jniGenOwnerPubKeyEnc(String pubKey, byte[] seed, byte[] pkBytes);

    protected static native boolean jniCalcHMAC(String filePath, int offset, long footerLen, byte[] key, int keyLen, byte[] hash);

    /**
     * Every call in this class passes hasSpace as true.
     */
    protected static native boolean jniRSAPrivKeyDecrypt(String prvKey, String passphrase, byte[] input, byte[] output, boolean hasSpace);

    protected static native boolean jniRSAPubKeyDecrypt(String pubKey, byte[] enc, int base64_len, byte[] dec);

    protected static native boolean jniSHA256(byte[] seed, byte[] dig);

    /**
     * maskBlock, applyMaskRounds and applyDefaultMask all delegate to applyMask, supplying the
     * default rotation of 512 or a caller-given rotation.
     */
    protected byte[] maskBlock(byte[] block) {
        return this.applyDefaultMask(block);
    }

    protected byte[] applyMaskRounds(byte[] block, int baseRot) {
        return this.applyMask(block, baseRot);
    }

    protected byte[] applyDefaultMask(byte[] block) {
        return this.applyMask(block, 512);
    }

    /**
     * XORs each byte of block in place with a byte from maskKeyTable and returns the same array.
     * The chosen positions depend only on the salt, the table and k + rotation, so applying the
     * mask twice with the same salt and rotation restores the input.
     */
    protected byte[] applyMask(byte[] block, int rotation) {
        int pos = 0;
        int len = block.length;
        byte[] ikey = maskKeyTable.getBytes();
        byte[] seed = new byte[64];
        // The 64-byte seed is 8 salt bytes followed by the first 56 table bytes, so every file's
        // keystream changes with its salt.
        System.arraycopy(this.header.extendedCounter, 0, seed, 0, 8);
        System.arraycopy(ikey, 0, seed, 8, 56);
        byte[] hash = new byte[32];
        jniSHA256(seed, hash);
        int h = 0;
        int k;
        /*
        根据 hash[] 数组中的值计算起始位置 pos，范围在 1024 以内
         */
        for (k = 0; k < hash.length; ++k) {
            // The starting position is the sum of the 32 unsigned hash bytes modulo 1024; for
            // example, a sum of 4000 starts at 4000 % 1024 = 928.
            h += hash[k] & 255;
        }
        pos = h % 1024;
        // Advancing rotation steps first makes byte k of a block land on the same table position
        // as byte k + rotation of a longer block masked from rotation 0.
        for (k = 0; k < rotation; ++k) {
            pos = (pos + (hash[k % 32] & 255)) % 1024;
        }
        for (k = 0; k < len; ++k) {
            pos = (pos + (hash[(k + rotation) % 32] & 255)) % 1024;
            // Every table index lies between 0 and 1023 because of the modulo.
            block[k] = (byte) (block[k] ^ ikey[pos]);
        }
        return block;
    }

    /**
     * Drops references to the header buffers and footer buffers; any crypto method called
     * afterwards fails, because header is null.
     */
    protected void release() {
        this.header.lengthPrefix = null;
        this.header.counter = null;
        this.header.message = null;
        this.header.encryptedKey = null;
        this.header.peerPublicKey = null;
        this.header.sharedSecret = null;
        this.header.flag = null;
        this.header.salt = null;
        this.header.publicKey = null;
        this.header.secretKey = null;
        this.header = null;
        if (this.footers != null) {
            // The list is cleared only when entries were parsed from the file, so a profile with
            // footerCount 0 keeps its list as it is.
            if (this.footerCount > 0) {
                Iterator itr = this.footers.iterator();

                while (itr.hasNext()) {
                    ProfileState state = (ProfileState) itr.next();
                    state.profileBuffer = null;
                    state.publicKeyBuffer = null;
                    state.sharedSecretBuffer = null;
                }

                this.footers.clear();
                this.footers = null;
            }
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so no ClassCastException occurs; callers write "throw
        // sneakyThrow(...)" so the compiler sees a throw statement.
        throw (T) thrown;
    }
}
