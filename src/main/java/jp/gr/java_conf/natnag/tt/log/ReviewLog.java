/*
 * Holds counters and flags in static fields and persists them to a private app file using data
 * streams; init must be called first, since save and load use the stored Context.
 */
package jp.gr.java_conf.natnag.tt.log;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ReviewLog {

    public static int getCnt;
    public static int viewCnt;
    public static boolean viewFlg;
    public static boolean sinceNoViewFlg;
    public static String etc = "";
    private static final String FILENAME = "reviewlog.dat";

    private static Context context;

    /**
     * Must precede any save or load call; loading here also writes a file from the current field
     * values when none exists yet.
     */
    public static void init(Context context) {
        ReviewLog.context = context;
        load();
    }

    /**
     * True only when viewFlg is set and sinceNoViewFlg is clear.
     */
    public static boolean isView() {
        return viewFlg && !sinceNoViewFlg;
    }

    public static void save() {
        try (FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE)) {
            DataOutputStream dos = new DataOutputStream(fos);
            // Writes in the same order load reads; changing one side alone would misread every
            // later field.
            dos.writeInt(getCnt);
            dos.writeInt(viewCnt);
            dos.writeBoolean(viewFlg);
            dos.writeBoolean(sinceNoViewFlg);
            dos.writeUTF(etc);
            dos.flush();
            dos.close();
            fos.close();
        } catch (IOException ignored) {
        }
    }

    public static void load() {
        try {
            FileInputStream fis = context.openFileInput(FILENAME);
            try (DataInputStream dis = new DataInputStream(fis)) {
                // A truncated file throws partway, leaving fields read so far updated and the rest
                // unchanged.
                getCnt = dis.readInt();
                viewCnt = dis.readInt();
                viewFlg = dis.readBoolean();
                sinceNoViewFlg = dis.readBoolean();
                etc = dis.readUTF();
                dis.close();
                fis.close();
            } catch (IOException ignored) {
            }
        } catch (FileNotFoundException e) {
            // No saved log yet: create one with the default values
            save();
        }
    }
}
