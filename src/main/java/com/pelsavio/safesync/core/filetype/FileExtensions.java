/*
 * Groups lowercase file-name extensions, written without a leading dot, into fourteen constant
 * category lists covering images, audio, video, text, web, office documents, archives and a few
 * single types. List.contains compares strings exactly, so an extension must have its dot stripped
 * and be lowercased before a lookup; for example "Photo.JPG" has to become "jpg" to match. The
 * lists overlap: "js" is in both text and web, "flv" in both video and flash, and jpg, gif, png
 * and bmp in both image and web image, so the order in which the lists are tested decides which
 * category wins.
 */
package com.pelsavio.safesync.core.filetype;

import java.util.Arrays;
import java.util.List;

/**
 * Every list comes from Arrays.asList, so it has a fixed size: add or remove throws
 * UnsupportedOperationException, while set still replaces an element in place, and that change is
 * seen by every reader because the fields are shared statics. The fields are raw List types, so
 * elements come back as Object and need a cast to String. Entries are not in alphabetical order,
 * since the image list runs roughly from z down to a and the web and office lists follow no order
 * at all, so Collections.binarySearch would give wrong answers and contains or a linear scan is
 * needed.
 */
public class FileExtensions {
    // Image file extension list.
    static public final List imageExtensions = Arrays.asList("xyzrgb", "xwd", "xpm", "xif", "xbm", "x3f", "x", "wdp", "wbmp",
    "vsd", "ufo", "turbot", "tpic", "tiff", "tif", "tg4", "svgz", "svg", "svf", "sun", "srf", "sr2", "sk1", "sk",
    "sjp", "sgi", "rp", "rgb", "rf", "raw", "rast", "ras", "raf", "qtif", "qti", "qif", "pspimage", "psp", "psd",
    "ppm", "pntg", "pnm", "png", "pict2", "pict1", "pict", "pic", "pgm", "pef", "pcx", "pct", "pcd", "pbm", "pat",
    "orf", "niff", "nif", "nef", "naplps", "nap", "msp", "msod", "mrw", "mng", "mdi", "mcf", "lws", "lwob", "lwo",
    "l64", "kdc", "k25", "jut", "jps", "jpg", "jpf", "jpeg", "jpe", "jpc", "jp2", "jng", "jif", "jfif", "jbig2",
    "jb2", "j2k", "img", "ilbm", "iff", "iefs", "ief", "ico", "icns", "icb", "hrz", "gif", "gd2", "g3", "fpx",
    "flo", "fits", "exr", "epsi", "dng", "djvu", "djv", "dib", "dds", "dcx", "cur", "crw", "cr2", "cgm", "cdt",
    "cdr", "cals", "bmp", "bm", "arw", "art", "ai", "ag");
    
    // Audio file extension list.
    static public final List audioExtensions = Arrays.asList("xmf", "xm", "xi", "wvp", "wvc", "wv", "wma", "wax", "wav",
    "vql", "vqf", "vqe", "vox", "voc", "vlc", "ult", "tta", "tsi", "stm", "spx", "snd", "sid", "sib", "sd2", "s3m",
    "rmp", "rmm", "rmi", "rax", "ram", "ra", "qcp", "psid", "psflib", "pls", "pla", "pfunk", "ott", "oma", "ogg",
    "oga", "my", "mtm", "mpga", "mpega", "mpc", "mpa", "mp3", "mp2", "mp", "mod", "mo3", "mjf", "minipsf", "midi",
    "mid", "med", "m4p", "m4b", "m4a", "m3u8", "m3u", "m2a", "m15", "lvp", "lma", "lam", "la", "kar", "it", "gsm",
    "gsd", "funk", "flac", "cda", "axa", "awb", "au", "ape", "amr", "aiff", "aifc", "aif", "ac3", "aac", "3gpp");
    
    // Video file extension list.
    static public final List videoExtensions = Arrays.asList("xsr", "xdr", "wvx", "wmx", "wmv", "wm", "vp6", "vos", "vob",
    "vivo", "viv", "vdo", "swf", "rvx", "rv", "rmvb", "rm", "qtvr", "qtc", "qt", "ogv", "ogm", "nsv", "mxu", "mv",
    "mswmm", "mpv", "mpg", "mpeg", "mpe", "mp4v", "mp4", "movie", "mov", "moov", "mkv", "mka", "mjpg", "m4v", "m4u",
    "m2v", "m2t", "m1v", "lsx", "lsf", "isu", "gl", "fmf", "flv", "fli", "flc", "dv", "dl", "divx", "dif", "axv",
    "ax", "avs", "avi", "asx", "asf", "anim", "afl", "3gp", "3ga", "3g2");
    
