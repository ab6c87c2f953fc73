/*
 * Saves and loads a Map of game state as JSON text. It uses a dot-named folder on external storage
 * first and, when that throws, the app's private file of the same name. With ENCRYPTION set,
 * saving passes the JSON through simpleEncrypt, and loading runs simpleDecrypt before json-simple
 * parses it. Errors are swallowed: saveGame reports false, while loadGame and loadParams give
 * null. saveExists checks the same two places in the same order.
 */
package com.norlenex.engine;

import android.content.Context;
import android.os.Environment;

import com.norlenex.engine.util.Base64;
import com.norlenex.engine.util.Randoms;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.Random;

import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;

public class GameStateSerializer {
    public static final boolean ENCRYPTION = true;
    public static final String DIR_NAME = ".norlenex";
    public static final int BUFFER_LENGTH = 51200;

    //Returns false if save fails
    public static boolean saveGame(String savename, Map params, Context context) {
        // Any exception on the external-storage path, including a missing or unwritable directory,
        // falls through to the private-file attempt below.
        try {
            File sdDir = Environment.getExternalStorageDirectory();
            String path = sdDir.getAbsolutePath() + "/" + DIR_NAME + "/";
            File saveDir = new File(path);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
                saveDir.createNewFile();
            }
            BufferedWriter out = new BufferedWriter(new FileWriter(path + savename));
            try {
                out.write(saveParams(params));
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            // Mode 0 is Context.MODE_PRIVATE, so the fallback file belongs to the app alone and is
            // overwritten.
            try {
                FileOutputStream os = context.openFileOutput(savename, 0);
                try {
                    os.write(saveParams(params).getBytes());
                    os.flush();
                } finally {
                    os.close();
                }
                return true;
            } catch (Exception e2) {
                return false;
            }
        }
    }

    /**
     * Serialises with JSONValue.toJSONString, so the map's values must be types that json-simple
     * can write.
     */
    private static String saveParams(Map params) {
        String jsonText = JSONValue.toJSONString(params);

        if (ENCRYPTION)
            return simpleEncrypt(jsonText);
        else
            return jsonText;
    }

    //Returns null if load fails
    public static Map loadGame(String savename, Context context) {
        // Reads from the same places and in the same order as saveGame, so a save that fell back
        // to private storage is found there.
        try {
            File sdDir = Environment.getExternalStorageDirectory();
            FileInputStream is = new FileInputStream(sdDir.getAbsolutePath() + "/" + DIR_NAME + "/" + savename);
            return loadParams(readAndClose(is));
        } catch (Exception e) {
            try {
                FileInputStream is = context.openFileInput(savename);
                return loadParams(readAndClose(is));
            } catch (Exception e2) {
                return null;
            }
        }
    }

    /**
     * Sizes the buffer from available() and reads it in a single call, then decodes the bytes with
     * the platform default charset.
     */
    private static String readAndClose(FileInputStream is) throws IOException {
        try {
            byte[] byteArray = new byte[is.available()];
            is.read(byteArray, 0, byteArray.length);
            return new String(byteArray);
        } finally {
            is.close();
        }
    }

    /**
     * Any failure in decoding or parsing leaves result null; the caller sees null as a failed
     * load.
     */
    private static Map loadParams(String paramstr) {
        Object result = null;
        try {
            if (ENCRYPTION)
                paramstr = simpleDecrypt(paramstr);
            JSONParser parser = new JSONParser();
            result = parser.parse(paramstr);
        } catch (Exception e) {
            //Intentionally left blank
        }

        return (Map) result;
    }

    /**
     * The private-file check opens the file and closes it again only to learn whether it exists.
     */
    public static boolean saveExists(String savename, Context context) {
        File sdDir = Environment.getExternalStorageDirectory();
        File saveFile = new File(sdDir.getAbsolutePath() + "/" + DIR_NAME + "/" + savename);
        boolean result = saveFile.exists();
        if (!result) {
            try {
                FileInputStream is = context.openFileInput(savename);
                result = is != null;
                is.close();
            } catch (Exception e) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Number of character slots written for each input character: one holds the real character and
     * the rest hold filler.
     */
    public static final int hashlen = 3;

    /**
     * For each character it draws a slot digit, writes hashlen slots with the real character in
     * that slot and filler in the others, then puts all the digits in front and Base64-encodes the
     * result. For example, "ab" with digits "21" becomes "21" + "?a?" + "b??", where ? is filler.
     */
    private static String simpleEncrypt(String text) {
        Random rand = new Random();
        StringBuilder sbStart = new StringBuilder();
        StringBuilder sbResult = new StringBuilder();

        int l = text.length();
        for (int i = 0; i < l; i++) {
            // nextInt(hashlen - 1) + 1 yields 1 or 2 when hashlen is 3, so the real character goes
            // only into the first two slots. Each digit is one character, which the decoder relies
            // on.
            sbStart.append(rand.nextInt((hashlen - 1)) + 1);
        }
        for (int i = 0; i < l; i++) {
            for (int j = 0; j < hashlen; j++) {
                // Digit d places the real character at slot index d - 1; every other slot gets
                // filler from Randoms.randomString.
                if (j == (Integer.parseInt(Character.valueOf(sbStart.charAt(i)).toString()) - 1)) {
                    sbResult.append(text.charAt(i));
                } else {
                    sbResult.append(Randoms.randomString(1));
                }
            }
        }
        sbResult.insert(0, sbStart);

        return Base64.encodeBytes(sbResult.toString().getBytes());
    }

    /**
     * Reverses simpleEncrypt. It splits off the digit prefix, then takes from each group of
     * hashlen characters the one at its digit's offset. Decoding counts each filler as a single
     * character.
     */
    private static String simpleDecrypt(String text) {
        try {
            StringBuilder result = new StringBuilder(BUFFER_LENGTH);
            result.append(new String(Base64.decode(text)));
            StringBuilder positions = new StringBuilder(BUFFER_LENGTH);
            // Grow the prefix of position digits until the rest is exactly hashlen times as long
            for (int i = 0; ; i++) {
                positions.append(result.charAt(i));
                try {
                    // n digits are followed by n * hashlen characters, so the split is found where
                    // n * hashlen equals the length left. For "21?a?b??" (length 8), n = 1 gives 3
                    // vs 7, and n = 2 gives 6 vs 6, so it stops.
                    if (positions.length() * hashlen == result.length() - positions.length()) break;
                } catch (Exception capacityerror) {
                    continue;
                }
            }

            String rest = result.substring(positions.length());
            result.delete(0, result.length());

            for (int i = 0; i < positions.length(); i++) {
                int offset = (Integer.parseInt(Character.valueOf(positions.charAt(i)).toString()) - 1);
                // Group i starts at i * hashlen. In the example, the digits 2 and 1 pick index 1
                // ('a') and index 3 ('b').
                result.append(rest.charAt(i * hashlen + offset));
            }
            System.gc();

            return result.toString();
        } catch (Exception e) {

        }
        // Any failure in Base64 decoding or indexing ends here, and loadParams then parses null
        // inside its own catch.
        return null;
    }
}
