package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stores boards in the program's own binary files.
 *
 * <p>A .brd file is the Java serialization of the {@link Board}. A .brx file holds the same bytes
 * encrypted: the magic "BRX1", a 16-byte salt, a 12-byte nonce, then the AES-GCM ciphertext
 * (128-bit tag). The 256-bit key comes from the password string by PBKDF2WithHmacSHA256 over the
 * salt. A wrong password fails the tag check.
 */
public final class BoardSerializer {
  private static final byte[] MAGIC = "BRX1".getBytes(StandardCharsets.US_ASCII);

  private static final int SALT_LENGTH = 16;

  private static final int NONCE_LENGTH = 12;

  private static final int ITERATIONS = 65536;

  private BoardSerializer() {
  }

  /**
   * Writes the serialized board to out and flushes it; out stays open.
   *
   * @throws UncheckedIOException when writing fails
   */
  public static void write(Board board, OutputStream out) {
    try {
      ObjectOutputStream oos = new ObjectOutputStream(out);
      oos.writeObject(board);
      oos.flush();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Writes the board encrypted with password (see the class comment); out stays open.
   */
  public static void writeEncrypted(Board board, OutputStream out, String password)
      throws IOException {
    ByteArrayOutputStream plain = new ByteArrayOutputStream();
    write(board, plain);
    SecureRandom random = new SecureRandom();
    byte[] salt = new byte[SALT_LENGTH];
    byte[] nonce = new byte[NONCE_LENGTH];
    random.nextBytes(salt);
    random.nextBytes(nonce);
    byte[] encrypted;
    try {
      encrypted = cipher(Cipher.ENCRYPT_MODE, password, salt, nonce).doFinal(plain.toByteArray());
    } catch (GeneralSecurityException e) {
      throw new IOException("Cannot encrypt the board: " + e.getMessage(), e);
    }
    out.write(MAGIC);
    out.write(salt);
    out.write(nonce);
    out.write(encrypted);
    out.flush();
  }

  /**
   * Reads a board written by {@link #write}.
   *
   * @throws PasswordException when the stream is an encrypted (.brx) board
   * @throws BoardFormatException when the stream holds no serialized board
   */
  public static Board deserialize(InputStream in) throws IOException, PasswordException {
    PushbackInputStream pin = new PushbackInputStream(in, MAGIC.length);
    byte[] head = pin.readNBytes(MAGIC.length);
    if (Arrays.equals(head, MAGIC)) {
      throw new PasswordException("This board is protected by a password");
    }
    pin.unread(head);
    return readBoard(pin);
  }

  /**
   * Reads a board written by {@link #writeEncrypted} with the same password.
   *
   * @throws PasswordException when the password does not fit
   * @throws BoardFormatException when the stream is not an encrypted board
   */
  public static Board deserialize(InputStream in, String password)
      throws IOException, PasswordException {
    DataInputStream din = new DataInputStream(in);
    byte[] head = din.readNBytes(MAGIC.length);
    if (!Arrays.equals(head, MAGIC)) {
      throw new BoardFormatException("Not a password-protected board file");
    }
    byte[] salt = new byte[SALT_LENGTH];
    byte[] nonce = new byte[NONCE_LENGTH];
    din.readFully(salt);
    din.readFully(nonce);
    byte[] encrypted = din.readAllBytes();
    byte[] plain;
    try {
      plain = cipher(Cipher.DECRYPT_MODE, password, salt, nonce).doFinal(encrypted);
    } catch (AEADBadTagException e) {
      throw new PasswordException("Password incorrect");
    } catch (GeneralSecurityException e) {
      throw new IOException("Cannot decrypt the board: " + e.getMessage(), e);
    }
    return readBoard(new ByteArrayInputStream(plain));
  }

  private static Board readBoard(InputStream in) throws IOException {
    try {
      return (Board) new ObjectInputStream(in).readObject();
    } catch (ClassNotFoundException | ClassCastException | ObjectStreamException | EOFException e) {
      BoardFormatException bad = new BoardFormatException("Not a board file: " + e.getMessage());
      bad.initCause(e);
      throw bad;
    }
  }

  private static Cipher cipher(int mode, String password, byte[] salt, byte[] nonce)
      throws GeneralSecurityException {
    PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256);
    byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec)
        .getEncoded();
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
    return cipher;
  }
}
