/*
 * Keeps quick update data in memory in four separate collections: a map from file type to URL, a
 * list of ids, a list of file entries that pair a path with an Integer, and a list of image
 * entries that pair a URL with an Integer. Callers fill them with the insert methods, read entries
 * by key or position, and empty them with the clear methods; no collection is linked to another.
 * The file and image getters return a default instead of throwing when a position is outside the
 * list.
 */
package com.ixrovex.tdv.rockoftalk.playbackcontrol;

import java.util.ArrayList;
import java.util.HashMap;

public class QuickUpdateManager {

    private HashMap<String, String> quickUpdateIdMap = new HashMap<String, String>();
    private ArrayList<String> genericQuickUpdateIdList = new ArrayList<String>();
    private ArrayList<QuickUpdateFile> genericQuickUpdateFileList = new ArrayList<QuickUpdateFile>();

    private ArrayList<QuickUpdateImage> genericQuickUpdateImageList = new ArrayList<QuickUpdateImage>();

    /**
     * Returns the live map, not a copy, so changes the caller makes alter this manager's state.
     */
    public HashMap<String, String> getQuickUpdateMap() {
        return quickUpdateIdMap;
    }

    /**
     * A second insert with the same fileType replaces the earlier URL.
     */
    public void insertIntoQuickUpdateMap(String fileType, String fileUrl) {
        quickUpdateIdMap.put(fileType, fileUrl);
    }

    public void clearQuickUpdateMap() {
        quickUpdateIdMap.clear();
    }

    public void removeEntryFromMap(String fileType) {
        this.quickUpdateIdMap.remove(fileType);
    }

    /**
     * Returns null when fileType has no entry.
     */
    public String getEntryFromMap(String fileType) {
        return quickUpdateIdMap.get(fileType);
    }

    /**
     * Duplicates are kept, and ids are read back by insertion position.
     */
    public void insertIntoGenericQuickUpdateIdList(String id) {
        genericQuickUpdateIdList.add(id);
    }

    public void insertIntoGenericQuickUpdateFilesList(String mediaUrl,Integer typeImage) {
        genericQuickUpdateFileList.add(new QuickUpdateFile(mediaUrl,typeImage));
    }

    /**
     * A position at or past the end gives "" instead of throwing; with two ids, position 2 returns
     * "".
     */
    public String getQuickUpdateListId(int position) {
        return ((position < genericQuickUpdateIdList.size()) ? genericQuickUpdateIdList.get(position) : "");
    }

    /**
     * Returns "" for a position outside 0 to size-1 or for a null entry; otherwise it returns the
     * stored path, which may itself be null.
     */
    public String getQuickUpdateListFile(int position) {
        String filePah = "";
        if (genericQuickUpdateFileList != null) {
            if (0 <= position && position < genericQuickUpdateFileList.size()) {
                QuickUpdateFile quickUpdateFile = genericQuickUpdateFileList.get(position);
                filePah = (quickUpdateFile == null) ? "" : quickUpdateFile.mFilePah;
            }
        }
        return filePah;
    }

    /**
     * Defaults to 0 when the position is out of range; a stored null Integer is returned as null.
     */
    public Integer getQuickUpdateListFileImage(int position) {
        Integer typeImage = 0;
        if (genericQuickUpdateFileList != null) {
            if (0 <= position && position < genericQuickUpdateFileList.size()) {
                QuickUpdateFile quickUpdateFile = genericQuickUpdateFileList.get(position);
                typeImage = (quickUpdateFile == null) ? Integer.valueOf(0) : quickUpdateFile.mImagePath;
            }
        }
        return typeImage;
    }

    public void clearGenericQuickUpdateIdList() {
        genericQuickUpdateIdList.clear();
    }

    public void clearGenericQuickUpdateFileList() {
        genericQuickUpdateFileList.clear();
    }

    public int getGenericQuickUpdateFileListSize() {
        return genericQuickUpdateFileList.size();
    }

    public int getGenericQuickUpdateIdListSize() {
        return genericQuickUpdateIdList.size();
    }

