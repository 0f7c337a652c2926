/*
 * Static string helpers for the business layer: conversation keys, file paths and checksums, id
 * lists for queries, media URL resolution, hex digests and reading single fields from JSON. Many
 * literals come from decodedStrings, which the static initializer fills once by running each
 * encoded entry through decode; hexDigits is filled the same way. The JVM finishes that
 * initializer before any static method runs, so callers never see those fields unset.
 * resolveMediaPath combines BizConfig density, host and port and reaches its resolver class only
 * through reflection, while the digest helpers turn bytes into text through appendHexByte or the
 * hexPairs table.
 */
package cn.zensaro.biz.util;

import android.text.TextUtils;

import cn.zensaro.common.log.Logger;
import cn.zensaro.common.util.JsonUtil;
import cn.zensaro.biz.BizConfig;
import cn.zensaro.biz.IdProvider;
import cn.zensaro.biz.model.ChatMessage;
import cn.zensaro.biz.httptask.task.JsonModels;
import cn.zensaro.network.util.Hashing;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;
import java.util.regex.Pattern;

public final class StringHelper {

    /**
     * Holds 28 entries, filled by the static initializer and read by fixed index (0 to 27) across
     * the class, so reordering entries changes every caller that uses them.
     */
    private static final String[] decodedStrings;

    /**
     * Assigned in the static initializer and read only by appendHexByte, which indexes it with
     * values from 0 to 15.
     */
    private static String hexDigits = null;

    /**
     * Indexed by digestToHex with the high and low halves of each byte, so it needs 16 entries.
     */
    private static final String[] hexPairs = new String[]{"", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", ""
    };

    /**
     * Builds the key from the target id, a middle part chosen by target type, and the message id.
     * A single target contributes its app key, while a group or chatroom contributes the enum
     * constant's name, so a group and a chatroom with the same id and message id still get
     * different keys.
     */
    public static String buildConversationKey(ChatMessage chatMessage) {
        String buildString;
        switch (chatMessage.getTargetType()) {
            case single:
                buildString = chatMessage.getTargetAppKey();
                break;
            case group:
                // fall through
            case chatroom:
                buildString = chatMessage.getTargetType().name();
                break;
            default:
                buildString = "";
                break;
        }
        return chatMessage.getTargetID() + "" + buildString + "" + chatMessage.getId();
    }

    public static String checksumOf(String fileName, String extension) {
        String originText = fileName + "" + extension;
        // The prefix from decodedStrings[6] is followed by the decimal text of Hashing.hash over
        // the default-charset bytes of the name joined with the extension.
        return new StringBuilder(decodedStrings[6]).append(String.valueOf(Hashing.hash(originText.getBytes()))).toString();
    }

    public static String buildFilePath(String fileName, String checksum, String extension) {
        String filePath = new StringBuilder(decodedStrings[5]).append(checksum).append(decodedStrings[4]).append(fileName).toString();
        // A null extension leaves the path ending at the file name.
        return extension == null ? filePath : filePath + "" + extension;
    }

    /**
     * Returns null for a null or empty collection. Otherwise it writes the column, the text from
     * decodedStrings[23], then each id in the collection's iteration order, so for a HashSet that
     * order is not fixed.
     */
    public static String joinIds(String column, Collection<Long> idSet) {
        String idStr = null;

        if (idSet != null && idSet.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(column);
            sb.append(decodedStrings[23]);
            Iterator<Long> it = idSet.iterator();
            while (it.hasNext()) {
                Long id = it.next();
                sb.append(id);
                sb.append(it.hasNext() ? "" : "");
            }
            idStr = sb.toString();
        }
        return idStr;
    }

    public static String resolveMediaPath(String filePath, boolean addScalePostfix) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        // The path must split into at least five parts. For example, "/a/b/c/d/e.png" with "/"
        // gives ["", "a", "b", "c", "d", "e.png"], so resPathAndTag is "c" and fileNameAndFormat
        // starts at the first "d" and becomes "d/e.png".
        String[] fileParts = filePath.split(File.separator);
        String resPathAndTag = fileParts[3];
        String fileNameAndFormat = filePath.substring(filePath.indexOf(fileParts[4]));
        String scalePostfix = "";
        if (addScalePostfix) {
            float scale = BizConfig.density;

            // Measures how far the device density is from 1.5, 2.0 and 3.0 and keeps the smallest
            // distance. At a density of 2.75 the distances are 1.25, 0.75 and 0.25, so the result3
            // branch is taken. At 1.75 the distances for 1.5 and 2.0 tie at 0.25, and result2 wins
            // because it is checked first.
            float result1 = 3 / 2.0f - scale;
            result1 = Math.abs(result1);

            float result2 = 4 / 2.0f - scale;
            result2 = Math.abs(result2);

            float result3 = 6 / 2.0f - scale;
            result3 = Math.abs(result3);

            float result = Math.min(result1, result2);

            result = Math.min(result, result3);

            Logger.debug(decodedStrings[16], decodedStrings[11] + scale + decodedStrings[15] + result);

            if (result == result2) {
                scalePostfix = decodedStrings[12];
            } else if (result == result3) {
                scalePostfix = decodedStrings[9];
            } else {
                scalePostfix = decodedStrings[10];
            }

        }


