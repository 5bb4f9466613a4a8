/*
 * Sorts a File into one of the integer type constants by the text after the last dot in its name,
 * then returns that type's icon drawable, tag background drawable and display name together. The
 * four static tables start out null and are filled together by initMaps the first time getFileType
 * finds fileTypes null. getFileTypeBundle depends on that order: it classifies the file first,
 * which builds the tables, and only then reads icons, backgrounds and categories. Extensions are
 * lower-cased before lookup, so matching ignores case. A name with no entry in fileTypes falls
 * back to UNKNOWN_FILE, which has an entry in each of the three resource tables, so every bundle
 * gets all three values.
 */
package com.pelvetix.sdcardcleaner.pelvetix_helpers;

import android.util.SparseArray;

import com.pelvetix.sdcardcleaner.R;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/*
Maps file extensions to a file type and provides, for each type, an icon, a colored tag background and a category name.
*/
public class FileTypeHelper {

    /**
     * Result holder built fresh on each getFileTypeBundle call; iconDrawable and
     * tagBackgroundDrawable hold the resource ids put in initMaps, and categoryName holds the
     * matching string from the categories table.
     */
    static public class FileTypeBundle{
        public int iconDrawable;
        public int tagBackgroundDrawable;
        public String categoryName;
    }

    //integer constant identifying each file type of concern to the developer
    public static final int TEXT_FILE = 1;
    /**
     * Type ids run from 1 to 26 without gaps; each one is a key in icons, backgrounds and
     * categories. A new type needs an entry in all three tables, or reading its bundle will fail.
     */
    public static final int DATA_FILE = 2;
    public static final int AUDIO_FILE = 3;
    public static final int VIDEO_FILE = 4;
    public static final int IMAGE_FILE_3D = 5;
    public static final int IMAGE_FILE = 6;
    public static final int VECTOR_IMAGE_FILE = 7;
    public static final int PAGE_LAYOUT_FILE = 8;
    public static final int SPREADSHEET_FILE = 9;
    public static final int DATABASE_FILE = 10;
    public static final int EXECUTABLE_FILE = 11;
    public static final int GAME_FILE = 12;
    public static final int CAD_FILE = 13;
    public static final int GIS_FILE = 14;
    public static final int WEB_FILE = 15;
    public static final int PLUGIN_FILE = 16;
    public static final int FONT_FILE = 17;
    public static final int SYSTEM_FILE = 18;
    public static final int SETTINGS_FILE = 19;
    public static final int ENCODED_FILE = 20;
    public static final int COMPRESSED_FILE = 21;
    public static final int DISK_IMAGE_FILE = 22;
    public static final int DEVELOPER_FILE = 23;
    public static final int BACKUP_FILE = 24;
    public static final int MISC_FILE = 25;
    public static final int CACHE_FILE = 26;

    /**
     * Fallback returned by getFileType for any extension not in fileTypes; it is negative so it
     * cannot clash with the real ids, and SparseArray accepts negative keys.
     */
    public static final int UNKNOWN_FILE = -1;

    /**
     * The four tables below stay null until initMaps runs. Only getFileType checks for that, so no
     * method should read them before a classification has happened.
     */
    private static SparseArray<Integer> icons;
    /**
     * Tag background drawable ids keyed by type id; filled alongside icons in initMaps.
     */
    private static SparseArray<Integer> backgrounds;
    /**
     * Display name keyed by type id; copied as-is into FileTypeBundle.categoryName.
     */
    private static SparseArray<String> categories;
    /**
     * Extension (lower-case, without the dot) to type id; the only table getFileType consults
     * directly.
     */
    private static HashMap<String,Integer> fileTypes;