    /*Image by url Methods */
    public void insertIntoGenericQuickUpdateImageList(String mediaUrl,Integer typeImage) {
        // Entries are appended, duplicates included, so positions follow insertion order.
        genericQuickUpdateImageList.add(new QuickUpdateImage(mediaUrl,typeImage));
    }

    public void clearGenericQuickUpdateImageList() {
        genericQuickUpdateImageList.clear();
    }

    public String getQuickUpdateImageFileUrl(int position) {
        String fileUrl = "";
        if (genericQuickUpdateImageList != null) {
            if (0 <= position && position < genericQuickUpdateImageList.size()) {
                QuickUpdateImage quickUpdateImage = genericQuickUpdateImageList.get(position);
                fileUrl = (quickUpdateImage == null) ? "" : quickUpdateImage.mImageUrl;
            }
        }
        return fileUrl;
    }

    /**
     * The default here is -1, unlike the 0 used by getQuickUpdateListFileImage, so each caller has
     * to check against the default of the list it reads.
     */
    public Integer getQuickUpdateImageFilePath(int position) {
        Integer filePath = -1;
        if (genericQuickUpdateImageList != null) {
            if (0 <= position && position < genericQuickUpdateImageList.size()) {
                QuickUpdateImage quickUpdateImage = genericQuickUpdateImageList.get(position);
                filePath = (quickUpdateImage == null) ? Integer.valueOf(-1) : quickUpdateImage.mImagePath;
            }
        }
        return filePath;
    }


    /**
     * Removes only the first entry whose path equals imgurl. Returning straight after the removal
     * means the index shift caused by remove(i) never affects the loop. A null imgurl removes
     * nothing.
     */
    public void deleteFromGenericQuickUpdateFilesList(String imgurl) {
        // the list holds QuickUpdateFile entries, so match them by their file path
        for (int i = 0; i < genericQuickUpdateFileList.size(); i++) {
            QuickUpdateFile quickUpdateFile = genericQuickUpdateFileList.get(i);
            if (quickUpdateFile != null && imgurl != null && imgurl.equals(quickUpdateFile.mFilePah)) {
                genericQuickUpdateFileList.remove(i);
                return;
            }
        }
    }

    /**
     * Returns the live list, so caller changes show up in getQuickUpdateListId and the size count.
     */
    public ArrayList<String> getGenericQuickUpdateIdList() {
        return genericQuickUpdateIdList;
    }

    /**
     * Value type for the file list. equals and hashCode both cover the path and the Integer and
     * treat two null fields as equal, so entries built from the same values compare equal and hash
     * alike.
     */
    class QuickUpdateFile {
        public String mFilePah;
        public Integer mImagePath;

        public QuickUpdateFile(String filePath,Integer imgPath) {
            mFilePah = filePath;
            mImagePath = imgPath;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof QuickUpdateFile)) return false;

            QuickUpdateFile that = (QuickUpdateFile) o;

            if (mFilePah != null ? !mFilePah.equals(that.mFilePah) : that.mFilePah != null)
                return false;
            return !(mImagePath != null ? !mImagePath.equals(that.mImagePath) : that.mImagePath != null);

        }

        @Override
        public int hashCode() {
            int result = mFilePah != null ? mFilePah.hashCode() : 0;
            result = 31 * result + (mImagePath != null ? mImagePath.hashCode() : 0);
            return result;
        }
    }

    /**
     * Value type for the image list, with equality on the URL and the Integer handled the same way
     * as in QuickUpdateFile.
     */
    class QuickUpdateImage {
        public String mImageUrl;
        public Integer mImagePath;

        public QuickUpdateImage(String imgUrl,Integer imgPath) {
            mImageUrl = imgUrl;
            mImagePath = imgPath;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof QuickUpdateImage)) return false;

            QuickUpdateImage that = (QuickUpdateImage) o;

            if (mImagePath != null ? !mImagePath.equals(that.mImagePath) : that.mImagePath != null)
                return false;
            return !(mImageUrl != null ? !mImageUrl.equals(that.mImageUrl) : that.mImageUrl != null);

        }

        @Override
        public int hashCode() {
            int result = mImageUrl != null ? mImageUrl.hashCode() : 0;
            result = 31 * result + (mImagePath != null ? mImagePath.hashCode() : 0);
            return result;
        }
    }
}
