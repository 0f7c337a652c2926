package cn.zensaro.biz.conversation;

import java.io.File;

/** The files a conversation keeps (its extra names their path). */
final class ConversationData {
    private ConversationData() {
    }

    /** Deletes the file or directory at the given path. Returns whether it is gone. */
    static boolean delete(String path) {
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
