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
        assertEquals(36, uuid.length());
        assertEquals(Collections.singleton(PrivateStorage.AUUID), first.keySet());

        first.put("level", "12");
        first.put("name", "abc");
        assertEquals(12, first.getInt("level"));
        assertEquals(0, first.getInt("name"));
        assertEquals(0, first.getInt("missing"));
        assertNull(new PrivateStorage(ctx).get("level"));

        first.commit();
        PrivateStorage again = new PrivateStorage(ctx);
        assertEquals(uuid, again.get(PrivateStorage.AUUID));
        assertEquals("12", again.get("level"));
        first.put("level", "13");
        again.load();
        assertEquals("12", again.get("level"));

        again.deleteAll();
        assertEquals(0, again.keySet().size());
        String fresh = new PrivateStorage(ctx).get(PrivateStorage.AUUID);
        assertNotNull(fresh);
        assertNotEquals(uuid, fresh);
    }

    @Test
    public void cipherRoundTripsBehindItsIvPrefix() {
        SecCriptor c = new SecCriptor("abcdefg123456789", "0123456789ABCDEF");
        byte[] data = "twenty bytes of data".getBytes(StandardCharsets.UTF_8);
        byte[] enc = c.encrypt(data);
        assertEquals(48, enc.length);
        assertArrayEquals("0123456789ABCDEF".getBytes(StandardCharsets.UTF_8), Arrays.copyOf(enc, 16));
        assertArrayEquals(data, c.decrypt(enc));
        assertArrayEquals(new byte[0], c.decrypt(c.encrypt(new byte[0])));

        SecCriptor otherKey = new SecCriptor("abcdefg123456780", "0123456789ABCDEF");
        assertNotEquals(Arrays.toString(enc), Arrays.toString(otherKey.encrypt(data)));
        assertThrows(RuntimeException.class, () -> c.decrypt(new byte[8]));
        assertThrows(RuntimeException.class, () -> new SecCriptor("short", "0123456789ABCDEF").encrypt(data));
    }
}
