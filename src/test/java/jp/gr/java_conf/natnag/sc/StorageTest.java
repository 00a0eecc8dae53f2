/*
 * Two Robolectric tests. The first checks that PrivateStorage keeps values only once they are
 * committed, and keeps the AUUID created on first start until deleteAll. The second checks that
 * SecCriptor puts a fresh 16-byte IV before each AES/CBC output, yet still decrypts output made
 * with its fixed IV.
 */
package jp.gr.java_conf.natnag.sc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PrivateStorage's file and SecCriptor's cipher. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void storageKeepsCommittedValuesAndItsFirstStartUuid() {
        Context ctx = RuntimeEnvironment.getApplication();
        PrivateStorage first = new PrivateStorage(ctx);
        String uuid = first.get(PrivateStorage.AUUID);
        // 36 characters is the hyphenated text form of a UUID: 32 hex digits and 4 hyphens.
        assertEquals(36, uuid.length());
        assertEquals(Collections.singleton(PrivateStorage.AUUID), first.keySet());

        first.put("level", "12");
        first.put("name", "abc");
        assertEquals(12, first.getInt("level"));
        // getInt gives 0 both for a value that is not a number and for a missing key.
        assertEquals(0, first.getInt("name"));
        assertEquals(0, first.getInt("missing"));
        // A put is not visible to another instance until commit writes it.
        assertNull(new PrivateStorage(ctx).get("level"));

        first.commit();
        PrivateStorage again = new PrivateStorage(ctx);
        assertEquals(uuid, again.get(PrivateStorage.AUUID));
        assertEquals("12", again.get("level"));
        // load re-reads the committed file, so first's later uncommitted put does not reach again.
        first.put("level", "13");
        again.load();
        assertEquals("12", again.get("level"));

        again.deleteAll();
        assertEquals(0, again.keySet().size());
        // After deleteAll, a new instance creates a different AUUID.
        String fresh = new PrivateStorage(ctx).get(PrivateStorage.AUUID);
        assertNotNull(fresh);
        assertNotEquals(uuid, fresh);
    }

    @Test
    public void cipherDrawsAnIvForEachCallAndStillReadsTheFixedIvsOutput() throws Exception {
        SecCriptor c = new SecCriptor("abcdefg123456789", "0123456789ABCDEF");
        byte[] data = "twenty bytes of data".getBytes(StandardCharsets.UTF_8);
        byte[] enc = c.encrypt(data);
        byte[] again = c.encrypt(data);
        // 20 bytes pad to two 16-byte blocks, 32 bytes, plus the 16-byte IV in front, giving 48.
        assertEquals(48, enc.length);
        assertNotEquals(Arrays.toString(Arrays.copyOf(enc, 16)), Arrays.toString(Arrays.copyOf(again, 16)));
        assertNotEquals(Arrays.toString(Arrays.copyOfRange(enc, 16, 48)),
            Arrays.toString(Arrays.copyOfRange(again, 16, 48)));
        assertArrayEquals(data, c.decrypt(enc));
        assertArrayEquals(data, c.decrypt(again));
        // Empty input still round-trips: it becomes the IV and one padding block.
        assertArrayEquals(new byte[0], c.decrypt(c.encrypt(new byte[0])));

        // What encrypt wrote with the fixed IV: that IV, then the data under it.
        byte[] iv = "0123456789ABCDEF".getBytes(StandardCharsets.UTF_8);
        Cipher fixed = Cipher.getInstance("AES/CBC/PKCS5Padding");
        fixed.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("abcdefg123456789".getBytes(StandardCharsets.UTF_8), "AES"),
            new IvParameterSpec(iv));
        // copyOf pads the IV with zeros up to 48 bytes, and arraycopy then fills bytes 16 to 47
        // with the 32-byte ciphertext.
        byte[] stored = Arrays.copyOf(iv, 48);
        System.arraycopy(fixed.doFinal(data), 0, stored, 16, 32);
        assertArrayEquals(data, c.decrypt(stored));

        SecCriptor otherKey = new SecCriptor("abcdefg123456780", "0123456789ABCDEF");
        // A key differing only in its last character must make decrypt throw.
        assertThrows(RuntimeException.class, () -> otherKey.decrypt(stored));
        // Eight bytes are too few to hold even the IV.
        assertThrows(RuntimeException.class, () -> c.decrypt(new byte[8]));
        // A five-byte key is not a valid AES key length (16, 24 or 32 bytes), so encrypt throws.
        assertThrows(RuntimeException.class, () -> new SecCriptor("short", "0123456789ABCDEF").encrypt(data));
    }
}