    /**
     * Replaces all four tables with new instances on each call. getFileType calls it only while
     * fileTypes is null, so in normal use it runs once.
     */
    private static void initMaps() {
        icons = new SparseArray<Integer>();
        // Several types share the same icon, for example the three image types all use the camera
        // drawable, so the icon alone does not tell the types apart.
        icons.put(TEXT_FILE, R.drawable.ic_text_file);
        icons.put(DATA_FILE, R.drawable.ic_regular_file);
        icons.put(AUDIO_FILE, R.drawable.ic_note);
        icons.put(VIDEO_FILE, R.drawable.ic_video);
        icons.put(IMAGE_FILE_3D, R.drawable.ic_camera);
        icons.put(IMAGE_FILE, R.drawable.ic_camera);
        icons.put(VECTOR_IMAGE_FILE, R.drawable.ic_camera);
        icons.put(PAGE_LAYOUT_FILE, R.drawable.ic_text_file);
        icons.put(SPREADSHEET_FILE,R.drawable.ic_text_file);
        icons.put(DATABASE_FILE,R.drawable.ic_database_file);
        icons.put(EXECUTABLE_FILE,R.drawable.ic_regular_file);
        icons.put(GAME_FILE,R.drawable.ic_regular_file);
        icons.put(CAD_FILE,R.drawable.ic_regular_file);
        icons.put(GIS_FILE,R.drawable.ic_geographical_file);
        icons.put(WEB_FILE,R.drawable.ic_regular_file);
        icons.put(PLUGIN_FILE,R.drawable.ic_regular_file);
        icons.put(FONT_FILE,R.drawable.ic_regular_file);
        icons.put(SYSTEM_FILE,R.drawable.ic_regular_file);
        icons.put(SETTINGS_FILE,R.drawable.ic_regular_file);
        icons.put(ENCODED_FILE,R.drawable.ic_archive_file);
        icons.put(COMPRESSED_FILE,R.drawable.ic_archive_file);
        icons.put(DISK_IMAGE_FILE,R.drawable.ic_archive_file);
        icons.put(DEVELOPER_FILE,R.drawable.ic_regular_file);
        icons.put(BACKUP_FILE,R.drawable.ic_archive_file);
        icons.put(MISC_FILE,R.drawable.ic_regular_file);
        icons.put(CACHE_FILE,R.drawable.ic_cache_file);
        icons.put(UNKNOWN_FILE,R.drawable.ic_regular_file);

        // Colors group related types, for example the text, data, page layout and spreadsheet
        // types all get pink, while UNKNOWN_FILE alone gets gray.
        backgrounds = new SparseArray<Integer>();
        backgrounds.put(TEXT_FILE, R.drawable.bg_tag_pink);
        backgrounds.put(DATA_FILE, R.drawable.bg_tag_pink);
        backgrounds.put(AUDIO_FILE, R.drawable.bg_tag_yellow);
        backgrounds.put(VIDEO_FILE, R.drawable.bg_tag_purple);
        backgrounds.put(IMAGE_FILE_3D, R.drawable.bg_tag_green);
        backgrounds.put(IMAGE_FILE, R.drawable.bg_tag_green);
        backgrounds.put(VECTOR_IMAGE_FILE, R.drawable.bg_tag_green);
        backgrounds.put(PAGE_LAYOUT_FILE, R.drawable.bg_tag_pink);
        backgrounds.put(SPREADSHEET_FILE,R.drawable.bg_tag_pink);
        backgrounds.put(DATABASE_FILE,R.drawable.bg_tag_brown);
        backgrounds.put(EXECUTABLE_FILE,R.drawable.bg_tag_dk_blue);
        backgrounds.put(GAME_FILE,R.drawable.bg_tag_dk_blue);
        backgrounds.put(CAD_FILE,R.drawable.bg_tag_dk_blue);
        backgrounds.put(GIS_FILE,R.drawable.bg_tag_cyan);
        backgrounds.put(WEB_FILE,R.drawable.bg_tag_orange);
        backgrounds.put(PLUGIN_FILE,R.drawable.bg_tag_orange);
        backgrounds.put(FONT_FILE,R.drawable.bg_tag_orange);
        backgrounds.put(SYSTEM_FILE,R.drawable.bg_tag_orange);
        backgrounds.put(SETTINGS_FILE,R.drawable.bg_tag_brown);
        backgrounds.put(ENCODED_FILE,R.drawable.bg_tag_brown);
        backgrounds.put(COMPRESSED_FILE,R.drawable.bg_tag_brown);
        backgrounds.put(DISK_IMAGE_FILE,R.drawable.bg_tag_brown);
        backgrounds.put(DEVELOPER_FILE,R.drawable.bg_tag_brown);
        backgrounds.put(BACKUP_FILE,R.drawable.bg_tag_brown);
        backgrounds.put(MISC_FILE,R.drawable.bg_tag_orange);
        backgrounds.put(CACHE_FILE,R.drawable.bg_tag_red);
        backgrounds.put(UNKNOWN_FILE,R.drawable.bg_tag_gray);

        // Category names are literal English strings rather than string resources, so they are not
        // localized with the rest of the app.
        categories = new SparseArray<String>();
        categories.put(TEXT_FILE, "text file");
        categories.put(DATA_FILE, "data file");
        categories.put(AUDIO_FILE, "audio file");
        categories.put(VIDEO_FILE, "video file");
        categories.put(IMAGE_FILE_3D, "3D image file");
        categories.put(IMAGE_FILE, "picture file");
        categories.put(VECTOR_IMAGE_FILE, "vector image file");
        categories.put(PAGE_LAYOUT_FILE, "page layout file");
        categories.put(SPREADSHEET_FILE,"spreadsheet file");
        categories.put(DATABASE_FILE,"database file");
        categories.put(EXECUTABLE_FILE,"executable file");
        categories.put(GAME_FILE,"game file");
        categories.put(CAD_FILE,"CAD file");
        categories.put(GIS_FILE,"geographical file");
        categories.put(WEB_FILE,"web file");
        categories.put(PLUGIN_FILE,"plugin file");
        categories.put(FONT_FILE,"font file");
        categories.put(SYSTEM_FILE,"system file");
        categories.put(SETTINGS_FILE,"settings file");
        categories.put(ENCODED_FILE,"encoded file");
        categories.put(COMPRESSED_FILE,"compressed file");
        categories.put(DISK_IMAGE_FILE,"disk image file");
        categories.put(DEVELOPER_FILE,"developer file");
        categories.put(BACKUP_FILE,"backup file");
        categories.put(MISC_FILE,"misc file");
        categories.put(CACHE_FILE,"cache file");
        categories.put(UNKNOWN_FILE,"unknown file");

        // Keys must be lower-case and have no leading dot, because getFileExtension drops
        // everything up to and including the last dot and getFileType lower-cases the result
        // before lookup.
        fileTypes = new HashMap<>();
        fileTypes.put("doc", TEXT_FILE);
        fileTypes.put("docx", TEXT_FILE);
        fileTypes.put("log", TEXT_FILE);
        fileTypes.put("msg", TEXT_FILE);
        fileTypes.put("odt", TEXT_FILE);
        fileTypes.put("pages", TEXT_FILE);
        fileTypes.put("rtf", TEXT_FILE);
        fileTypes.put("tex", TEXT_FILE);
        fileTypes.put("txt", TEXT_FILE);
        fileTypes.put("wpd", TEXT_FILE);
        fileTypes.put("wps", TEXT_FILE);

        fileTypes.put("csv", DATA_FILE);
        fileTypes.put("dat", DATA_FILE);
        fileTypes.put("gbr", DATA_FILE);
        fileTypes.put("ged", DATA_FILE);
        fileTypes.put("ibooks", DATA_FILE);
        fileTypes.put("key", DATA_FILE);
        fileTypes.put("keychain", DATA_FILE);
        fileTypes.put("pps", DATA_FILE);
        fileTypes.put("ppt", DATA_FILE);
        fileTypes.put("pptx", DATA_FILE);
        fileTypes.put("sdf", DATA_FILE);
        // This key is put again under COMPRESSED_FILE further down; HashMap.put keeps the later
        // value, so at lookup time ".tar" resolves to COMPRESSED_FILE.
        fileTypes.put("tar", DATA_FILE);
        fileTypes.put("tax2012", DATA_FILE);
        fileTypes.put("vcf", DATA_FILE);
        fileTypes.put("xml", DATA_FILE);

        fileTypes.put("aif", AUDIO_FILE);
        fileTypes.put("iff", AUDIO_FILE);
        fileTypes.put("m3u", AUDIO_FILE);
        fileTypes.put("m4a", AUDIO_FILE);
        fileTypes.put("mid", AUDIO_FILE);
        fileTypes.put("mp3", AUDIO_FILE);
        fileTypes.put("mpa", AUDIO_FILE);
        fileTypes.put("ra", AUDIO_FILE);
        fileTypes.put("wav", AUDIO_FILE);
        fileTypes.put("wma", AUDIO_FILE);

        fileTypes.put("3g2", VIDEO_FILE);
        fileTypes.put("3gp", VIDEO_FILE);
        fileTypes.put("asf", VIDEO_FILE);
        fileTypes.put("asx", VIDEO_FILE);
        fileTypes.put("avi", VIDEO_FILE);
        fileTypes.put("flv", VIDEO_FILE);
        fileTypes.put("mov", VIDEO_FILE);
        fileTypes.put("mp4", VIDEO_FILE);
        fileTypes.put("mpg", VIDEO_FILE);
        fileTypes.put("rm", VIDEO_FILE);
        fileTypes.put("srt", VIDEO_FILE);
        fileTypes.put("swf", VIDEO_FILE);
        fileTypes.put("vob", VIDEO_FILE);
        fileTypes.put("wmv", VIDEO_FILE);

        fileTypes.put("3dm", IMAGE_FILE_3D);
        fileTypes.put("3ds", IMAGE_FILE_3D);
        fileTypes.put("max", IMAGE_FILE_3D);
        fileTypes.put("obj", IMAGE_FILE_3D);

        fileTypes.put("bmp", IMAGE_FILE);
        fileTypes.put("dds", IMAGE_FILE);
        fileTypes.put("gif", IMAGE_FILE);
        fileTypes.put("jpg", IMAGE_FILE);
        fileTypes.put("jpeg", IMAGE_FILE);
        fileTypes.put("png", IMAGE_FILE);
        fileTypes.put("psd", IMAGE_FILE);
        fileTypes.put("tga", IMAGE_FILE);
        fileTypes.put("thm", IMAGE_FILE);
        fileTypes.put("tif", IMAGE_FILE);
        fileTypes.put("tiff", IMAGE_FILE);
        fileTypes.put("yuv", IMAGE_FILE);
        fileTypes.put("pspimage", IMAGE_FILE);

        fileTypes.put("ai", VECTOR_IMAGE_FILE);
        fileTypes.put("eps", VECTOR_IMAGE_FILE);
        fileTypes.put("ps", VECTOR_IMAGE_FILE);
        fileTypes.put("svg", VECTOR_IMAGE_FILE);

        fileTypes.put("indd", PAGE_LAYOUT_FILE);
        fileTypes.put("pct", PAGE_LAYOUT_FILE);
        fileTypes.put("pdf", PAGE_LAYOUT_FILE);

        fileTypes.put("xlr", SPREADSHEET_FILE);
        fileTypes.put("xls", SPREADSHEET_FILE);
        fileTypes.put("xlsx", SPREADSHEET_FILE);

        fileTypes.put("accdb", DATABASE_FILE);
        fileTypes.put("db", DATABASE_FILE);
        fileTypes.put("dbf", DATABASE_FILE);
        fileTypes.put("mdb", DATABASE_FILE);
        fileTypes.put("pdb", DATABASE_FILE);
        fileTypes.put("sql", DATABASE_FILE);

        fileTypes.put("apk", EXECUTABLE_FILE);
        fileTypes.put("app", EXECUTABLE_FILE);
        fileTypes.put("bat", EXECUTABLE_FILE);
        fileTypes.put("cgi", EXECUTABLE_FILE);
        fileTypes.put("com", EXECUTABLE_FILE);
        fileTypes.put("exe", EXECUTABLE_FILE);
        fileTypes.put("gadget", EXECUTABLE_FILE);
        fileTypes.put("jar", EXECUTABLE_FILE);
        fileTypes.put("pif", EXECUTABLE_FILE);
        fileTypes.put("vb", EXECUTABLE_FILE);
        fileTypes.put("wsf", EXECUTABLE_FILE);

        fileTypes.put("dem", GAME_FILE);
        fileTypes.put("gam", GAME_FILE);
        fileTypes.put("nes", GAME_FILE);
        fileTypes.put("rom", GAME_FILE);
        fileTypes.put("sav", GAME_FILE);

        fileTypes.put("dwg", CAD_FILE);
        fileTypes.put("dxf", CAD_FILE);

        fileTypes.put("gpx", GIS_FILE);
        fileTypes.put("kml", GIS_FILE);
        fileTypes.put("cmap", GIS_FILE);

        fileTypes.put("asp", WEB_FILE);
        fileTypes.put("aspx", WEB_FILE);
        fileTypes.put("cer", WEB_FILE);
        fileTypes.put("cfm", WEB_FILE);
        fileTypes.put("csr", WEB_FILE);
        fileTypes.put("css", WEB_FILE);
        fileTypes.put("htm", WEB_FILE);
        fileTypes.put("html", WEB_FILE);
        fileTypes.put("js", WEB_FILE);
        fileTypes.put("jsp", WEB_FILE);
        fileTypes.put("php", WEB_FILE);
        fileTypes.put("rss", WEB_FILE);
        fileTypes.put("xhtml", WEB_FILE);

        fileTypes.put("crx", PLUGIN_FILE);
        fileTypes.put("plugin", PLUGIN_FILE);

        fileTypes.put("fnt", FONT_FILE);
        fileTypes.put("fon", FONT_FILE);
        fileTypes.put("otf", FONT_FILE);
        fileTypes.put("ttf", FONT_FILE);

        fileTypes.put("cab", SYSTEM_FILE);
        fileTypes.put("cpl", SYSTEM_FILE);
        fileTypes.put("cur", SYSTEM_FILE);
        fileTypes.put("deskthemepack", SYSTEM_FILE);
        fileTypes.put("dll", SYSTEM_FILE);
        fileTypes.put("dmp", SYSTEM_FILE);
        fileTypes.put("drv", SYSTEM_FILE);
        fileTypes.put("icns", SYSTEM_FILE);
        fileTypes.put("ico", SYSTEM_FILE);
        fileTypes.put("lnk", SYSTEM_FILE);
        fileTypes.put("sys", SYSTEM_FILE);

        fileTypes.put("cfg", SETTINGS_FILE);
        fileTypes.put("ini", SETTINGS_FILE);
        fileTypes.put("prf", SETTINGS_FILE);

        fileTypes.put("hqx", ENCODED_FILE);
        fileTypes.put("mim", ENCODED_FILE);
        fileTypes.put("uue", ENCODED_FILE);

        fileTypes.put("7z", COMPRESSED_FILE);
        fileTypes.put("cbr", COMPRESSED_FILE);
        fileTypes.put("deb", COMPRESSED_FILE);
        fileTypes.put("gz", COMPRESSED_FILE);
        fileTypes.put("pkg", COMPRESSED_FILE);
        fileTypes.put("rar", COMPRESSED_FILE);
        fileTypes.put("rpm", COMPRESSED_FILE);
        fileTypes.put("sitx", COMPRESSED_FILE);
        // Replaces the DATA_FILE value stored for the same key earlier, so this is the mapping
        // getFileType returns for ".tar".
        fileTypes.put("tar", COMPRESSED_FILE);
        fileTypes.put("zip", COMPRESSED_FILE);
        fileTypes.put("zipx", COMPRESSED_FILE);

        fileTypes.put("bin", DISK_IMAGE_FILE);
        fileTypes.put("cue", DISK_IMAGE_FILE);
        fileTypes.put("dmg", DISK_IMAGE_FILE);
        fileTypes.put("iso", DISK_IMAGE_FILE);
        fileTypes.put("mdf", DISK_IMAGE_FILE);
        fileTypes.put("toast", DISK_IMAGE_FILE);
        fileTypes.put("vcd", DISK_IMAGE_FILE);

        fileTypes.put("c", DEVELOPER_FILE);
        fileTypes.put("class", DEVELOPER_FILE);
        fileTypes.put("cpp", DEVELOPER_FILE);
        fileTypes.put("cs", DEVELOPER_FILE);
        fileTypes.put("dtd", DEVELOPER_FILE);
        fileTypes.put("fla", DEVELOPER_FILE);
        fileTypes.put("h", DEVELOPER_FILE);
        fileTypes.put("java", DEVELOPER_FILE);
        fileTypes.put("lua", DEVELOPER_FILE);
        fileTypes.put("m", DEVELOPER_FILE);
        fileTypes.put("pl", DEVELOPER_FILE);
        fileTypes.put("py", DEVELOPER_FILE);
        fileTypes.put("sh", DEVELOPER_FILE);
        fileTypes.put("sln", DEVELOPER_FILE);
        fileTypes.put("vcxproj", DEVELOPER_FILE);
        fileTypes.put("xcodeproj", DEVELOPER_FILE);

        fileTypes.put("bak", BACKUP_FILE);
        fileTypes.put("tmp", BACKUP_FILE);

        fileTypes.put("crdownload", MISC_FILE);
        fileTypes.put("ics", MISC_FILE);
        fileTypes.put("msi", MISC_FILE);
        fileTypes.put("part", MISC_FILE);
        fileTypes.put("torrent", MISC_FILE);

        // Numeric suffixes from 0 to 20 count as cache files, for example "chunk.3" gives
        // extension "3" and so CACHE_FILE, while "chunk.21" is not listed and resolves to
        // UNKNOWN_FILE. A name that is just a number, such as "7", also matches because the whole
        // name becomes the extension.
        fileTypes.put("0", CACHE_FILE);
        fileTypes.put("1", CACHE_FILE);
        fileTypes.put("2", CACHE_FILE);
        fileTypes.put("3", CACHE_FILE);
        fileTypes.put("4", CACHE_FILE);
        fileTypes.put("5", CACHE_FILE);
        fileTypes.put("6", CACHE_FILE);
        fileTypes.put("7", CACHE_FILE);
        fileTypes.put("8", CACHE_FILE);
        fileTypes.put("9", CACHE_FILE);
        fileTypes.put("10", CACHE_FILE);
        fileTypes.put("11", CACHE_FILE);
        fileTypes.put("12", CACHE_FILE);
        fileTypes.put("13", CACHE_FILE);
        fileTypes.put("14", CACHE_FILE);
        fileTypes.put("15", CACHE_FILE);
        fileTypes.put("16", CACHE_FILE);
        fileTypes.put("17", CACHE_FILE);
        fileTypes.put("18", CACHE_FILE);
        fileTypes.put("19", CACHE_FILE);
        fileTypes.put("20", CACHE_FILE);
    }