    // Text file extension list.
    static public final List textExtensions = Arrays.asList("xslfo", "xsl", "xmi", "wsc", "wri", "wmls", "vhdl", "vhd",
    "vct", "vcs", "vcf", "vapi", "vala", "uue", "uris", "uri", "unis", "uni", "uls", "uil", "txt", "tsv", "ts", "tm",
    "tk", "text", "tex", "tcsh", "talk", "tab", "t2t", "sylk", "sub", "sty", "ssi", "ssa", "sql", "spec", "slk",
    "sh", "sgml", "sgm", "sdml", "sct", "scala", "s", "rtx", "rtf", "rt", "rss", "rexx", "resx", "reg", "py", "po",
    "pm", "plist", "pl", "patch", "pas", "pages", "p", "opml", "ocl", "not", "nfo", "mup", "mrml", "mrl", "mof",
    "moc", "mml", "mli", "ml", "m", "ly", "lua", "ltx", "lst", "log", "list", "lhs", "ldif", "klip", "js", "jav",
    "jad", "iptables", "ini", "inf", "inc", "imy", "ime", "idl", "idc", "icz", "ics", "hxx", "htx", "htt", "htmls",
    "htc", "hs", "hpp", "hp", "hlb", "hh", "h++", "h", "gvp", "gv", "gcrd", "gci", "gcd", "g", "for", "fo", "flx",
    "fdd", "f95", "f90", "f77", "f", "etx", "erl", "el", "eif", "e", "dtx", "dsl", "diff", "def", "dcl", "d", "cxx",
    "csv", "cssl", "csc", "cs", "cpp", "conf", "cmake", "cls", "cfm", "cc", "c++", "c", "brf", "bib", "bas", "ass",
    "aspx", "asm", "asc", "aip", "ads", "adb", "acgi", "abc");
    
    // Web file extension list.
    static public final List webExtensions = Arrays.asList("xml", "wrl", "wml", "shtml", "mht", "config", "css", "html",
    "htm", "js", "xhtml", "asp", "jsp", "php");
    
    // Microsoft Word file extension list.
    static public final List wordExtensions = Arrays.asList("docx", "doc", "wps", "wbk", "dot", "asd");
    
    // Microsoft Excel file extension list.
    static public final List excelExtensions = Arrays.asList("xls", "xlsx", "xlt", "xar", "pxt");
    
    // Microsoft PowerPoint file extension list.
    static public final List powerPointExtensions = Arrays.asList("ppt", "pptx", "ppthtml", "pps", "pothtml", "pot");
    
    // Archive file extension list.
    static public final List archiveExtensions = Arrays.asList("zoo", "zip", "z#", "z", "xpi", "wz", "wmz", "wad", "w2b",
    "uu", "ustar", "uha", "tzo", "tlz", "tbz2", "tbz", "taz", "tar", "svr", "sv4crc", "sv4cpio", "sitx", "sit",
    "shar", "sea", "rar", "pcf", "par2", "pak", "pack", "pac", "nsis", "mar", "lzx", "lzo", "lzma", "lzh", "lhz",
    "lha", "ice", "hta", "hqx", "gzip", "gza", "gz", "gtar", "fif", "dvf", "dms", "dar", "czip", "cpio", "cbz",
    "cbr", "cb7", "cab", "bz2", "bz", "bsz", "boz", "bos", "boo", "bif", "arj", "arc", "alz", "act", "ace", "7z");
    
    // PDF file extension list.
    static public final List pdfExtensions = Arrays.asList("pdf");
    
    // Flash file extension list.
    static public final List flashExtensions = Arrays.asList("flv", "fla", "as");
    
    // Executable file extension list.
    static public final List executableExtensions = Arrays.asList("exe", "com");
    
    // Database file extension list.
    static public final List databaseExtensions = Arrays.asList("mdb", "mdw");
    
    // Web image file extension list.
    static public final List webImageExtensions = Arrays.asList("jpg", "gif", "png", "bmp");
}