        // When the marker is present, the postfix goes in front of its last occurrence, so the
        // format suffix stays at the end. Otherwise the postfix is appended.
        if (fileNameAndFormat.contains("")) {
            final String fileFormat = fileNameAndFormat.substring(fileNameAndFormat.lastIndexOf(""));
            final String fileName = fileNameAndFormat.substring(0, fileNameAndFormat.lastIndexOf(""));
            fileNameAndFormat = fileName + scalePostfix + fileFormat;
        } else {
            fileNameAndFormat += scalePostfix;
        }

        Logger.debug(decodedStrings[16], decodedStrings[7] + filePath + decodedStrings[8] + resPathAndTag + decodedStrings[17] + fileNameAndFormat);
        Class<?> resolverClass;
        try {
            resolverClass = Class.forName(decodedStrings[14]);
            Constructor resolverConstructor = resolverClass.getConstructor(String.class, int.class);
            Object resolverInstance = resolverConstructor.newInstance(BizConfig.resourceHost, BizConfig.resourcePort);
            String[] paths = {resPathAndTag, fileNameAndFormat};
            // getDeclaredMethod finds only methods declared on the resolver class itself, not
            // inherited ones.
            Method resolveMethod = resolverClass.getDeclaredMethod(decodedStrings[13], String[].class);
            // The String[] is wrapped in an Object[] so invoke passes it as the single String[]
            // argument instead of spreading it as varargs.
            Object targetUrl = resolveMethod.invoke(resolverInstance, new Object[]{paths});
            return (String) targetUrl;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String joinPaths(String parentPath, String... targetPaths) {
        // The text from decodedStrings[0] always comes before the parent path. The first target is
        // appended with no File.separator before it, and each later target gets one.
        String resultPath = new StringBuilder(decodedStrings[0]).append(parentPath).toString();
        for (int i = 0; i <= targetPaths.length - 1; i++) {
            String combinedPath = i == 0 ? resultPath + "" : resultPath + File.separator;
            resultPath = combinedPath + targetPaths[i];
        }
        return resultPath;
    }

    /**
     * Returns an empty string for null and otherwise gives two characters per byte, so the output
     * is twice the input length.
     */
    public static String toHex(byte[] digest) {
        if (digest == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer(digest.length * 2);
        for (int i = 0; i < digest.length; i++) {
            appendHexByte(sb, digest[i]);
        }
        return sb.toString();
    }

    /**
     * Every source except the last is followed by decodedStrings[1], the separator and a space,
     * and the last is followed by decodedStrings[3]. No sources gives an empty string.
     */
    public static String joinStrings(String... sources) {
        String separator = decodedStrings[2];
        StringBuilder sb = new StringBuilder();
        for (int i = 0, len = sources.length; i < len; i++) {
            if (i != len - 1) {
                sb.append(sources[i]);
                sb.append(decodedStrings[1]);
                sb.append(separator);
                sb.append(" ");
            } else {
                sb.append(sources[i]);
                sb.append(decodedStrings[3]);
            }
        }
        return sb.toString();
    }

    /**
     * The mask is needed because b >> 4 sign-extends. For the byte 0xAB (-85), b >> 4 is -6, and
     * masking gives 10 for the first character and 11 for the second.
     */
    private static void appendHexByte(StringBuffer buf, byte b) {
        buf.append(hexDigits.charAt((b >> 4) & 0x0f));
        buf.append(hexDigits.charAt(b & 0x0f));
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isBlank(String s) {
        if (s == null) return true;
        if (s.length() == 0) return true;
        return s.trim().length() == 0;
    }

    /**
     * Returns null for null or empty input and also when the algorithm named by decodedStrings[24]
     * is unavailable. The bytes come from the platform default charset, so the same text can hash
     * differently on another default.
     */
    public static String hashHex(String src) {
        if (src == null || "".equals(src)) {
            return null;
        }
        final String algorithm = decodedStrings[24];
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(src.getBytes());
            byte[] hash = digest.digest();
            if (hash == null) {
                return "";
            }
            StringBuffer sb = new StringBuffer(hash.length * 2);
            for (int i = 0; i < hash.length; i++) {
                appendHexByte(sb, hash[i]);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    /** MD5 of the text as 32 lower-case hex digits. */
    public static String md5Hex(String src) {
        // Unlike hashHex, a null src throws here instead of returning null.
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(src.getBytes());
            byte[] hash = digest.digest();
            StringBuffer sb = new StringBuffer(hash.length * 2);
            for (int i = 0; i < hash.length; i++) {
                sb.append(Character.forDigit((hash[i] >> 4) & 0x0f, 16));
                sb.append(Character.forDigit(hash[i] & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    public static String digestToHex(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance(decodedStrings[24]);
            //使用指定的字节更新摘要
            byte[] hash = md.digest(data);
            int size = hash.length;
            //每个byte用两个字符才能表示，所以字符串的长度是数组长度的两倍
            StringBuffer sb = new StringBuffer();
            int b;// 获取低八位有效值
            int i;
            for (i = 0; i < size; i++) {
                b = hash[i];
                // Adding 256 maps the signed range -128..-1 onto 128..255. For example, -85
                // becomes 171, which splits into 10 (171 / 16) and 11 (171 % 16).
                if (b < 0) {
                    b += 256;
                }
                int d1 = b / 16;
                int d2 = b % 16;
                sb.append(hexPairs[d1] + hexPairs[d2]);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String generateUniqueId(String mobile) {
        // Hashes the text of the user id combined with the current time and a random value from 0
        // to 999, so repeated calls are unlikely to match. A non-blank mobile is then appended
        // after the hash.
        String hashData = StringHelper.hashHex(String.valueOf(IdProvider.getUserId() + System.currentTimeMillis() + new Random().nextInt(1000)));
        if (mobile != null && !TextUtils.isEmpty(mobile.trim())) {
            hashData += "" + mobile;
        }
        return hashData;
    }

    public static String getFirstSegment(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        // Quoting makes split treat the separator literally. For "a/b" the result is "a", and a
        // leading separator makes the first segment empty.
        String regex = Pattern.quote(File.separator);
        String[] result = input.split(regex);
        return result[0];
    }

    public static String getSecondSegment(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        // Here the separator is passed to split unquoted. For "a/b/c" the result is "b", and input
        // with no second part gives null.
        String[] result = input.split(File.separator);
        if (result.length > 1) {
            return result[1];
        }
        return null;
    }

    /**
     * Input must be non-null. The result is the text after the last occurrence of the marker, or
     * null when there is none.
     */
    public static String getTrailingName(String input) {
        int index = input.lastIndexOf("");
        if (index == -1) {
            return null;
        }
        return input.substring(index + 1);
    }

    public static String getLastSegment(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        String regex = Pattern.quote(File.separator);
        // split drops trailing empty strings, so "a/b/" gives "b" and "/" gives an empty array,
        // which is why the length check returns null.
        String[] result = input.split(regex);
        if (result.length > 0) {
            return result[result.length - 1];
        }
        return null;
    }

    /**
     * Returns 0 for empty input, for a missing new_owner and for any exception raised while
     * parsing or reading the field, so 0 cannot be told apart from a real owner id of 0.
     */
    public static long parseNewOwner(String originJsonString) {
        if (!TextUtils.isEmpty(originJsonString)) {
            try {
                JsonModels.NewOwnerDescription description = JsonUtil.fromJson(originJsonString, JsonModels.NewOwnerDescription.class);

                Logger.debug(decodedStrings[16], decodedStrings[22] + originJsonString + decodedStrings[21] + description.new_owner);
                if (description.new_owner == null) {
                    return 0;
                }
                return description.new_owner;
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Returns null for empty input or when parsing throws, logging the exception message as a
     * warning in that case.
     */
    public static JsonModels.UpdateEntity parseUpdateEntity(String originJsonString) {
        if (!TextUtils.isEmpty(originJsonString)) {
            try {
                JsonModels.UpdateEntity entity = JsonUtil.fromJson(originJsonString, JsonModels.UpdateEntity.class);

                Logger.debug(decodedStrings[16], decodedStrings[20] + originJsonString + decodedStrings[18] + entity);
                return entity;
            } catch (Exception e) {
                Logger.warn(decodedStrings[16], decodedStrings[19] + e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * Returns null for empty input or on failure, and also passes through a null nickname from the
     * parsed JSON.
     */
    public static String parseNickname(String originJsonString) {
        if (!TextUtils.isEmpty(originJsonString)) {
            try {
                JsonModels.NicknameDescription description = JsonUtil.fromJson(originJsonString, JsonModels.NicknameDescription.class);

                Logger.debug(decodedStrings[16], decodedStrings[26] + originJsonString + decodedStrings[25] + description.nickname);
                return description.nickname;
            } catch (Exception e) {
                Logger.warn(decodedStrings[16], decodedStrings[27] + e.getMessage());
                return null;
            }
        }
        return null;
    }

    static {
        // the entries are XOR-encoded and decoded once when the class loads
        String[] encoded = new String[]{"", "", "", "", "", "", "",
                "", "", "", "", "", "", "",
                "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""
        };
        // Sized to match the 28 encoded entries. A different length would either leave entries
        // null or make encoded[index] throw.
        String[] strings = new String[28];
        for (int index = 0; index < strings.length; index++) {
            strings[index] = decode(encoded[index]);
        }
        decodedStrings = strings;
        hexDigits = decode("");
    }

    /**
     * XORs each character with one of five keys chosen by position modulo 5, so the key pattern
     * repeats every five characters. For example, index 7 uses the key for 7 % 5 = 2, which is 78.
     * Because XOR undoes itself, running the output through this method again restores the input.
     * intern returns the pooled instance for equal text.
     */
    private static String decode(String source) {
        char[] chars = source.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