    /**
     * Returns a new bundle for each call. Passing a null File fails inside getFileExtension when
     * it calls getName.
     */
    public static FileTypeBundle getFileTypeBundle(File f) {
        FileTypeBundle bundle = new FileTypeBundle();
        // Must come before the three reads below: the tables are only built inside getFileType, so
        // reading icons first on the very first call would hit a null field.
        int fileType = getFileType(f);
        // get returns an Integer that is unboxed into the int field. Every value getFileType can
        // return has an entry in icons, backgrounds and categories, so these lookups do not yield
        // null.
        bundle.iconDrawable = icons.get(fileType);
        bundle.tagBackgroundDrawable = backgrounds.get(fileType);
        bundle.categoryName = categories.get(fileType);

        return bundle;
    }

    /**
     * Builds the tables on first use, extracts and lower-cases the extension, and looks it up; any
     * miss becomes UNKNOWN_FILE.
     */
    private static int getFileType(File f) {
        if (fileTypes==null)
            initMaps();

        // getFileExtension never returns null here, because substring always returns a string; a
        // name without a dot comes back whole.
        String extension = getFileExtension(f);
        if (extension != null) {
            // Locale.ROOT keeps the lower-casing independent of the device language, so an
            // extension such as "JPG" always becomes "jpg" and matches the key.
            extension = extension.toLowerCase(Locale.ROOT);
        }
        // A boxed Integer is used so that a missing key shows up as null instead of failing on
        // unboxing.
        Integer fileType = fileTypes.get(extension);
        return ((fileType == null) ? UNKNOWN_FILE : fileType);
    }

    /**
     * Takes the text after the last dot of the bare file name, not of the path. For
     * "photo.backup.JPG" that gives "JPG"; for "archive.tar.gz" it gives "gz", so only the final
     * suffix counts.
     */
    private static String getFileExtension(File f) {
        String filename = f.getName();
        // When the name has no dot, lastIndexOf returns -1, the start index becomes 0 and the
        // whole name is returned. For example, "README" yields "README", which does not match and
        // ends up as UNKNOWN_FILE.
        return filename.substring(filename.lastIndexOf('.') + 1);
    }
}
