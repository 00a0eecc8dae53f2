/*
 * Installs two packages into Robolectric's package manager, one with a single signature and one
 * with two, and declares two permissions on the first, one at signature protection and one at
 * normal. The expected hash is the uppercase SHA-256 hex of the single signature's bytes, and a
 * second hash from different bytes serves as a mismatch. The tests then check PkgCert, SigPerm and
 * PkgCertWhitelists against these packages.
 */
package jp.gr.java_conf.natnag.sc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.Signature;

import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PkgCert, SigPerm and PkgCertWhitelists against packages installed in Robolectric's package manager. */
@RunWith(RobolectricTestRunner.class)
public class PkgCertTest {

    private static final String PKG = "jp.example.signed";
    private static final String PERM = "jp.example.signed.PERM";

    private Context ctx;
    private String hash;
    private String other;

    @Before
    public void start() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        Signature sig = new Signature(new byte[] {1, 2, 3, 4, 5});
        install(PKG, sig);
        // This package carries two signatures, which makes PkgCert.hash return null for it.
        install("jp.example.twice", sig, new Signature(new byte[] {9}));
        hash = hex(sig.toByteArray());
        // Bytes that differ from the signature's, so this hash never equals hash.
        other = hex(new byte[] {1, 2, 3, 4, 6});
        permission(PERM, PermissionInfo.PROTECTION_SIGNATURE);
        permission(PERM + "2", PermissionInfo.PROTECTION_NORMAL);
    }

    private void install(String pkg, Signature... sigs) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.signatures = sigs;
        shadowOf(ctx.getPackageManager()).installPackage(pi);
    }

    private void permission(String name, int level) {
        PermissionInfo pi = new PermissionInfo();
        pi.name = name;
        // Both permissions are declared by PKG, so SigPerm reaches PKG's certificate through them.
        pi.packageName = PKG;
        pi.protectionLevel = level;
        shadowOf(ctx.getPackageManager()).addPermissionInfo(pi);
    }

    /**
     * Two uppercase hex digits per digest byte, so the 32-byte SHA-256 gives 64 characters; a byte
     * 0x0A becomes "0A".
     */
    private static String hex(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    @Test
    public void packageCertificateMatchesOnlyItsOwnHash() {
        assertEquals(hash, PkgCert.hash(ctx, PKG));
        assertTrue(PkgCert.test(ctx, PKG, hash));
        // "(..)" puts a space after every two characters, and the spaced form still matches.
        assertTrue(PkgCert.test(ctx, PKG, hash.replaceAll("(..)", "$1 ")));
        assertFalse(PkgCert.test(ctx, PKG, other));
        // A null hash, an unknown package or a null package name each give false.
        assertFalse(PkgCert.test(ctx, PKG, null));
        assertFalse(PkgCert.test(ctx, "jp.example.unknown", hash));
        assertFalse(PkgCert.test(ctx, null, hash));
        assertNull(PkgCert.hash(ctx, "jp.example.twice"));
    }

    @Test
    public void signaturePermissionChecksTheDefiningPackagesCertificate() {
        assertTrue(SigPerm.test(ctx, PERM, hash));
        assertFalse(SigPerm.test(ctx, PERM, other));
        assertFalse(SigPerm.test(ctx, PERM, null));
        assertFalse(SigPerm.test(ctx, "jp.example.UNKNOWN", hash));
        // A normal-level permission gives false even with the right hash, and SigPerm.hash returns
        // null for it.
        assertFalse(SigPerm.test(ctx, PERM + "2", hash));
        assertNull(SigPerm.hash(ctx, PERM + "2"));
    }

    @Test
    public void whitelistTakesOnlySha256HexAndTestsAgainstTheInstalledPackage() {
        PkgCertWhitelists list = new PkgCertWhitelists();
        assertFalse(list.test(ctx, PKG));
        assertFalse(list.add(null, hash));
        assertFalse(list.add(PKG, null));
        // Dropping two characters leaves 62, and "G" is no hex digit; both are refused, as are the
        // null arguments above.
        assertFalse(list.add(PKG, hash.substring(2)));
        assertFalse(list.add(PKG, "G" + hash.substring(1)));
        assertFalse(list.test(ctx, PKG));

        // Lowercase with spaces is accepted.
        assertTrue(list.add(PKG, hash.toLowerCase().replaceAll("(..)", "$1 ")));
        assertTrue(list.test(ctx, PKG));
        assertFalse(list.test(ctx, "jp.example.unknown"));
        // Once other is also added for PKG, test gives false for PKG.
        assertTrue(list.add(PKG, other));
        assertFalse(list.test(ctx, PKG));
    }
}
