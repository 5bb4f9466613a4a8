package com.pelvetix.sdcardcleaner.pelvetix_dataproviders;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
Finds the storage the phone has mounted: its internal shared storage and its removable SD cards.
*/
public class AdvancedExternalMediaProvider {

    private final Context context;

    public AdvancedExternalMediaProvider(Context context) {
        this.context = context;
    }

    /**
     * The root of the primary shared storage while it is mounted, else null.
     */
    public String getInternalSdCardPath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The roots of the mounted removable cards, each once, in the order the system lists its
     * volumes. The system gives the app a media folder on each volume, such as
     * "/storage/1A2B-3C4D/Android/media/<package>"; the part before "/Android/" is the root.
     */
    public List<String> getExternalSdCardsPaths() {
        // Each card root is compared against this, because the primary storage also gets a media
        // folder and must not be listed as a card.
        String primaryRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        List<String> paths = new ArrayList<>();
        for (File mediaDir : context.getExternalMediaDirs()) {
            // An entry can be null while its volume is unavailable. Volumes that are not mounted
            // are skipped as well.
            if (mediaDir == null
                    || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(mediaDir))) {
                continue;
            }
            String path = mediaDir.getAbsolutePath();
            int androidFolderIndex = path.indexOf(File.separator + "Android" + File.separator);
            // A path without an "/Android/" segment is taken whole as the root. For example,
            // "/storage/1A2B-3C4D/Android/media/x" gives "/storage/1A2B-3C4D".
            String root = androidFolderIndex < 0 ? path : path.substring(0, androidFolderIndex);
            // Skips the primary root, and any root already listed when two media folders share a
            // volume.
            if (!root.equals(primaryRoot) && !paths.contains(root)) {
                paths.add(root);
            }
        }
        return paths;
    }

    /**
     * The internal root, if mounted, then each card's root.
     */
    public List<File> getAllMedias() {
        List<File> medias = new ArrayList<>();
        String internalPath = getInternalSdCardPath();
        if (internalPath != null) {
            medias.add(new File(internalPath));
        }
        for (String path : getExternalSdCardsPaths()) {
            medias.add(new File(path));
        }
        return medias;
    }
}
