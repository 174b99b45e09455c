// Makes the free catalog's blocks in src/main/assets/f from tools/catalog: index.json, each
// details/<id>.json, and a one-colour PNG for every entry of index.json's "art" map. Each block is
// a 12-byte IV followed by AES/GCM/NoPadding ciphertext (128-bit tag) under the base64 key.
// Run from the repository root:  java tools/MakeCatalog.java <base64 key>
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class MakeCatalog {
    static SecretKeySpec key;
    static Path assets = Path.of("src/main/assets");

    static void write(String path, byte[] plain) throws Exception {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(plain);
        byte[] out = new byte[12 + sealed.length];
        System.arraycopy(iv, 0, out, 0, 12);
        System.arraycopy(sealed, 0, out, 12, sealed.length);
        Files.createDirectories(assets.resolve(path).getParent());
        Files.write(assets.resolve(path), out);
    }

    public static void main(String[] args) throws Exception {
        key = new SecretKeySpec(Base64.getDecoder().decode(args[0]), "AES");
        Path source = Path.of("tools/catalog");
        String index = Files.readString(source.resolve("index.json"));
        write("f/index.bin", index.getBytes("UTF-8"));
        try (var files = Files.list(source.resolve("details"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String id = file.getFileName().toString().replace(".json", "");
                write("f/d/" + id + ".bin", Files.readAllBytes(file));
            }
        }
        // "art": { "f/a/x.bin": "#RRGGBB", ... }
        Matcher art = Pattern.compile("\"(f/a/[^\"]+)\"\\s*:\\s*\"#([0-9A-Fa-f]{6})\"").matcher(index);
        while (art.find()) {
            BufferedImage image = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
            int rgb = Integer.parseInt(art.group(2), 16);
            for (int y = 0; y < 40; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            write(art.group(1), png.toByteArray());
        }
    }
}
